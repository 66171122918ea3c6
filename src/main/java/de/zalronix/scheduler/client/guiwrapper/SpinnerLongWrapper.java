/*
 * Exposes a spinner holding a Long, with its value set and read as a string.
 */
package de.zalronix.scheduler.client.guiwrapper;

import java.awt.Component;

import javax.swing.JSpinner;

public class SpinnerLongWrapper implements ISchedulerComponent {

    JSpinner spinner = new JSpinner();

    public void setValue(String value) {


        // Blank input becomes 0. Text such as "1.5" does not parse as a Long and throws
        // NumberFormatException.
        if (value.trim().equals("")) {
            value = "0";
        }
        this.spinner.setValue(new Long(value));
    }

    public String getValue() {
        return this.spinner.getValue().toString();
    }

    public Component getComponent() {
        return this.spinner;
    }
}
