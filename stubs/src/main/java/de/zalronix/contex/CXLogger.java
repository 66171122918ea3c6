package de.zalronix.contex;

import de.zalronix.insight.server.InsightAppender;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Stand-in for the host platform's logging set-up: log4j to the console at level INFO, and what
 * jobs log while they run to the log index.
 */
public class CXLogger {

	public static void initialize() {
		BasicConfigurator.configure();
		Logger.getRootLogger().setLevel(Level.INFO);
		Logger.getRootLogger().addAppender(InsightAppender.getInstance());
	}
}
