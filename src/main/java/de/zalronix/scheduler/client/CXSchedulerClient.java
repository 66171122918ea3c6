/*
 * Adapts the scheduler contract onto whatever CXScheduler implementation ContexServiceLocator
 * supplies. Each call is forwarded with the same arguments, and its result or exception comes back
 * unchanged. The target is resolved once, when an instance is created, so the locator must be able
 * to supply CXScheduler before this class is constructed, for example when CXSchedulerModuleClient
 * refreshes its context.
 */
package de.zalronix.scheduler.client;

import de.zalronix.contex.service.ContexServiceLocator;
import de.zalronix.scheduler.api.exception.CXSchedulerException;
import de.zalronix.scheduler.api.job.QuartzJobModule;
import de.zalronix.scheduler.api.monitoring.JobLog;
import de.zalronix.scheduler.api.service.BlacklistEntry;
import de.zalronix.scheduler.api.service.CXScheduler;

import java.util.List;
import java.util.Map;

public class CXSchedulerClient implements CXScheduler {

	/**
	 * Looked up once at construction and never replaced, so every method on this instance reaches
	 * the same target, even if the locator later returns a different one.
	 */
	private final CXScheduler service = ContexServiceLocator.getInstance().getService(CXScheduler.class);

	@Override
	public void startAllJobs() throws CXSchedulerException {
		service.startAllJobs();
	}

	@Override
	public void startJobs() throws CXSchedulerException {
		service.startJobs();
	}

	/**
	 * The overloads differ only in how jobs are selected: by one identifier, or by unit plus
	 * master. Each overload maps to the target method of the same signature.
	 */
	@Override
	public void startJobs(String identifier) throws CXSchedulerException {
		service.startJobs(identifier);
	}

	@Override
	public void startJobs(String unit, String master) throws CXSchedulerException {
		service.startJobs(unit, master);
	}

	/**
	 * Narrows the unit and master selection to a single group, and stopJobGroup takes the same
	 * three arguments.
	 */
	@Override
	public void startJobGroup(String unit, String master, String group) throws CXSchedulerException {
		service.startJobGroup(unit, master, group);
	}

	@Override
	public void startJob(String identifier, String groupname, String jobname) throws CXSchedulerException {
		service.startJob(identifier, groupname, jobname);
	}

	@Override
	public void stopJobGroup(String unit, String master, String group) throws CXSchedulerException {
		service.stopJobGroup(unit, master, group);
	}

	@Override
	public void shutdown() throws CXSchedulerException {
		service.shutdown();
	}

	@Override
	public void stopJobs(String unit, String master) throws CXSchedulerException {
		service.stopJobs(unit, master);
	}

	/**
	 * Removes every job of a unit and master pair, whereas deleteJob removes only the single job
	 * described by its config.
	 */
	@Override
	public void deleteJobs(String unit, String master) throws CXSchedulerException {
		service.deleteJobs(unit, master);
	}

	@Override
	public void deleteJob(QuartzJobModule jobConfig) throws CXSchedulerException {
		service.deleteJob(jobConfig);
	}

	@Override
	public QuartzJobModule createJob(QuartzJobModule jobConfig) throws CXSchedulerException {
		return service.createJob(jobConfig);
	}

	@Override
	public QuartzJobModule updateJob(QuartzJobModule jobConfig) throws CXSchedulerException {
		return service.updateJob(jobConfig);
	}

	/**
	 * The list methods, purgeBlacklist, getLogForJob and getBlacklist declare no
	 * CXSchedulerException, so only unchecked failures from the target reach callers here.
	 */
	@Override
	public List<QuartzJobModule> listJobs(String unit, String master) {
		return service.listJobs(unit, master);
	}

	@Override
	public List<QuartzJobModule> listAllJobs() {
		return service.listAllJobs();
	}

	@Override
	public void stopAllJobs() throws CXSchedulerException {
		service.stopAllJobs();
	}

	@Override
	public void createJobs(String identifier, List<QuartzJobModule> jobs) throws CXSchedulerException {
		service.createJobs(identifier, jobs);
	}

	/**
	 * The XML, the license token and the parameter map are handed on untouched, and any validation
	 * belongs to the target.
	 */
	@Override
	public void importConfiguration(String identifier, String xml, String licenseToken,
			Map<String, String> additionalParameters) throws CXSchedulerException {
		service.importConfiguration(identifier, xml, licenseToken, additionalParameters);
	}

	@Override
	public String exportConfiguration(String unit, String master) throws CXSchedulerException {
		return service.exportConfiguration(unit, master);
	}

	@Override
	public void stopJob(String identifier, String groupName, String jobname) throws CXSchedulerException {
		service.stopJob(identifier, groupName, jobname);
	}

	/**
	 * The activate flag chooses between turning the named job on and turning it off. Jobs are
	 * addressed by identifier and job name only, with no group.
	 */
	@Override
	public void activateJob(String identifier, String jobname, boolean activate) throws CXSchedulerException {
		service.activateJob(identifier, jobname, activate);
	}

	@Override
	public void executeJob(QuartzJobModule job) throws CXSchedulerException {
		service.executeJob(job);
	}

	@Override
	public boolean isJobRunning(QuartzJobModule job) throws CXSchedulerException {
		return service.isJobRunning(job);
	}

	@Override
	public void purgeBlacklist() {
		service.purgeBlacklist();
	}

	@Override
	public JobLog getLogForJob(QuartzJobModule job) {
		return service.getLogForJob(job);
	}

	@Override
	public List<BlacklistEntry> getBlacklist() {
		return service.getBlacklist();
	}

}
