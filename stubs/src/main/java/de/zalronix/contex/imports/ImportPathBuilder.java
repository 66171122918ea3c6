package de.zalronix.contex.imports;

import de.zalronix.scheduler.api.job.resource.PathBuilder;

import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the host platform's import path: the values joined by "/" in the order of their
 * keys.
 */
public class ImportPathBuilder implements PathBuilder {

	@Override
	public String buildPath(Map<String, Object> values) {
		StringBuilder path = new StringBuilder();
		for (Object value : new TreeMap<String, Object>(values).values()) {
			path.append('/').append(value);
		}
		return path.toString();
	}
}
