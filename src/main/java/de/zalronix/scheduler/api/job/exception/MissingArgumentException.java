package de.zalronix.scheduler.api.job.exception;

/**
 * This class indicates missing job arguments.
 */
public class MissingArgumentException extends RuntimeException {

	private static final long serialVersionUID = 8979315967344396272L;

	/**
	 * Instantiates a new missing argument exception.
	 * 
	 * @param argumentName the argument name
	 */
	public MissingArgumentException(String argumentName) {
		// The exception is unchecked and needs no throws clause. For example, "PROCESS_ID" gives
		// "Required argument 'PROCESS_ID' is missing!".
		super("Required argument '" + argumentName + "' is missing!");
	}
}
