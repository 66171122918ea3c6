package de.zalronix.scheduler.api.job;

import de.zalronix.scheduler.api.monitoring.JobLog;

import java.util.Hashtable;

/**
 * Contains the logs for running jobs.
 */
public class SchedulerLog {

	/** Map from job title to its log. */
	private Hashtable<String, JobLog> jobToLogs;

	/**
	 * Adds a relation between job and log.
	 * 
	 * @param jobTitle
	 *            title/id of the job
	 * @param log
	 *            log for job
	 */
	public void setLogForJob(String jobTitle, JobLog log) {
		getJobToLogs().put(jobTitle, log);
	}

	/**
	 * Returns the log for the given job.
	 * 
	 * @param jobTitle
	 *            title/id of the job
	 * @return log for job
	 */
	public synchronized JobLog getLogForJob(String jobTitle) {
		JobLog log = getJobToLogs().get(jobTitle);
		if (log == null) {
			// A missing log is created and registered, so this never returns null. Later calls for
			// the same title return the same instance.
			log = new JobLog();
			setLogForJob(jobTitle, log);
		}
		return log;
	}

	/**
	 * Returns the job and log mapping or creates a new {@link Hashtable} if necessary.
	 * 
	 * @return job and log mapping
	 * @see Hashtable
	 */
	private synchronized Hashtable<String, JobLog> getJobToLogs() {
		if (jobToLogs == null) {
			// The map is created on first access.
			jobToLogs = new Hashtable<String, JobLog>();
		}
		return jobToLogs;
	}
}
