package de.zalronix.license.client;

/**
 * Stand-in for the host platform's licence client. It stands for a licence server that always
 * refuses: no token can be selected and no default licence initialized.
 */
public class License {

	public static void setSelectedToken(String token) {
		throw new IllegalStateException("Licence refused: token is not valid");
	}

	public static void initialize() {
		throw new IllegalStateException("Licence refused: no licence available");
	}

	public static void clearContext() {
	}
}
