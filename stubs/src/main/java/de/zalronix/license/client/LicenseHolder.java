package de.zalronix.license.client;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the host platform's licence tokens. The licence server refuses every request, so no
 * token is available.
 */
public class LicenseHolder {

	private static final LicenseHolder INSTANCE = new LicenseHolder();

	public static LicenseHolder getInstance() {
		return INSTANCE;
	}

	public List<String> getAvailableTokens() {
		return Collections.emptyList();
	}
}
