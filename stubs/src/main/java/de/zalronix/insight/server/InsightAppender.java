package de.zalronix.insight.server;

import de.zalronix.insight.api.InsightMessageIndex;
import de.zalronix.insight.api.data.InsightMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Stand-in for the host platform's log server: a log4j appender that keeps, in memory, every event
 * logged while a job runs (application "Scheduler", component = the job key that
 * {@link InsightJobListener} put into the MDC), and the index that lists them.
 */
public class InsightAppender extends AppenderSkeleton implements InsightMessageIndex {

	private static final InsightAppender INSTANCE = new InsightAppender();
	private final List<InsightMessage> messages = new ArrayList<InsightMessage>();

	public static InsightAppender getInstance() {
		return INSTANCE;
	}

	@Override
	protected synchronized void append(LoggingEvent event) {
		Object component = event.getMDC(InsightJobListener.JOB_KEY);
		if (component != null) {
			String[] thrown = event.getThrowableStrRep();
			messages.add(new InsightMessage("Scheduler", component.toString(), new Date(event.getTimeStamp()),
					event.getRenderedMessage() + (thrown == null ? "" : " " + thrown[0])));
		}
	}

	@Override
	public synchronized List<InsightMessage> listMessages(String application, String component) {
		List<InsightMessage> result = new ArrayList<InsightMessage>();
		for (InsightMessage message : messages) {
			if (message.getApplication().equals(application) && message.getComponent().equals(component)) {
				result.add(message);
			}
		}
		return result;
	}

	@Override
	public void close() {
	}

	@Override
	public boolean requiresLayout() {
		return false;
	}
}
