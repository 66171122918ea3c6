/*
 * Shows a job's settings in three tabs: module parameters, triggers and a log view. Each tab's
 * panel is created once, on first use, so setJob and saveChanges reach the same instances that are
 * on screen. saveChanges pushes parameter edits first, then trigger edits with validation enabled,
 * then the log panel's changes.
 */
package de.zalronix.scheduler.client.panel;

import de.zalronix.scheduler.api.job.QuartzJobModule;

import java.awt.BorderLayout;
import java.awt.Color;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

public class ConfigPanel extends JPanel {


    private static final long serialVersionUID = 1L;

    private JTabbedPane tabbedPane;

    private ModuleParameterPanel moduleParameter;

    private TriggerPanel triggerPanel = null;

    private QuartzJobModule job;

    private SchedulerLogPanel logPanel;

    private final PropertyChangeListener listener;

    /**
     * Create the panel.
     */
    public ConfigPanel(QuartzJobModule job, PropertyChangeListener listener) {
        // Both fields are set before getTabbedPane runs, because the lazily built sub-panels read
        // job and listener when they are created.
        this.job = job;
        this.listener = listener;

        setLayout(new BorderLayout(0, 0));
        add(getTabbedPane(), BorderLayout.CENTER);
    }

    private JTabbedPane getTabbedPane() {
        if (tabbedPane == null) {
            tabbedPane = new JTabbedPane(JTabbedPane.TOP);
            tabbedPane.addTab("Parameter", null, getParameterScrollPane(), null);
            tabbedPane.addTab("Trigger", null, getTriggerScrollPane(), null);
            tabbedPane.addTab("Log", null, getLogPanel(), null);
        }
        return tabbedPane;
    }

    private JScrollPane getTriggerScrollPane() {
        JScrollPane scrollPane = new JScrollPane(getTriggerPanel());
        scrollPane.setBorder(BorderFactory.createLineBorder(Color.GRAY));
        // Each unit step of the vertical scroll bar moves ten pixels.
        scrollPane.getVerticalScrollBar().setUnitIncrement(10);
        return scrollPane;
    }

    private JScrollPane getParameterScrollPane() {
        JScrollPane scrollPane = new JScrollPane(getModuleParameterPanel());
        scrollPane.setBorder(BorderFactory.createLineBorder(Color.GRAY));
        scrollPane.getVerticalScrollBar().setUnitIncrement(10);
        return scrollPane;
    }

    private ModuleParameterPanel getModuleParameterPanel() {
        if (moduleParameter == null) {
            moduleParameter = new ModuleParameterPanel(this.job, this.listener);
        }
        return moduleParameter;
    }

    private TriggerPanel getTriggerPanel() {
        if (triggerPanel == null) {
            triggerPanel = new TriggerPanel(job);
        }
        return triggerPanel;
    }

    /**
     * Points the existing parameter and trigger panels at the new job. The log panel keeps the job
     * it was created with.
     */
    public void setJob(QuartzJobModule job) {
        this.job = job;
        getModuleParameterPanel().setJob(job);
        getTriggerPanel().setJob(job);
    }

    public void saveChanges() {
        getModuleParameterPanel().saveChanges();
        // Passing true asks the trigger panel to validate its settings while saving.
        getTriggerPanel().saveChanges(true);
        getLogPanel().saveChanges(job);
    }

    public SchedulerLogPanel getLogPanel() {
        if (logPanel == null) {
            logPanel = new SchedulerLogPanel(job);
        }
        return logPanel;
    }
}
