/*
 * Exercises the CXScheduler service end to end on the server that ServerTestSupport sets up,
 * through the scheduler, ctx and quartz(tenant) members it inherits. The tests cover restart,
 * create, update across tenants and renaming, delete, and start and stop at job, group, tenant and
 * global level. They also cover activation, export and import, the blacklist, user names in
 * revisions, moving a module name into the parameters, and refusing bad trigger configurations.
 * Quartz jobs are checked under the key JOB_title in group CJB_group, in the Quartz scheduler for
 * the job's tenant string.
 */
package de.zalronix.scheduler.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.zalronix.contex.execution.ExecutionContextHolder;
import de.zalronix.contex.execution.ctx.Tenant;
import de.zalronix.contex.security.util.ContexSecurityTool;
import de.zalronix.contex.service.ContexServiceLocator;
import de.zalronix.scheduler.ItyxScheduler;
import de.zalronix.scheduler.ServerTestSupport;
import de.zalronix.scheduler.api.exception.CXSchedulerException;
import de.zalronix.scheduler.api.job.ErrorHandler;
import de.zalronix.scheduler.api.job.QuartzJobModule;
import de.zalronix.scheduler.api.job.QuartzTriggerModule;
import de.zalronix.scheduler.api.job.resource.InputResource;
import de.zalronix.scheduler.api.service.BlacklistEntry;
import de.zalronix.scheduler.api.service.CXScheduler;
import de.zalronix.scheduler.persistence.dao.CXJobDao;

import java.io.IOException;
import java.net.URI;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.junit.Test;
import org.quartz.JobKey;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

public class CXSchedulerServiceTest extends ServerTestSupport {

	/**
	 * Fires once a day at 01:00, so no test has to wait for it to run.
	 */
	private static final String CRON = "0 0 1 * * ?";
	/**
	 * Key of a job titled J in the default group; the tenant selects the Quartz scheduler, not the
	 * key, so the same key is checked in u/a and u/b.
	 */
	private static final JobKey KEY = new JobKey("JOB_J", "CJB_DEFAULT");

	@Test
	public void restartedServerSchedulesStoredJobsAndPublishesTheService() throws Exception {
		QuartzJobModule job = scheduler.createJob(job("u/m", "J", trigger("c", "Cron", CRON)));
		// Shutting down and closing the Spring context leaves only the database; new
		// ItyxScheduler(true) must read the job back, schedule it and register the service with
		// ContexServiceLocator.
		scheduler.shutdown();
		ctx.close();
		freePort();
		new ItyxScheduler(true);
		CXScheduler remote = ContexServiceLocator.getInstance().getService(CXScheduler.class);
		try {
			assertTrue(remote.isJobRunning(job));
			assertEquals("J", remote.listAllJobs().get(0).getTitle());
		} finally {
			remote.shutdown();
		}
	}

	@Test
	public void jobsAreCreatedUpdatedAcrossTenantsListedAndDeleted() throws Exception {
		QuartzJobModule job = scheduler.createJob(job("u/a", "J", trigger("c", "Cron", CRON), trigger("s", "Simple", simple(60000))));
		// Both triggers, cron and Simple, end up on the single Quartz job in u/a's scheduler.
		assertEquals(2, quartz("u/a").getTriggersOfJob(KEY).size());

		// Changing the tenant moves the job from u/a's scheduler to u/b's with both triggers, and
		// listJobs finds it under the two parts "u" and "b".
		job.setTenant("u/b");
		QuartzJobModule updated = scheduler.updateJob(job);
		assertFalse(quartz("u/a").checkExists(KEY));
		assertTrue(quartz("u/b").checkExists(KEY));
		assertTrue(scheduler.listJobs("u", "a").isEmpty());
		assertEquals(2, scheduler.listJobs("u", "b").get(0).getTriggers().size());

		// Removing trigger s and renaming the job to K replaces key JOB_J with JOB_K, which keeps
		// only the cron trigger.
		updated.getTriggers().removeIf(trigger -> trigger.getTitle().equals("s"));
		updated.setTitle("K");
		updated = scheduler.updateJob(updated);
		JobKey renamed = new JobKey("JOB_K", "CJB_DEFAULT");
		assertFalse(quartz("u/b").checkExists(KEY));
		assertEquals(1, quartz("u/b").getTriggersOfJob(renamed).size());

		// Deleting removes the job both from storage and from u/b's Quartz scheduler.
		scheduler.deleteJob(updated);
		assertTrue(scheduler.listAllJobs().isEmpty());
		assertFalse(quartz("u/b").checkExists(renamed));
	}

