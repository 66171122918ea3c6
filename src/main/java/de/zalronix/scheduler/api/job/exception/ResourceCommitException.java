package de.zalronix.scheduler.api.job.exception;

/**
 * Exception class for signaling errors committing data to a resource.
 */
public class ResourceCommitException extends Exception {

    /**
     * This is a checked exception that offers no constructor taking both a message and a cause.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Constructs an exception with the specified detail message.
     * 
     * @param message
     *            the detail message.
     */
    public ResourceCommitException(String message) {
        super(message);
    }

    /**
     * Constructs an exception with the specified cause.
     * 
     * @param cause
     *            the cause.
     */
    public ResourceCommitException(Throwable cause) {
        // When the cause is not null, the detail message becomes cause.toString().
        super(cause);
    }

}
