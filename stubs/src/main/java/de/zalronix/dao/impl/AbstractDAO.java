package de.zalronix.dao.impl;

import java.io.Serializable;
import java.lang.reflect.ParameterizedType;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.criteria.CriteriaQuery;

/**
 * Stand-in for the host platform's JPA DAO base.
 */
public class AbstractDAO<T, ID extends Serializable> {

	private final Class<T> entityClass;
	private EntityManager entityManager;

	@SuppressWarnings("unchecked")
	public AbstractDAO() {
		Class<?> clazz = getClass();
		while (!(clazz.getGenericSuperclass() instanceof ParameterizedType)) {
			clazz = clazz.getSuperclass();
		}
		entityClass = (Class<T>) ((ParameterizedType) clazz.getGenericSuperclass()).getActualTypeArguments()[0];
	}

	public AbstractDAO(EntityManager entityManager) {
		this();
		this.entityManager = entityManager;
	}

	public EntityManager getEntityManager() {
		return entityManager;
	}

	public List<T> findAll() {
		CriteriaQuery<T> query = entityManager.getCriteriaBuilder().createQuery(entityClass);
		query.select(query.from(entityClass));
		return entityManager.createQuery(query).getResultList();
	}

	public void close() {
		if (entityManager != null && entityManager.isOpen()) {
			entityManager.close();
		}
	}
}
