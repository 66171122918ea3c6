package de.zalronix.contex;

import org.apache.log4j.BasicConfigurator;

/**
 * Stand-in for the host platform's logging set-up: log4j to the console.
 */
public class CXLogger {

	public static void initialize() {
		BasicConfigurator.configure();
	}
}
