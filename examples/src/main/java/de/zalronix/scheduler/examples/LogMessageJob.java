package de.zalronix.scheduler.examples;

import de.zalronix.scheduler.api.annotations.ITyXJobParameter;
import de.zalronix.scheduler.api.annotations.ITyXScheduleJob;
import de.zalronix.scheduler.api.annotations.ParameterType;
import de.zalronix.scheduler.api.job.AbstractCXJob;
import de.zalronix.scheduler.api.job.exception.MissingArgumentException;

import java.util.Set;

import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.SchedulerContext;

/**
 * Example job, the job author's part: writes its message into the job log, as often as REPEAT says.
 * The panel offers it as a process type and the server runs it.
 */
@ITyXScheduleJob(name = "Log message",
	parameters = { @ITyXJobParameter(label = "Message", type = ParameterType.String, parameterName = "MESSAGE", defaultValue = "Hello") },
	optionalParameters = { @ITyXJobParameter(label = "Repeat", type = ParameterType.Long, parameterName = "REPEAT", defaultValue = "1") })
public class LogMessageJob extends AbstractCXJob {

	@Override
	protected void executeJob(SchedulerContext schedulerContext, JobExecutionContext context, JobDataMap jobDataMap,
			Set<String> blacklist) {
		String message = jobDataMap.getString("MESSAGE");
		if (message == null) {
			throw new MissingArgumentException("MESSAGE");
		}
		String repeat = jobDataMap.getString("REPEAT");
		for (long i = repeat == null ? 1 : Long.parseLong(repeat); i > 0; i--) {
			log.addMessage(message);
		}
	}
}
