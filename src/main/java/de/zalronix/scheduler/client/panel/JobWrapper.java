/*
 * Holds a job together with a running flag and an optional config panel, and shows itself as
 * "title - tenant", for example in a list.
 */
package de.zalronix.scheduler.client.panel;

import de.zalronix.scheduler.api.job.QuartzJobModule;

public class JobWrapper {

    private QuartzJobModule job;

    /**
     * False unless it is set by the two-argument constructor or by setRunning.
     */
    private boolean running = false;

    private ConfigPanel configPanel;


    public JobWrapper(QuartzJobModule job) {
        this.job = job;
    }

    public JobWrapper(QuartzJobModule job, boolean running) {
        this.job = job;
        this.running = running;
    }

    public QuartzJobModule getJob() {
        return job;
    }

    public void setJob(QuartzJobModule job) {
        this.job = job;
    }

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public ConfigPanel getConfigPanel() {
        // Null until setConfigPanel is called, because nothing here creates a panel.
        return configPanel;
    }

    public void setConfigPanel(ConfigPanel configPanel) {
        this.configPanel = configPanel;
    }

    @Override
    public String toString() {
        return job.getTitle() + " - " + job.getTenant();
    }
}
