package de.zalronix.scheduler.api.job;

import org.quartz.Job;

/**
 * The common interface for jobs that can be enqueued in the ContEx scheduler.
 */
public interface SchedulerJob extends Job {

	/** The PROCESS_ID in the JobDataMap. */
	static final String PROCESS_ID = "PROCESS_ID";

	/** The PROCESS_MASTER in the JobDataMap. */
	static final String PROCESS_MASTER = "PROCESS_MASTER";

	/** The PROCESS_NAME in the JobDataMap. */
	static final String PROCESS_NAME = "PROCESS_NAME";

	/** The PROCESS_PARAMETER in the JobDataMap. */
	static final String PROCESS_PARAMETER = "PARAMETER";

	/** The PROFILE_NAME in the JobDataMap. */
	static final String PROFILE_NAME = "PROFILE_NAME";

	/** The PROCESS_XML in the JobDataMap. */
	static final String PROCESS_XML = "PROCESS_XML";

	/** The PROCESS_UNIT in the JobDataMap. */
	static final String PROCESS_UNIT = "PROCESS_UNIT";

	/** The PROCESS_MODULENAME in the JobDataMap. */
	@Deprecated
	static final String PROCESS_MODULENAME = "PROCESS_MODULE";

	/** The DOCUMENT_ID in the JobDataMap. */
	static final String DOCUMENT_ID = "DOCUMENT_ID";

	/** The priority in the JobDataMap. */
	static final String PRIORITY = "PRIORITY";

	/** The TENANT in the SchedulerContext. */
	static final String TENANT = "TENANT";

	/** The LICENSE_TOKEN in the JobDataMap. */
	static final String LICENSE_TOKEN = "LICENSE_TOKEN";

	/** The LOG in the SchedulerContext. */
	static final String LOG = "LOG";
}
