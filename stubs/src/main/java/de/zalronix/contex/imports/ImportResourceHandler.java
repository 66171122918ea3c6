package de.zalronix.contex.imports;

import de.zalronix.scheduler.api.job.exception.ImportException;
import de.zalronix.scheduler.api.job.resource.InputResource;
import de.zalronix.scheduler.api.job.resource.ResourceHandler;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the host platform's import of a job's resource: it refuses a resource without data
 * and logs what would be imported.
 */
public class ImportResourceHandler implements ResourceHandler {

	private static final Logger LOGGER = LoggerFactory.getLogger(ImportResourceHandler.class);

	@Override
	public void processInput(InputResource resource, Map<String, Object> parameters) throws ImportException {
		if (resource.getData() == null) {
			throw new ImportException("Resource '" + resource.getName() + "' has no data");
		}
		LOGGER.info("Importing '{}' ({} bytes, {}) with {}", resource.getName(), resource.getData().length,
				resource.getContentType(), parameters);
	}
}
