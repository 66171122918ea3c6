/*
 * Contract of the scheduler service. It creates, updates, lists and deletes QuartzJobModule jobs,
 * and it starts, stops, activates and runs them by tenant, unit, master or group. It also imports
 * and exports whole configurations as strings and exposes a blacklist and per-job logs. Most
 * operations report failure through the checked CXSchedulerException, while the list, blacklist
 * and log methods declare none.
 */
package de.zalronix.scheduler.api.service;

import de.zalronix.scheduler.api.exception.CXSchedulerException;
import de.zalronix.scheduler.api.job.QuartzJobModule;
import de.zalronix.scheduler.api.monitoring.JobLog;

import java.util.List;
import java.util.Map;

public interface CXScheduler {
	/**
	 * Interface fields are implicitly public static final, so these string keys are constants
	 * shared by every implementation.
	 */
	final String CXSCHEDULER = "CXSCHEDULER";
	final String JOB_NAME = "JOB_NAME";
	final String GROUP_NAME = "GROUP_NAME";
	final String SUBSCRIPTION_ID = "SUBSCRIPTION_ID";

	void startAllJobs() throws CXSchedulerException;

	void startJobs() throws CXSchedulerException;

	void startJobs(String tenant) throws CXSchedulerException;

	void startJobs(String unit, String master) throws CXSchedulerException;

	void startJobGroup(String unit, String master, String group)
			throws CXSchedulerException;

	void stopJobGroup(String unit, String master, String group)
			throws CXSchedulerException;

	void shutdown() throws CXSchedulerException;

	void stopJobs(String unit, String master) throws CXSchedulerException;

	void deleteJobs(String unit, String master) throws CXSchedulerException;

	void deleteJob(QuartzJobModule jobModule) throws CXSchedulerException;

	QuartzJobModule createJob(QuartzJobModule job) throws CXSchedulerException;

	QuartzJobModule updateJob(QuartzJobModule job) throws CXSchedulerException;

	List<QuartzJobModule> listJobs(String unit, String master);

	List<QuartzJobModule> listAllJobs();

	void stopAllJobs() throws CXSchedulerException;

	void createJobs(String tenant, List<QuartzJobModule> jobs)
			throws CXSchedulerException;

	/**
	 * Takes the tenant, the configuration text, a license token and extra parameters;
	 * exportConfiguration returns such text for one unit and master.
	 */
	void importConfiguration(String tenant, String xml, String licenseToken,
			Map<String, String> additionalParameters) throws CXSchedulerException;

	String exportConfiguration(String unit, String master)
			throws CXSchedulerException;

	/**
	 * Starts a job and initializes the job's trigger.
	 */
	public void startJob(String tenant, String group, String jobName)
			throws CXSchedulerException;

	/**
	 * Pauses a running job for any trigger.
	 */
	public void stopJob(String tenant, String group, String jobName)
			throws CXSchedulerException;

	/**
	 * Activate a job's trigger.
	 */
	public void activateJob(String tenant, String jobName, boolean activate)
			throws CXSchedulerException;

	/**
	 * Run the specified job's trigger by creating a new trigger based on job
	 * data.
	 */
	void executeJob(QuartzJobModule jobModule) throws CXSchedulerException;

	/**
	 * Declares CXSchedulerException, so a failed check is signalled apart from a plain false
	 * result.
	 */
	boolean isJobRunning(QuartzJobModule job) throws CXSchedulerException;

	/**
	 * Purge all entries from the blacklist.
	 */
	void purgeBlacklist();

	/**
	 * Provide a list of the currently blocked jobs.
	 */
	List<BlacklistEntry> getBlacklist();

	JobLog getLogForJob(QuartzJobModule jobModule);
}
