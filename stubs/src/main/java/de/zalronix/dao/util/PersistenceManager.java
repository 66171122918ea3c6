package de.zalronix.dao.util;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.EntityTransaction;

/**
 * Stand-in for the host platform's JPA helper: hands out EntityManagers of the factory the host
 * sets, and runs a command in a transaction.
 */
public class PersistenceManager {

	private static EntityManagerFactory entityManagerFactory;

	/** The host's side: the factory of its persistence unit. */
	public static void setEntityManagerFactory(EntityManagerFactory factory) {
		entityManagerFactory = factory;
	}

	public static EntityManager createEntityManager() {
		return entityManagerFactory.createEntityManager();
	}

	/** Runs the command in a transaction, commits it (rolls back on failure) and closes the manager. */
	public static <T> T commitAndClose(EntityManager em, Command<T> command) {
		EntityTransaction tx = em.getTransaction();
		try {
			tx.begin();
			T result = command.execute(em);
			tx.commit();
			return result;
		} finally {
			if (tx.isActive()) {
				tx.rollback();
			}
			em.close();
		}
	}
}
