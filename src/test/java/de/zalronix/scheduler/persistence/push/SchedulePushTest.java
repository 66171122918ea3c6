/*
 * Runs the JPA services and SchedulePush against a fresh H2 database and the Quartz scheduler
 * started by SchedulePushExample. setUp builds a Hibernate session factory that creates the schema
 * and hands it to PersistenceManager, and SchedulerService, built with no arguments, then writes
 * to that database. tearDown drops the scheduler from the local SchedulerRepository, shuts it down
 * and closes the factory. Jobs pushed for unit "u" are checked in Quartz under the key "u_" plus
 * the title, in group "CJB_u".
 */
package de.zalronix.scheduler.persistence.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.zalronix.dao.util.PersistenceManager;
import de.zalronix.scheduler.ServerTestSupport;
import de.zalronix.scheduler.api.job.QuartzJobModule;
import de.zalronix.scheduler.api.job.QuartzTriggerModule;
import de.zalronix.scheduler.examples.LogMessageJob;
import de.zalronix.scheduler.examples.SchedulePushExample;
import de.zalronix.scheduler.persistence.dao.ScheduleTriggerDAO;
import de.zalronix.scheduler.persistence.service.SchedulerService;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.EntityManager;

import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.quartz.CalendarIntervalTrigger;
import org.quartz.CronTrigger;
import org.quartz.DailyTimeIntervalTrigger;
import org.quartz.JobBuilder;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SimpleTrigger;
import org.quartz.Trigger;
import org.quartz.impl.SchedulerRepository;

/**
 * The deprecated JPA path: SchedulerService and ScheduleTriggerDAO on an H2 database, and
 * SchedulePush against a Quartz scheduler "ITyXScheduler" reached over RMI.
 */
public class SchedulePushTest {

	/**
	 * Rebuilt in setUp for each test, so each test has its own database.
	 */
	private SessionFactory sessionFactory;
	private Scheduler remote;

	@Before
	public void setUp() throws Exception {
		Configuration cfg = new Configuration().configure("scheduler-hibernate.cfg.xml");
		// nanoTime makes the database name unique per test, DB_CLOSE_DELAY=-1 keeps it alive while
		// no connection is open, and hbm2ddl "create" builds the tables from the mappings.
		cfg.setProperty("hibernate.connection.url", "jdbc:h2:mem:push" + System.nanoTime() + ";DB_CLOSE_DELAY=-1");
		cfg.setProperty("hibernate.hbm2ddl.auto", "create");
		sessionFactory = cfg.buildSessionFactory();
		PersistenceManager.setEntityManagerFactory(sessionFactory);

		ServerTestSupport.freePort();
		remote = SchedulePushExample.startRemoteScheduler();
	}

	@After
	public void tearDown() throws Exception {
		// Removes the ITyXScheduler entry from the local Quartz SchedulerRepository so that a
		// later lookup under that name does not find this instance.
		SchedulerRepository.getInstance().remove("ITyXScheduler");
		remote.shutdown();
		sessionFactory.close();
	}

	/**
	 * Adds a KIND parameter equal to the title to each trigger; triggersAreFoundByParameterValue
	 * searches by it.
	 */
	private static QuartzTriggerModule trigger(String title, String type, String config) {
		QuartzTriggerModule trigger = ServerTestSupport.trigger(title, type, config);
		trigger.getParameters().put("KIND", title);
		return trigger;
	}

	/**
	 * Collects which of the four Quartz trigger interfaces the triggers implement; four distinct
	 * types among four triggers means one trigger of each type.
	 */
	private static Set<Class<?>> scheduleTypes(List<? extends Trigger> triggers) {
		Set<Class<?>> types = new HashSet<Class<?>>();
		for (Trigger trigger : triggers) {
			for (Class<?> type : new Class<?>[] { CronTrigger.class, SimpleTrigger.class, DailyTimeIntervalTrigger.class, CalendarIntervalTrigger.class }) {
				if (type.isInstance(trigger)) {
					types.add(type);
				}
			}
		}
		return types;
	}

