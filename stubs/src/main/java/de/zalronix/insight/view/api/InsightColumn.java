package de.zalronix.insight.view.api;

/**
 * Stand-in for the host platform's log view column: a kind and a title.
 */
public class InsightColumn {

	private final InsightColumnType type;
	private final String title;

	public InsightColumn(InsightColumnType type, String title) {
		this.type = type;
		this.title = title;
	}

	public InsightColumnType getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}
}
