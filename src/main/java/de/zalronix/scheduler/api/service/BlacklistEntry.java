/*
 * Immutable, serializable pair of a job name and a resource name, the element type of the
 * scheduler's blacklist listing; toString shows both fields.
 */
package de.zalronix.scheduler.api.service;

import java.io.Serializable;

public class BlacklistEntry implements Serializable {

	private static final long serialVersionUID = 5189653682933924423L;
	private final String jobName;
	private final String resourceName;

	public BlacklistEntry(String jobName, String resourceName) {
		this.jobName = jobName;
		this.resourceName = resourceName;
	}

	public String getJobName() {
		return jobName;
	}

	public String getResourceName() {
		return resourceName;
	}

	@Override
	public String toString() {
		return "BlacklistEntry [jobName=" + jobName + ", resourceName="
				+ resourceName + "]";
	}

}
