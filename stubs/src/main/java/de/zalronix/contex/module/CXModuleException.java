package de.zalronix.contex.module;

/**
 * Stand-in for the host platform's module error.
 */
public class CXModuleException extends Exception {

	private static final long serialVersionUID = 1L;

	public CXModuleException(String module, String message, Throwable cause) {
		super(module + ": " + message, cause);
	}
}
