package de.zalronix.scheduler.api.job;

import de.zalronix.scheduler.api.job.resource.InputResource;

import java.util.Set;

/**
 * Handler for errors occurred during execution of a job.
 */
public interface ErrorHandler {
    /**
     * Handles the given error. This method can add the ID of the corrupted resource to the given black list or take further action as e.g. moving the resource
     * to an error directory.
     * 
     * @param e
     *            the exception thrown during job execution.
     * @param configurationId
     *            the ID to be used for resource configuration.
     * @param blacklist
     *            the list of bad resources the job should ignore.
     * @param resource
     *            the resource processed by the failed job.
     */
    void handleError(Exception e, String configurationId, Set<String> blacklist, InputResource resource);
}
