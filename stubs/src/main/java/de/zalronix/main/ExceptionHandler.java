package de.zalronix.main;

import java.awt.GraphicsEnvironment;
import java.awt.Window;

import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the host platform's error dialog: logs the error and, with a display, shows it.
 */
public class ExceptionHandler {

	private static final Logger LOGGER = LoggerFactory.getLogger(ExceptionHandler.class);

	public static void displayException(Window parent, Throwable throwable) {
		LOGGER.error("Error", throwable);
		if (!GraphicsEnvironment.isHeadless()) {
			JOptionPane.showMessageDialog(parent, String.valueOf(throwable), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}
}
