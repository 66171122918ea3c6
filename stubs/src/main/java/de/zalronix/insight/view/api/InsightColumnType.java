package de.zalronix.insight.view.api;

/**
 * Stand-in for the host platform's log view column kinds.
 */
public enum InsightColumnType {

	DATE, MESSAGE
}
