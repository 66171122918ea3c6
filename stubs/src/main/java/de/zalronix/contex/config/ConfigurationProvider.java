package de.zalronix.contex.config;

import java.util.Map;

/**
 * Stand-in for the host platform's configuration provider, registered as a common bean by the host.
 */
public interface ConfigurationProvider {

	Map<String, Object> getConfiguration(String id);
}
