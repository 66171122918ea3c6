package de.zalronix.essentials.gui;

import org.jdesktop.swingx.JXDatePicker;

/**
 * Stand-in for the host platform's date and time picker: a plain JXDatePicker.
 */
public class DateTimePicker extends JXDatePicker {

	private static final long serialVersionUID = 1L;
}
