package de.zalronix.scheduler.api.job.resource;

import de.zalronix.scheduler.api.job.exception.ImportException;

import java.util.Map;

/**
 * This handler provides the ability to handle the contents of a resource file (or something else that is processed from a job as source).
 * 
 */
public interface ResourceHandler {
	/**
	 * Processes the given input resource. This method can execute e.g. an import to ContEx.
	 * 
	 * @param resource
	 *            the resource to be processed.
	 * @param parameters
	 *            parameters configured for the resource, e.g. import parameters and the name of the import definition to use.
	 */
	void processInput(InputResource resource, Map<String, Object> parameters) throws ImportException;
}
