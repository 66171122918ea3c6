package de.zalronix.contex.hibernate;

import org.hibernate.SessionFactory;
import org.hibernate.cfg.AvailableSettings;
import org.hibernate.cfg.Configuration;

/**
 * Stand-in for the host platform's schema update: runs Hibernate's own schema tool.
 */
public class HibernateUpdateUtil {

	/** drop creates the schema afresh, update updates it; with neither nothing is done. */
	public static void performDatabaseUpdate(Configuration cfg, boolean drop, boolean update) {
		if (!drop && !update) {
			return;
		}
		cfg.setProperty(AvailableSettings.HBM2DDL_AUTO, drop ? "create" : "update");
		SessionFactory sessionFactory = cfg.buildSessionFactory();
		sessionFactory.close();
	}
}
