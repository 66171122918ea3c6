/*
 * Edits one trigger through a title field, a type combo offering the simple and cron types, an
 * active checkbox, a collapsible task pane holding the panel for the chosen type, and a parameter
 * table. setTrigger loads a trigger into these controls and then selects its type. That selection
 * drives the combo listener, which builds the matching type panel, shows it and immediately calls
 * saveChanges. saveChanges pushes the type panel's config, the active flag, title, type and
 * parameters back into the trigger, while each key release in the title field writes the title and
 * reports it to the constructor's listener.
 */
package de.zalronix.scheduler.client.panel;

import de.zalronix.scheduler.api.job.QuartzTriggerModule;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.jdesktop.swingx.JXTaskPane;

public class TriggerInstancePanel extends JPanel {

    private static final long serialVersionUID = 1L;

    /**
     * Assigned only by setTrigger. The type listener, saveChanges and fireTitleChanged all read
     * it, so setTrigger has to run before a type is selected or the title is edited.
     */
    private QuartzTriggerModule trigger;

    // Listener notified about changes to the title
    private final PropertyChangeListener propertyChangeListener;

    private JLabel lblTitle;
    private JLabel lblType;
    private JLabel lbActive;

    private JTextField txTitle;
    private JComboBox cbType;
    private JScrollPane scrollPane;
    private PropertyTableModel ptm = new PropertyTableModel();
    private JTable table;
    private JCheckBox chckbxActive;
    private GridBagConstraints consConfig;
    /**
     * The type panel currently shown. Only the type listener assigns it, with a CronPanel or
     * SimplePanel, and saveChanges casts it to TriggerTypePanel.
     */
    private JPanel currentPanel;
    private JLabel lbIntervalTime;
    private JXTaskPane tpConfiguration;

    public TriggerInstancePanel(QuartzTriggerModule trigger, PropertyChangeListener listener) {
        init();
		propertyChangeListener = listener;
    }

    private void init() {
        GridBagLayout gridBagLayout = new GridBagLayout();
        // Only the last row gets vertical weight. Nothing is placed in row 4, so it takes up spare
        // height and keeps the title row, configuration pane and table at the top.
        gridBagLayout.rowWeights = new double[] { 0, 0, 0, 0, 1.0 };
        gridBagLayout.rowHeights = new int[] { 0, 0, 0, 0, 1 };
        GridBagConstraints gbc = new GridBagConstraints();

        setLayout(gridBagLayout);
        gbc.insets = new Insets(5, 5, 5, 5);

        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 0;
        gbc.anchor = GridBagConstraints.WEST;
        add(getLblTitle(), gbc);

        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.weightx = 1;
        add(getTxTitle(), gbc);

        gbc.weightx = 0;
        gbc.gridx = 2;
        add(getLblType(), gbc);

        gbc.weightx = 1;
        gbc.gridx = 3;
        add(getCbType(), gbc);

        gbc.gridx = 4;
        gbc.weightx = 0;
        add(getLbActive(), gbc);

        gbc.gridx = 5;
        add(getChckbxActive(), gbc);

        // The task pane uses its own constraints at row 1, spanning all six columns, and leaves
        // gbc untouched for the table row.
        add(getTpConfiguration(), getConsConfig());

        gbc.gridy = 3;
        gbc.gridx = 0;
        gbc.gridwidth = 6;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(0, 3, 0, 3);
        add(getScrollPane(), gbc);

    }

    private JLabel getLbActive() {
        if(lbActive == null) {
            lbActive = new JLabel("Active");
        }
        return lbActive;
    }

    private JLabel getLblTitle() {
        if (lblTitle == null) {
            lblTitle = new JLabel("Title");
        }
        return lblTitle;
    }

    private JLabel getLblType() {
        if (lblType == null) {
            lblType = new JLabel("Type");
        }
        return lblType;
    }

    private JTextField getTxTitle() {
        if (txTitle == null) {
            txTitle = new JTextField();
            txTitle.addKeyListener(new KeyAdapter() {
                @Override
                public void keyReleased(KeyEvent e) {
					// Runs on every key release, including keys that do not change the text;
					// fireTitleChanged filters those out. The source passed is this key adapter,
					// not the text field.
					fireTitleChanged(this);
                }
            });
        }
        return txTitle;
    }

