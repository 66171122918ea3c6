/*
 * Serializable run log that holds a last-run time in epoch milliseconds and a list of step
 * messages, with the list created on first use.
 */
package de.zalronix.scheduler.api.monitoring;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Log of a schedule job run.
 *
 */
public class JobLog implements Serializable {

	private static final long serialVersionUID = -2228266088007367310L;

	private long lastRun;
	private ArrayList<String> listMsg;

	public void addMessage(String msg) {
		getListStepResult().add(msg);
	}

	public void clearLog() {
		getListStepResult().clear();
	}

	public long getLastRun() {
		return lastRun;
	}

	public void setLastRun(long lastRun) {
		this.lastRun = lastRun;
	}

	@Override
	public String toString() {
		// Format the time of the last run.
		DateFormat formatter = DateFormat.getDateTimeInstance(
				DateFormat.MEDIUM, DateFormat.MEDIUM);
		String time;
		// Zero means no run was recorded, so a fixed text is printed instead of a date.
		if (getLastRun() != 0) {
			time = formatter.format(new Date(getLastRun()));
		} else {
			time = "Not previously runned";
		}

		ArrayList<String> stepResults = getListStepResult();
		StringBuffer sb = new StringBuffer();
		sb.append(time);

		// Each message is wrapped in newlines, so messages "a" and "b" after time T give
		// "T\na\n\nb\n".
		for (String stepResult : stepResults) {
			sb.append("\n").append(stepResult).append("\n");
		}

		return sb.toString();
	}

	/**
	 * The list is created lazily, so addMessage, clearLog and toString all work on a new log that
	 * has no list yet.
	 */
	public ArrayList<String> getListStepResult() {
		if (listMsg == null) {
			listMsg = new ArrayList<String>();
		}
		return listMsg;
	}
}
