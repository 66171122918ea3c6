package de.zalronix.scheduler.api.job.resource;

import java.util.Map;

/**
 * Builder for creating import paths.
 */
public interface PathBuilder {
    /**
     * Builds a path from given values.
     * 
     * @param values
     *            the map containing values for reference.
     * @return the calculated path.
     */
    String buildPath(Map<String, Object> values);
}
