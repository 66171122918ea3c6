package de.zalronix.scheduler.examples;

import de.zalronix.contex.CXLogger;
import de.zalronix.dao.util.PersistenceManager;
import de.zalronix.scheduler.api.job.QuartzJobModule;
import de.zalronix.scheduler.api.job.QuartzTriggerModule;
import de.zalronix.scheduler.persistence.push.SchedulePush;
import de.zalronix.scheduler.persistence.service.SchedulerService;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Properties;

import javax.persistence.EntityManager;

import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.TriggerKey;
import org.quartz.impl.SchedulerRepository;
import org.quartz.impl.StdSchedulerFactory;
import org.quartz.impl.matchers.GroupMatcher;

/**
 * Example of the deprecated push: plays the remote side by starting the Quartz scheduler
 * "ITyXScheduler" exported over RMI, stores an example job through SchedulerService when the
 * database (first argument, default target/push-example/cxscheduler) has none, pushes the stored
 * jobs of unit "DEFAULT" with SchedulePush and prints the keys the scheduler then holds.
 */
public class SchedulePushExample {

	public static void main(String[] args) throws Exception {
		CXLogger.initialize();
		Scheduler scheduler = startRemoteScheduler();

		Configuration cfg = new Configuration().configure("scheduler-hibernate.cfg.xml");
		cfg.setProperty("hibernate.connection.url", args.length > 0 ? args[0] : "jdbc:h2:file:./target/push-example/cxscheduler");
		cfg.setProperty("hibernate.hbm2ddl.auto", "update");
		SessionFactory sessionFactory = cfg.buildSessionFactory();
		PersistenceManager.setEntityManagerFactory(sessionFactory);
		if (new SchedulerService().listAll().isEmpty()) {
			new SchedulerService().persist(exampleJob());
		}

		EntityManager em = sessionFactory.createEntityManager();
		new SchedulePush().pushJobsToQuartz("DEFAULT", em);
		em.close();
		for (JobKey jobKey : scheduler.getJobKeys(GroupMatcher.anyJobGroup())) {
			System.out.println("Job " + jobKey);
			for (Trigger trigger : scheduler.getTriggersOfJob(jobKey)) {
				TriggerKey key = trigger.getKey();
				System.out.println("  Trigger " + key + " (" + scheduler.getTriggerState(key) + ")");
			}
		}
		scheduler.shutdown();
		sessionFactory.close();
	}

	/** Starts the Quartz scheduler "ITyXScheduler", exported over RMI on the configured port. */
	public static Scheduler startRemoteScheduler() throws SchedulerException {
		Properties remote = new Properties();
		remote.setProperty("org.quartz.scheduler.instanceName", "ITyXScheduler");
		remote.setProperty("org.quartz.threadPool.threadCount", "2");
		remote.setProperty("org.quartz.scheduler.skipUpdateCheck", "true");
		remote.setProperty("org.quartz.scheduler.rmi.export", "true");
		remote.setProperty("org.quartz.scheduler.rmi.createRegistry", "as_needed");
		remote.setProperty("org.quartz.scheduler.rmi.registryPort", System.getProperty("de.zalronix.scheduler.api.registryPort", "2099"));
		Scheduler scheduler = new StdSchedulerFactory(remote).getScheduler();
		// Taken out of this JVM's repository, so SchedulePush reaches it over RMI as from another process.
		SchedulerRepository.getInstance().remove("ITyXScheduler");
		return scheduler;
	}

	private static QuartzJobModule exampleJob() {
		QuartzJobModule job = new QuartzJobModule();
		job.setTitle("Example");
		job.setJobClass(LogMessageJob.class.getName());
		job.setParameters(new HashMap<String, String>());
		job.getParameters().put("MESSAGE", "pushed");
		job.setTriggers(new HashSet<QuartzTriggerModule>());
		String[][] triggers = { { QuartzTriggerModule.TRIGGER_CRON, "0 0 1 * * ?" }, { QuartzTriggerModule.TRIGGER_SIMPLE, "60000" },
				{ QuartzTriggerModule.TRIGGER_DAILY_TIME_INTERVAL, "3600" }, { QuartzTriggerModule.TRIGGER_CALENDAR_INTERVAL, "1" } };
		for (String[] config : triggers) {
			QuartzTriggerModule trigger = new QuartzTriggerModule();
			trigger.setTitle(config[0]);
			trigger.setConfigtype(config[0]);
			trigger.setTriggerConfig(config[1]);
			trigger.setActivate(true);
			trigger.setJob(job);
			job.getTriggers().add(trigger);
		}
		return job;
	}
}
