package de.zalronix.contex.module.transfer.exception;

/**
 * Stand-in for the host platform's transfer error.
 */
public class TransferException extends Exception {

	private static final long serialVersionUID = 1L;

	public TransferException(String module, String message, Throwable cause) {
		super(module + ": " + message, cause);
	}
}
