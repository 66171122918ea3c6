package de.zalronix.insight.api;

import de.zalronix.insight.api.data.InsightMessage;

import java.util.List;

/**
 * Stand-in for the host platform's log index: the messages of one application's component. The
 * server's process holds them and publishes the index over RMI.
 */
public interface InsightMessageIndex {

	List<InsightMessage> listMessages(String application, String component);
}
