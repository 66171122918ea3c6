/*
 * Checked exception for scheduler operations, with constructors matching Exception's message and
 * cause variants.
 */
package de.zalronix.scheduler.api.exception;

public class CXSchedulerException extends Exception {

	private static final long serialVersionUID = -7584117340423020181L;

	/**
	 * Leaves both message and cause null.
	 */
	public CXSchedulerException() {
	}

	public CXSchedulerException(String message, Throwable cause) {
		super(message, cause);
	}

	public CXSchedulerException(String message) {
		super(message);
	}

	public CXSchedulerException(Throwable cause) {
		super(cause);
	}

}
