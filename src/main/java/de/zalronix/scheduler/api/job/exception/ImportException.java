package de.zalronix.scheduler.api.job.exception;

/**
 * Exception class for signaling errors importing data to ContEx.
 */
public class ImportException extends Exception {

	/**
	 * This is a checked exception, so callers of ResourceHandler.processInput must catch or
	 * declare it.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Constructs an exception with the specified detail message and cause.
	 * 
	 * @param message
	 *            the detail message.
	 * @param cause
	 *            the cause.
	 */
	public ImportException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Constructs an exception with the specified detail message.
	 * 
	 * @param message
	 *            the detail message.
	 */
	public ImportException(String message) {
		super(message);
	}

	/**
	 * Constructs an exception with the specified cause.
	 * 
	 * @param cause
	 *            the cause.
	 */
	public ImportException(Throwable cause) {
		// When the cause is not null, the detail message becomes cause.toString().
		super(cause);
	}

}
