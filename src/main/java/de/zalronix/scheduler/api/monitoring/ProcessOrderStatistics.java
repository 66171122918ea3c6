/*
 * Serializable value holder with public id, overdue and running fields, a no-argument constructor,
 * and a toString that lists all three.
 */
package de.zalronix.scheduler.api.monitoring;

import java.io.Serializable;

public class ProcessOrderStatistics implements Serializable {

	private static final long serialVersionUID = 1307400956015471544L;
	public long id;
	public long overdue;
	public boolean running;

	public ProcessOrderStatistics() {
	}

	public ProcessOrderStatistics(long id, long overdue, boolean running) {
		this.id = id;
		this.overdue = overdue;
		this.running = running;
	}

	@Override
	public String toString() {
		return "ProcessOrderStatistics [id=" + id + ", overdue=" + overdue
				+ ", running=" + running + "]";
	}

}
