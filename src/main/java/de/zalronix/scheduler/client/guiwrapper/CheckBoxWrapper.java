package de.zalronix.scheduler.client.guiwrapper;

import java.awt.Component;

import javax.swing.JCheckBox;

public class CheckBoxWrapper implements ISchedulerComponent {

    JCheckBox checkBox = new JCheckBox();

    /**
     * "true" in any case selects the box; any other value clears it.
     */
    public void setValue(String value) {
        this.checkBox.setSelected(Boolean.parseBoolean(value));
    }

    public String getValue() {
        return String.valueOf(this.checkBox.isSelected());
    }

    public Component getComponent() {
        return this.checkBox;
    }
}
