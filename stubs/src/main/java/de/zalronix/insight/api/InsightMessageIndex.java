package de.zalronix.insight.api;

import de.zalronix.insight.api.data.InsightMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host platform's log index: messages kept in memory; the log server's side adds
 * them.
 */
public class InsightMessageIndex {

	private static final InsightMessageIndex INSTANCE = new InsightMessageIndex();
	private final List<InsightMessage> messages = new ArrayList<InsightMessage>();

	public static InsightMessageIndex getInstance() {
		return INSTANCE;
	}

	public synchronized void add(InsightMessage message) {
		messages.add(message);
	}

	public synchronized List<InsightMessage> listMessages(String application, String component) {
		List<InsightMessage> result = new ArrayList<InsightMessage>();
		for (InsightMessage message : messages) {
			if (message.getApplication().equals(application) && message.getComponent().equals(component)) {
				result.add(message);
			}
		}
		return result;
	}
}
