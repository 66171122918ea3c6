/*
 * Wraps a plain text field and stores and returns its text unchanged as the value.
 */
package de.zalronix.scheduler.client.guiwrapper;

import java.awt.Component;

import javax.swing.JTextField;

public class TextFieldWrapper implements ISchedulerComponent {

    JTextField textField = new JTextField();

    public void setValue(String value) {
        // The value must be non-null, because toString is called on it.
        this.textField.setText(value.toString());


    }

    public String getValue() {
        return this.textField.getText();
    }

    public Component getComponent() {
        return this.textField;
    }
}
