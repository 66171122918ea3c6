/*
 * Adapts a time spinner so that its value goes in as a string and comes back as a count of
 * milliseconds.
 */
package de.zalronix.scheduler.client.guiwrapper;

import de.zalronix.essentials.gui.TimeSpinner;

import java.awt.Component;

public class TimeSpinnerWrapper implements ISchedulerComponent {

    private final TimeSpinner timeSpinner = new TimeSpinner();

    @Override
    public void setValue(String value) {
        // Blank input is replaced by "0" before it is handed to the spinner.
        if (value.trim().equals("")) {
            value = "0";
        }
        this.timeSpinner.setValue(value);
    }

    @Override
    public String getValue() {
        return String.valueOf(this.timeSpinner.getMillis());
    }

    @Override
    public Component getComponent() {
        return this.timeSpinner;
    }
}