	@Test
	public void triggersOfEqualJobTitlesInOtherGroupsAreKeptApartAndAnUpdatedTriggerCreatesItsScheduler() throws Exception {
		// Both jobs have the title X and a trigger titled t but are in groups G1 and G2; each must
		// get its own Quartz job and trigger, and neither may overwrite the other.
		QuartzSchedulerManager manager = ctx.getBean(QuartzSchedulerManager.class);
		QuartzJobModule first = job("u/m", "X", trigger("t", "Cron", CRON));
		first.setGroup("G1");
		QuartzJobModule second = job("u/m", "X", trigger("t", "Cron", "0 0 2 * * ?"));
		second.setGroup("G2");
		manager.addJobs(Arrays.asList(first, second));
		assertEquals(1, quartz("u/m").getTriggersOfJob(new JobKey("JOB_X", "CJB_G1")).size());
		assertEquals(1, quartz("u/m").getTriggersOfJob(new JobKey("JOB_X", "CJB_G2")).size());

		// Tenant u/new has not been used before; updateTrigger is expected to create the job JOB_N
		// there.
		QuartzTriggerModule trigger = trigger("t", "Cron", CRON);
		job("u/new", "N", trigger);
		manager.updateTrigger("u/new", trigger);
		assertEquals(1, quartz("u/new").getTriggersOfJob(new JobKey("JOB_N", "CJB_DEFAULT")).size());
	}

	@Test
	public void revisionsRecordTheUserName() throws Exception {
		// A job created while alice is authenticated records her name in its revision; the job
		// created with no authentication records "N/A".
		ContexSecurityTool.authenticate(new UsernamePasswordAuthenticationToken("alice", null));
		try {
			scheduler.createJob(job("u/m", "A"));
		} finally {
			ContexSecurityTool.clearAuthentication();
		}
		scheduler.createJob(job("u/m", "B"));

		// Reads the revisions directly through Hibernate in id order, giving one name per job
		// created above.
		try (Session session = ctx.getBean(SessionFactory.class).openSession()) {
			List<String> names = session.createQuery("select r.username from SchedulerRevisionEntity r order by r.id", String.class).list();
			assertEquals(Arrays.asList("alice", "N/A"), names);
		}
	}

	@Test
	public void moduleNameMovesIntoParametersOnRead() {
		CXJobDao dao = ctx.getBean(CXJobDao.class);
		// Saves through the DAO in its own transaction, not through the service, so the job is
		// stored with modulename "mod" just as it was set.
		new TransactionTemplate(ctx.getBean(PlatformTransactionManager.class)).execute(status -> {
			QuartzJobModule old = job("u/m", "Old");
			old.setModulename("mod");
			dao.save(old);
			return null;
		});
		// Reading through the service moves the value into the PROCESS_MODULE parameter and leaves
		// modulename empty.
		QuartzJobModule read = scheduler.listJobs("u", "m").get(0);
		assertEquals("mod", read.getParameters().get("PROCESS_MODULE"));
		assertEquals("", read.getModulename());
	}