	@Test
	public void pushSchedulesEachTriggerTypeSkipsABadOneAndRemovesJobsNoLongerStored() throws Exception {
		// One job with five triggers: one for each schedule type, plus a cron trigger whose
		// expression does not parse. Although its tenant is "ignored", the push for unit "u"
		// schedules it as u_A.
		new SchedulerService().persist(ServerTestSupport.job("ignored", "A", trigger("c", "Cron", "0 0 1 * * ?"), trigger("s", "Simple", "60000"),
				trigger("d", "Daily Time Interval", "3600"), trigger("k", "Calendar Interval", "1"), trigger("bad", "Cron", "not a cron")));
		// Two jobs exist only in Quartz. u_Gone in CJB_u belongs to unit "u" and should be
		// removed. uv_Other in CJB_uv should stay, since "uv" is another unit even though it
		// starts with "u".
		JobKey gone = new JobKey("u_Gone", "CJB_u");
		remote.addJob(JobBuilder.newJob(LogMessageJob.class).withIdentity(gone).storeDurably().build(), false);
		JobKey otherUnit = new JobKey("uv_Other", "CJB_uv");
		remote.addJob(JobBuilder.newJob(LogMessageJob.class).withIdentity(otherUnit).storeDurably().build(), false);

		EntityManager em = sessionFactory.createEntityManager();
		new SchedulePush().pushJobsToQuartz("u", em);
		em.close();

		List<? extends Trigger> triggers = remote.getTriggersOfJob(new JobKey("u_A", "CJB_u"));
		// Four of the five triggers are scheduled, one of each type; the bad cron trigger is
		// skipped without failing the push.
		assertEquals(4, triggers.size());
		assertEquals(4, scheduleTypes(triggers).size());
		assertFalse(remote.checkExists(gone));
		assertTrue(remote.checkExists(otherUnit));
	}

	@Test
	public void updateTriggerCreatesAMissingJobAndReplacesTheSchedule() throws Exception {
		QuartzTriggerModule trigger = trigger("s", "Simple", "1000");
		// job(...) only links the trigger to a job titled C, and that job is never persisted, so
		// updateTrigger has to create the Quartz job u_C itself.
		ServerTestSupport.job("ignored", "C", trigger);
		SchedulePush push = new SchedulePush();
		push.updateTrigger("u", trigger);
		// Changing the Simple config from 1000 to 5000 and updating again replaces the schedule
		// instead of adding one: a single trigger remains, repeating every 5000 ms.
		trigger.setTriggerConfig("5000");
		push.updateTrigger("u", trigger);

		List<? extends Trigger> triggers = remote.getTriggersOfJob(new JobKey("u_C", "CJB_u"));
		assertEquals(1, triggers.size());
		assertEquals(5000, ((SimpleTrigger) triggers.get(0)).getRepeatInterval());
	}

	@Test
	public void schedulerServicePersistsListsUpdatesAndDeletes() {
		SchedulerService service = new SchedulerService();
		service.persist(ServerTestSupport.job("u/m", "J", trigger("c", "Cron", "0 0 1 * * ?")));
		QuartzJobModule stored = service.listAll().get(0);
		assertEquals("J", stored.getTitle());

		stored.setTitle("K");
		// update writes the new title through, and delete leaves listAll empty.
		service.update(stored);
		assertEquals("K", service.listAll().get(0).getTitle());

		service.delete(stored);
		assertTrue(service.listAll().isEmpty());
	}

	@Test
	public void triggersAreFoundByParameterValue() {
		new SchedulerService().persist(ServerTestSupport.job("u/m", "J", trigger("one", "Cron", "0 0 1 * * ?"), trigger("two", "Cron", "0 0 2 * * ?")));
		// The DAO gets its own EntityManager from the factory; of the two triggers, only the one
		// whose KIND is "two" matches.
		List<QuartzTriggerModule> found = new ScheduleTriggerDAO(sessionFactory.createEntityManager()).findTriggersWithParameterAndValue("KIND", "two");
		assertEquals(1, found.size());
		assertEquals("two", found.get(0).getTitle());
	}
}
