package de.zalronix.contex.module.util;

/**
 * Stand-in for the host platform's service switch: the system property
 * de.zalronix.service.&lt;name&gt;.enabled, enabled unless it is "false".
 */
public class ServiceUtil {

	public static boolean isServiceEnabled(String name) {
		return !"false".equalsIgnoreCase(System.getProperty("de.zalronix.service." + name + ".enabled"));
	}
}