	@Test
	public void executedJobIsLoggedAndStopsAtTheLicenceRefusal() throws Exception {
		QuartzJobModule job = scheduler.createJob(job("u/m", "Run"));
		scheduler.startJobs("u/m");
		scheduler.executeJob(job);
		// The run ends at the licence refusal, so the log gets a last-run time but no step
		// results.
		waitFor(() -> scheduler.getLogForJob(job).getLastRun() != 0);
		assertTrue(scheduler.getLogForJob(job).getListStepResult().isEmpty());
	}

	@Test
	public void simpleTriggerFiresRepeatedly() throws Exception {
		// simple(100) should fire repeatedly during the wait: the test waits for a first last-run
		// time and then for a different one.
		QuartzJobModule job = scheduler.createJob(job("u/m", "Often", trigger("s", "Simple", simple(100))));
		scheduler.startAllJobs();
		waitFor(() -> scheduler.getLogForJob(job).getLastRun() != 0);
		long first = scheduler.getLogForJob(job).getLastRun();
		waitFor(() -> scheduler.getLogForJob(job).getLastRun() != first);
	}

	@Test
	public void jobsGroupsAndTenantsStartAndStop() throws Exception {
		QuartzJobModule job = scheduler.createJob(job("u/m", "J", trigger("c", "Cron", CRON)));
		QuartzSchedulerManager manager = ctx.getBean(QuartzSchedulerManager.class);
		assertFalse(scheduler.isJobRunning(job));

		// Each start/stop pair flips isJobRunning: first for the tenant, then by tenant and title
		// with a null group, then by the two tenant parts with a null group.
		scheduler.startJobs("u/m");
		assertTrue(scheduler.isJobRunning(job));
		scheduler.stopJob("u/m", null, "J");
		assertFalse(scheduler.isJobRunning(job));
		scheduler.startJob("u/m", null, "J");
		assertTrue(scheduler.isJobRunning(job));
		scheduler.stopJobGroup("u", "m", null);
		assertFalse(scheduler.isJobRunning(job));
		scheduler.startJobGroup("u", "m", null);
		assertTrue(scheduler.isJobRunning(job));

		// stopJobs stops the whole u/m scheduler, not just the job.
		scheduler.stopJobs("u", "m");
		assertFalse(scheduler.isJobRunning(job));
		assertFalse(manager.isRunning("u/m"));
		// startJobs with no arguments takes its tenant from ExecutionContextHolder, which the
		// finally block clears so the tenant does not carry over to other tests.
		ExecutionContextHolder.get().setTenant(new Tenant("u", "m"));
		try {
			scheduler.startJobs();
		} finally {
			ExecutionContextHolder.clear();
		}
		assertTrue(manager.isRunning("u/m"));
		scheduler.stopAllJobs();
		assertFalse(scheduler.isJobRunning(job));
		scheduler.startAllJobs();
		assertTrue(scheduler.isJobRunning(job));

		try {
			// Tenant x/y has no jobs, so starting a group there is refused with
			// CXSchedulerException.
			scheduler.startJobGroup("x", "y", null);
			fail();
		} catch (CXSchedulerException expected) {
		}
		// deleteJobs removes the tenant's jobs and its Quartz scheduler, so quartz("u/m") returns
		// null.
		scheduler.deleteJobs("u", "m");
		assertTrue(scheduler.listAllJobs().isEmpty());
		assertNull(quartz("u/m"));
	}

	@Test
	public void activateJobStoresTheFlagAndPausesTheJob() throws Exception {
		QuartzJobModule job = scheduler.createJob(job("u/m", "J", trigger("c", "Cron", CRON)));
		scheduler.startJobs("u/m");
		// Deactivating pauses the job and stores activate=false on its trigger; activating it
		// again makes the job run.
		scheduler.activateJob("u/m", "J", false);
		assertFalse(scheduler.isJobRunning(job));
		assertFalse(scheduler.listJobs("u", "m").get(0).getTriggers().iterator().next().isActivate());
		scheduler.activateJob("u/m", "J", true);
		assertTrue(scheduler.isJobRunning(job));
	}

