package de.zalronix.insight.view.api;

import de.zalronix.insight.api.InsightMessageIndex;
import de.zalronix.insight.api.data.InsightMessage;

import java.util.List;

/**
 * Stand-in for the host platform's source of the messages a log view shows.
 */
public interface InsightMessageProvider {

	List<InsightMessage> getMessages(InsightMessageIndex index);
}
