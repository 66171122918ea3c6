package de.zalronix.insight.view.api;

/**
 * Stand-in for the host platform's log view settings: date pattern and columns.
 */
public class InsightConfiguration {

	private String datePattern;
	private InsightColumn[] columns;

	public String getDatePattern() {
		return datePattern;
	}

	public void setDatePattern(String datePattern) {
		this.datePattern = datePattern;
	}

	public InsightColumn[] getColumns() {
		return columns;
	}

	public void setColumns(InsightColumn[] columns) {
		this.columns = columns;
	}
}
