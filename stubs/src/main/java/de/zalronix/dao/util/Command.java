package de.zalronix.dao.util;

import javax.persistence.EntityManager;

/**
 * Stand-in for the host platform's unit of JPA work.
 */
public interface Command<T> {

	T execute(EntityManager em);
}
