/*
 * Subclasses get a fresh server for each test. startServer sets system properties, then builds the
 * Spring context and takes its CXScheduler bean; stopServer shuts that scheduler down and closes
 * the context. The static helpers build LogMessageJob jobs with linked triggers, look up a
 * tenant's Quartz scheduler and poll for a condition.
 */
package de.zalronix.scheduler;

import de.zalronix.scheduler.api.job.QuartzJobModule;
import de.zalronix.scheduler.api.job.QuartzTriggerModule;
import de.zalronix.scheduler.api.service.CXScheduler;
import de.zalronix.scheduler.examples.LogMessageJob;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.HashSet;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.quartz.Scheduler;
import org.quartz.impl.SchedulerRepository;
import org.springframework.context.support.GenericXmlApplicationContext;

/**
 * Runs each test against the server's own cxscheduler.xml context: an in-memory database, a
 * temporary ityx.conf and a free RMI port; the schedulers are shut down afterwards.
 */
public abstract class ServerTestSupport {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	protected GenericXmlApplicationContext ctx;
	protected CXScheduler scheduler;

	/** Points the server at the folder, a new in-memory database and a free RMI port. */
	public static String serverSettings(File conf) throws IOException {
		// A random UUID gives each test its own database; DB_CLOSE_DELAY=-1 keeps the in-memory H2
		// database alive while no connection is open.
		String url = "jdbc:h2:mem:" + UUID.randomUUID() + ";DB_CLOSE_DELAY=-1";
		System.setProperty("ityx.conf", conf.getPath());
		System.setProperty("de.zalronix.scheduler.db.url", url);
		freePort();
		return url;
	}

	public static void freePort() throws IOException {
		// Port 0 lets the operating system choose a free port; the socket is closed again so the
		// RMI registry can bind that port.
		try (ServerSocket socket = new ServerSocket(0)) {
			System.setProperty("de.zalronix.scheduler.api.registryPort", String.valueOf(socket.getLocalPort()));
		}
	}

	@Before
	public void startServer() throws IOException {
		serverSettings(folder.getRoot());
		ctx = new GenericXmlApplicationContext("classpath:cxscheduler.xml");
		scheduler = ctx.getBean(CXScheduler.class);
	}

	@After
	public void stopServer() throws Exception {
		// Skips teardown when the context is no longer active, so a test that closed it itself
		// does not fail here.
		if (ctx.isActive()) {
			scheduler.shutdown();
			ctx.close();
		}
	}

	/**
	 * SchedulerRepository holds this JVM's schedulers by name; lookup returns null when none is
	 * registered under the tenant.
	 */
	protected static Scheduler quartz(String tenant) throws Exception {
		return SchedulerRepository.getInstance().lookup(tenant);
	}

	public static QuartzJobModule job(String tenant, String title, QuartzTriggerModule... triggers) {
		QuartzJobModule job = new QuartzJobModule();
		job.setTenant(tenant);
		job.setTitle(title);
		job.setJobClass(LogMessageJob.class.getName());
		job.setParameters(new HashMap<String, String>());
		job.getParameters().put("MESSAGE", "hello");
		job.setTriggers(new HashSet<QuartzTriggerModule>());
		for (QuartzTriggerModule trigger : triggers) {
			// The back reference is needed because trigger keys are built from
			// t.getJob().getTitle().
			trigger.setJob(job);
			job.getTriggers().add(trigger);
		}
		return job;
	}

	public static QuartzTriggerModule trigger(String title, String type, String config) {
		QuartzTriggerModule trigger = new QuartzTriggerModule();
		trigger.setTitle(title);
		trigger.setConfigtype(type);
		trigger.setTriggerConfig(config);
		trigger.setActivate(true);
		return trigger;
	}

	/** A Simple configuration: forever, every intervalMillis from now. */
	protected static String simple(long intervalMillis) {
		long now = System.currentTimeMillis();
		// Five comma-separated fields, with start and end both set to now.
		return "false,true," + intervalMillis + "," + now + "," + now;
	}

	protected static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(50);
		}
	}
}
