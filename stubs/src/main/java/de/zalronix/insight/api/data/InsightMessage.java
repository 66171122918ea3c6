package de.zalronix.insight.api.data;

import java.io.Serializable;
import java.util.Date;

/**
 * Stand-in for the host platform's log message: application, component, time and text.
 */
public class InsightMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String application;
	private final String component;
	private final Date date;
	private final String message;

	public InsightMessage(String application, String component, Date date, String message) {
		this.application = application;
		this.component = component;
		this.date = date;
		this.message = message;
	}

	public String getApplication() {
		return application;
	}

	public String getComponent() {
		return component;
	}

	public Date getDate() {
		return date;
	}

	public String getMessage() {
		return message;
	}
}
