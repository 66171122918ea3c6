package de.zalronix.scheduler.api.monitoring;

import java.io.Serializable;

/**
 * Statistic for used time of processes
 *
 */
public class ProcessStatistic implements Serializable {

	private static final long serialVersionUID = 4788757000148476662L;
	/**
	 * Time intervals of the statistic
	 */
	public long[] intervals;
	/**
	 * Process counts per interval
	 */
	public int[] counts;

	public ProcessStatistic() {
	}

	/**
	 * Both arrays are stored by reference, not copied. counts is read index by index against
	 * intervals.
	 */
	public ProcessStatistic(long[] intervals, int[] counts) {

		this.intervals = intervals;
		this.counts = counts;
	}

}
