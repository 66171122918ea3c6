package de.zalronix.contex;

/**
 * Stand-in for the host platform's properties: read from the system properties.
 */
public class CXProperties {

	public static boolean getBoolean(String key) {
		return Boolean.getBoolean(key);
	}
}
