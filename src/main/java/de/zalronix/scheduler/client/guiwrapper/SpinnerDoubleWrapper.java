/*
 * Exposes a spinner holding a Double, with its value set and read as a string.
 */
package de.zalronix.scheduler.client.guiwrapper;

import java.awt.Component;

import javax.swing.JSpinner;

public class SpinnerDoubleWrapper implements ISchedulerComponent {

    JSpinner spinner = new JSpinner();

    public void setValue(String value) {

        // Blank input becomes 0.0. Any other text must parse as a double, or the Double
        // constructor throws NumberFormatException.
        if (value.trim().equals("")) {
            value = "0.0";
        }

        this.spinner.setValue(new Double(value));
    }

    public String getValue() {
        return this.spinner.getValue().toString();
    }

    public Component getComponent() {
        return this.spinner;
    }
}
