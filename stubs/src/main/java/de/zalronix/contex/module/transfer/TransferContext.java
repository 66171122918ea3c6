package de.zalronix.contex.module.transfer;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the host platform's transfer options.
 */
public class TransferContext {

	private final Map<String, Object> values = new HashMap<String, Object>();

	public Object get(String key) {
		return values.get(key);
	}

	/** The map stored under the key, or an empty map when there is none. */
	@SuppressWarnings("unchecked")
	public Map<String, Object> getAsMap(String key) {
		Object value = values.get(key);
		return value instanceof Map ? (Map<String, Object>) value : Collections.<String, Object> emptyMap();
	}

	/** The host's side: sets an option. */
	public void put(String key, Object value) {
		values.put(key, value);
	}
}
