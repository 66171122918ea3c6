package de.zalronix.scheduler.error;

import de.zalronix.scheduler.api.job.ErrorHandler;
import de.zalronix.scheduler.api.job.resource.InputResource;

import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * If exception occurs during job processing the erroneous resource is blacklisted.
 */
public class DefaultErrorHandler implements ErrorHandler {

    private static final Logger logger = LoggerFactory.getLogger(DefaultErrorHandler.class);

    /**
     * Adds resource to blacklist.
     *
     * @param cause              thrown error
     * @param resourceIdentifier identifier of resource which caused the error
     * @param blacklist          current blacklist of resources which are skipped during scanning of input resources
     * @param resource           erroneous resource itself
     */
    @Override
    public void handleError(final Exception cause, final String resourceIdentifier,
                            final Set<String> blacklist, final InputResource resource) {
        // Because the exception is the argument after the last placeholder, SLF4J logs it as a
        // throwable with its stack trace.
        logger.debug("Resource '{}' is added to blacklist due to execution problems.", resource.getUri(), cause);
        // The set is keyed by resourceIdentifier, not by the URI logged above. Repeated failures
        // add nothing new, and the caller must pass a mutable set.
        blacklist.add(resourceIdentifier);
    }
}
