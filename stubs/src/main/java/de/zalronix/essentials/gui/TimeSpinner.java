package de.zalronix.essentials.gui;

import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Stand-in for the host platform's time spinner: a spinner of milliseconds.
 */
public class TimeSpinner extends JSpinner {

	private static final long serialVersionUID = 1L;

	public TimeSpinner() {
		super(new SpinnerNumberModel(Long.valueOf(0), Long.valueOf(0), Long.valueOf(Long.MAX_VALUE), Long.valueOf(1000)));
	}

	public void setValue(String millis) {
		setValue(Long.valueOf(millis.trim()));
	}

	public void setValue(Long millis) {
		super.setValue(millis);
	}

	public long getMillis() {
		return ((Number) getValue()).longValue();
	}
}
