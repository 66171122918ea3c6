package de.zalronix.essentials.gui;

import org.jdesktop.swingx.JXDatePicker;
import org.jdesktop.swingx.calendar.SingleDaySelectionModel;

/**
 * Stand-in for the host platform's date and time picker: a JXDatePicker that keeps the time of day
 * it is given or typed; picking in the calendar chooses the day.
 */
public class DateTimePicker extends JXDatePicker {

	private static final long serialVersionUID = 1L;

	public DateTimePicker() {
		getMonthView().setSelectionModel(new SingleDaySelectionModel());
	}
}