	@Test
	public void exportedJobsImportIntoAnotherTenant() throws Exception {
		scheduler.createJob(job("u/a", "X", trigger("c", "Cron", CRON)));
		// The XML exported from u/a is imported into u/b with GROUP_NAME "G" and JOB_NAME "NAME".
		// The title becomes "X" plus "-NAME", the group becomes G, and the token is the one passed
		// in. JOB_NAME is also kept as a parameter, and the exported MESSAGE parameter comes
		// along.
		String xml = scheduler.exportConfiguration("u", "a");
		Map<String, String> extra = new HashMap<String, String>();
		extra.put(CXScheduler.GROUP_NAME, "G");
		extra.put(CXScheduler.JOB_NAME, "NAME");

		scheduler.importConfiguration("u/b", xml, "TOKEN", extra);
		QuartzJobModule imported = scheduler.listJobs("u", "b").get(0);
		assertEquals("X-NAME", imported.getTitle());
		assertEquals("G", imported.getGroup());
		assertEquals("TOKEN", imported.getLicenseToken());
		assertEquals("hello", imported.getParameters().get("MESSAGE"));
		assertEquals("NAME", imported.getParameters().get(CXScheduler.JOB_NAME));
		assertTrue(quartz("u/b").checkExists(new JobKey("JOB_X-NAME", "CJB_G")));

		// Importing the same XML a second time and importing an unclosed element both throw
		// CXSchedulerException, and neither adds a job.
		for (String bad : new String[] { xml, "<jobCollection>" }) {
			try {
				scheduler.importConfiguration("u/b", bad, null, extra);
				fail();
			} catch (CXSchedulerException expected) {
			}
		}
		assertEquals(1, scheduler.listJobs("u", "b").size());
	}

	@Test
	public void blacklistShowsAndPurgesWhatTheErrorHandlerAdded() {
		// The blacklists are stored in the scheduler context under BLACKLIST_KEY, with one set per
		// job key string; an empty set is put in for CJB_DEFAULT.JOB_X so the handler has a set to
		// add to.
		Map<String, Object> context = ctx.getBean(QuartzSchedulerManager.class).getSchedulerContext();
		@SuppressWarnings("unchecked")
		Map<String, Set<String>> blacklists = (Map<String, Set<String>>) context.get("BLACKLIST_KEY");
		Set<String> blacklist = new HashSet<String>();
		blacklists.put("CJB_DEFAULT.JOB_X", blacklist);

		((ErrorHandler) context.get("errorHandler")).handleError(new IOException("bad"), "file-1", blacklist, new InputResource() {
			public byte[] getData() {
				return new byte[0];
			}

			public String getContentType() {
				return "text/plain";
			}

			public String getName() {
				return "file-1";
			}

			public URI getUri() {
				return URI.create("file:/in/file-1");
			}
		});
		// getBlacklist reports the entry with the job key string and the resource name the handler
		// was given.
		List<BlacklistEntry> entries = scheduler.getBlacklist();
		assertEquals(1, entries.size());
		assertEquals("CJB_DEFAULT.JOB_X", entries.get(0).getJobName());
		assertEquals("file-1", entries.get(0).getResourceName());
		// Once purgeBlacklist has run, getBlacklist returns no entries.
		scheduler.purgeBlacklist();
		assertTrue(scheduler.getBlacklist().isEmpty());
	}

	@Test
	public void invalidTriggerConfigurationsAreRefused() {
		// Neither an unparsable cron expression nor the Simple config "1,2,3" is accepted:
		// createJob throws and stores nothing.
		for (QuartzJobModule bad : new QuartzJobModule[] { job("u/m", "C", trigger("c", "Cron", "not a cron")),
				job("u/m", "S", trigger("s", "Simple", "1,2,3")) }) {
			try {
				scheduler.createJob(bad);
				fail();
			} catch (CXSchedulerException expected) {
			}
		}
		assertTrue(scheduler.listAllJobs().isEmpty());
	}
}
