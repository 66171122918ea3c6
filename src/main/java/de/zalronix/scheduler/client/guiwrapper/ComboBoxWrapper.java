/*
 * Presents a comma-separated string as the choices of a combo box and reports the chosen entry as
 * the value.
 */
package de.zalronix.scheduler.client.guiwrapper;

import java.awt.Component;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

public class ComboBoxWrapper implements ISchedulerComponent {

    JComboBox box = new JComboBox();


    public void setValue(String value) {
        // Each comma-separated part becomes one entry, so "a,b" yields two choices.
        String[] split = value.split(",");
        DefaultComboBoxModel model = new DefaultComboBoxModel(split);
        box.setModel(model);
    }

    public String getValue() {
        return box.getSelectedItem().toString();
    }

    public Component getComponent() {
        return this.box;
    }
}
