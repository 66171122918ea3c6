package de.zalronix.scheduler.examples;

import de.zalronix.contex.CXLogger;
import de.zalronix.contex.module.ModuleType;
import de.zalronix.scheduler.module.CXSchedulerModule;

import java.util.Properties;

/**
 * Example server host: loads the scheduler's server plug-in as the platform would. It updates the
 * schema of the H2 database given as first argument (default: target/module-example/cxscheduler),
 * then initializes the module, which starts the scheduler and publishes its service.
 */
public class ServerModuleExample {

	public static void main(String[] args) throws Exception {
		CXLogger.initialize();
		String url = args.length > 0 ? args[0] : "jdbc:h2:file:./target/module-example/cxscheduler";
		System.setProperty("de.zalronix.scheduler.db.url", url);

		CXSchedulerModule module = new CXSchedulerModule();
		if (!module.start()) {
			System.out.println("Module " + module.getModuleName() + " is disabled");
			return;
		}
		if (module.performUpdate(ModuleType.Management)) {
			Properties connection = new Properties();
			connection.setProperty("driver", "org.h2.Driver");
			connection.setProperty("url", url);
			module.updateDatabase(connection, true, false);
		}
		module.initialize(null);
		System.out.println("Module " + module.getModuleName() + " started (order " + module.order() + ")");
	}
}