    public JComboBox getCbType() {
        if (cbType == null) {
            cbType = new JComboBox();
            cbType.addItem(QuartzTriggerModule.TRIGGER_SIMPLE);
            cbType.addItem(QuartzTriggerModule.TRIGGER_CRON);
            cbType.addItemListener(new ItemListener() {
                @Override
                public void itemStateChanged(ItemEvent e) {

                    JPanel panel = new JPanel();

                    // A selection change also delivers a DESELECTED event for the old item.
                    // Returning on it means the panel is rebuilt only once per change.
                    if (e.getStateChange() != ItemEvent.SELECTED) {
                        return;
                    }

                    if (e.getItem().equals(QuartzTriggerModule.TRIGGER_CRON)) {
                        panel = new CronPanel(trigger);
                        trigger.setConfigtype(QuartzTriggerModule.TRIGGER_CRON);
                    } else {
                        // Default to simple trigger, initially set Configtype
						if (trigger.getConfigtype() != null
								&& trigger.getConfigtype().equals(QuartzTriggerModule.TRIGGER_CRON)) {
							// Leaving cron for simple clears the config so that the new
							// SimplePanel does not parse a cron string. The empty string makes its
							// setData load nothing and log no warning.
							trigger.setTriggerConfig("");
						}
						panel = new SimplePanel(trigger);
                        trigger.setConfigtype(QuartzTriggerModule.TRIGGER_SIMPLE);
                    }

                    getTpConfiguration().removeAll();
                    getTpConfiguration().add(panel);
                    getTpConfiguration().setCollapsed(false);

                    currentPanel = panel;

					// Writes the new panel's state back at once. With validation on, a simple
					// configuration with Until selected and its end before its start throws
					// IllegalArgumentException out of this listener.
					saveChanges(true);

                }
            });
        }
        return cbType;
    }

    private JScrollPane getScrollPane() {
        if (scrollPane == null) {
            scrollPane = new JScrollPane();
            scrollPane.setPreferredSize(new Dimension(100, 200));
            scrollPane.setViewportView(getTable());
        }
        return scrollPane;
    }

    private JTable getTable() {
        if (table == null) {
            table = new JTable();
            table.setModel(ptm);
        }
        return table;
    }

    private JCheckBox getChckbxActive() {
        if (chckbxActive == null) {
            chckbxActive = new JCheckBox();
        }
        return chckbxActive;
    }

    public void saveChanges(boolean validate) {
		((TriggerTypePanel) currentPanel).save(validate);
        trigger.setActivate(getChckbxActive().isSelected());
        trigger.setTitle(txTitle.getText());
        trigger.setConfigtype(String.valueOf(getCbType().getSelectedItem()));
        ptm.saveChanges(trigger.getParameters());
    }

    public GridBagConstraints getConsConfig() {
        if (consConfig == null) {
            consConfig = new GridBagConstraints();
            consConfig.gridy = 1;
            consConfig.fill = GridBagConstraints.HORIZONTAL;
            consConfig.gridwidth = 6;
            consConfig.insets = new Insets(15, 5, 15, 5);
            consConfig.anchor = GridBagConstraints.WEST;
        }
        return consConfig;
    }

    public void setConsConfig(GridBagConstraints consConfig) {
        this.consConfig = consConfig;
    }

    public JLabel getLbIntervalTime() {
        if (lbIntervalTime == null) {
            lbIntervalTime = new JLabel("IntervalTime");
        }
        return lbIntervalTime;
    }

    public void setLbIntervalTime(JLabel lbIntervalTime) {
        this.lbIntervalTime = lbIntervalTime;
    }

    public JXTaskPane getTpConfiguration() {
        if (tpConfiguration == null) {
            tpConfiguration = new JXTaskPane();
            tpConfiguration.setTitle("Trigger configuration");
        }
        return tpConfiguration;
    }

    public void setTpConfiguration(JXTaskPane tpConfiguration) {
        this.tpConfiguration = tpConfiguration;
    }

	private void selectItemOfCBType() {

		// Clearing first makes the next selection a real change. The combo then fires SELECTED
		// even when the new trigger has the same type as the previous one, so the panel is rebuilt
		// for this trigger.
		getCbType().setSelectedIndex(-1);

        if (trigger.getConfigtype() != null
                && trigger.getConfigtype().length() > 0) {
			cbType.setSelectedItem(trigger.getConfigtype());
		} else {
			// A trigger with no type falls back to the first item, the simple type.
			cbType.setSelectedIndex(0);
		}
	}

	public void setTrigger(QuartzTriggerModule trigger) {

		this.trigger = trigger;

		getTxTitle().setText(this.trigger.getTitle());

        chckbxActive.setSelected(trigger.isActivate());
        ptm.replace(trigger.getParameters());
        // Called last so that the title, active flag and parameters are already loaded when the
        // type listener runs saveChanges; otherwise saveChanges would overwrite them with the
        // previous trigger's values.
        selectItemOfCBType();

	}

	private void fireTitleChanged(Object source) {

		String oldTitle = trigger.getTitle();
		String newTitle = getTxTitle().getText();

		// Example: releasing an arrow key leaves the title and the text equal, so no event is
		// sent.
		if (oldTitle.equals(newTitle)) {
			return;
		}

        trigger.setTitle(newTitle);
        // The trigger is updated before the listener is told, so a listener that reads it already
        // sees the new title.
        propertyChangeListener.propertyChange(new PropertyChangeEvent(source, "title", oldTitle, newTitle));
    }

}
