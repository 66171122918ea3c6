package de.zalronix.insight.server;

import org.apache.log4j.MDC;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.JobListener;

/**
 * Stand-in for the host platform's log server: a Quartz job listener that marks the lines logged
 * while a job runs with its job key, for {@link InsightAppender}.
 */
public class InsightJobListener implements JobListener {

	public static final String JOB_KEY = "insight.component";

	@Override
	public String getName() {
		return "insight";
	}

	@Override
	public void jobToBeExecuted(JobExecutionContext context) {
		MDC.put(JOB_KEY, context.getJobDetail().getKey().toString());
	}

	@Override
	public void jobExecutionVetoed(JobExecutionContext context) {
	}

	@Override
	public void jobWasExecuted(JobExecutionContext context, JobExecutionException jobException) {
		MDC.remove(JOB_KEY);
	}
}
