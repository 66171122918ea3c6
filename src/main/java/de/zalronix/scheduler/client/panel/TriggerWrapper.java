/*
 * Wraps a trigger for the list, ordering wrappers by title and showing title and config type.
 */
package de.zalronix.scheduler.client.panel;

import de.zalronix.scheduler.api.job.QuartzTriggerModule;

public class TriggerWrapper implements Comparable<TriggerWrapper> {

	private QuartzTriggerModule trigger;

	public TriggerWrapper(QuartzTriggerModule trigger) {
		this.trigger = trigger;
	}

	public QuartzTriggerModule getTrigger() {
		return trigger;
	}

	public void setTrigger(QuartzTriggerModule trigger) {
		this.trigger = trigger;
	}

	@Override
	public int compareTo(TriggerWrapper o) {
		// Natural String order is case-sensitive, so uppercase titles sort before lowercase ones.
		return trigger.getTitle().compareTo(o.getTrigger().getTitle());
	}

	@Override
	public String toString() {
		return trigger.getTitle() + "|" + trigger.getConfigtype();
	}
}
