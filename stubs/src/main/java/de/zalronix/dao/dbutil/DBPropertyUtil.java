package de.zalronix.dao.dbutil;

import java.util.Properties;

/**
 * Stand-in for the host platform's database settings: its connection keys driver, url, user and
 * password become Hibernate's hibernate.connection.* keys.
 */
public class DBPropertyUtil {

	public static Properties createHibernateProperties(Properties connectionProperties) {
		Properties result = new Properties();
		copy(connectionProperties, "driver", result, "hibernate.connection.driver_class");
		copy(connectionProperties, "url", result, "hibernate.connection.url");
		copy(connectionProperties, "user", result, "hibernate.connection.username");
		copy(connectionProperties, "password", result, "hibernate.connection.password");
		return result;
	}

	private static void copy(Properties from, String key, Properties to, String hibernateKey) {
		String value = from.getProperty(key);
		if (value != null) {
			to.setProperty(hibernateKey, value);
		}
	}
}
