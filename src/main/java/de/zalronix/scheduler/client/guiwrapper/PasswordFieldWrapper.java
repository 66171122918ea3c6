/*
 * Wraps a password field so that its content is set and read as a plain string.
 */
package de.zalronix.scheduler.client.guiwrapper;

import java.awt.Component;

import javax.swing.JPasswordField;

public class PasswordFieldWrapper implements ISchedulerComponent {

    JPasswordField passwordField = new JPasswordField();

    public void setValue(String value) {
        this.passwordField.setText(value);
    }

    public String getValue() {
        // getPassword returns a char array, which is turned back into a String here.
        return String.valueOf(this.passwordField.getPassword());
    }

    public Component getComponent() {
        return this.passwordField;
    }
}
