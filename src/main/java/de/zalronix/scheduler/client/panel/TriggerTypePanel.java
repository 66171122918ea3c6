/*
 * Contract for panels that store their edited trigger settings on request.
 */
package de.zalronix.scheduler.client.panel;

public interface TriggerTypePanel {

	void save(boolean validate);
}
