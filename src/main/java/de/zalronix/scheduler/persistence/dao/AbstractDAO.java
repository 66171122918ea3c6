/*
 * Generic Hibernate data-access base class. The constructor finds the entity class from the
 * subclass's generic type arguments. Every operation then runs on the session factory's current
 * session, so setSessionFactory must be called before any other method is used.
 */
package de.zalronix.scheduler.persistence.dao;

import java.io.Serializable;
import java.lang.reflect.ParameterizedType;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.SessionFactory;

public class AbstractDAO<T, ID extends Serializable> {

    protected Class<T> persistentClass;

    protected SessionFactory sessionFactory;

    public AbstractDAO() {
        Class<?> clazz = this.getClass();

        // walk up to the first superclass that carries the generic type arguments
        while (!(clazz.getGenericSuperclass() instanceof ParameterizedType)) {
            clazz = clazz.getSuperclass();
        }

        // Argument 0 is T. For CXJobDAOModulenameMigration the loop climbs one level to CXJobDao,
        // whose superclass AbstractDAO<QuartzJobModule, Long> gives QuartzJobModule.
        this.persistentClass = (Class<T>) ((ParameterizedType) clazz.getGenericSuperclass()).getActualTypeArguments()[0];
    }

    public void save(T object) {
        sessionFactory.getCurrentSession().persist(object);
    }

    public T update(T object) {
        return (T) sessionFactory.getCurrentSession().merge(object);
    }

    public void delete(T object) {
        sessionFactory.getCurrentSession().delete(object);
    }

    public T load(ID id) {
        // Session.get returns null when no row has this id, and Class.cast passes null through, so
        // a missing entity comes back as null.
        return persistentClass.cast(sessionFactory.getCurrentSession().get(persistentClass, id));
    }

    public List<T> loadAll() {
        Criteria criteria = sessionFactory.getCurrentSession().createCriteria(persistentClass);
        return criteria.list();
    }

    public SessionFactory getSessionFactory() {
        return sessionFactory;
    }

    public void setSessionFactory(SessionFactory sessionFactory) {
        this.sessionFactory = sessionFactory;
    }

}
