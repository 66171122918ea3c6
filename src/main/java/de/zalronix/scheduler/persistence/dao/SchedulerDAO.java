/*
 * DAO for QuartzJobModule entities on the EntityManager-based AbstractDAO. SchedulePush builds one
 * with the caller's EntityManager and calls findAll on it.
 */
package de.zalronix.scheduler.persistence.dao;

import de.zalronix.scheduler.api.job.QuartzJobModule;

import javax.persistence.EntityManager;

/**
 * DAO for scheduler.
 */
@Deprecated
public class SchedulerDAO
        extends
        de.zalronix.dao.impl.AbstractDAO<QuartzJobModule, Long> {

    public SchedulerDAO() {
    }

    /**
     * @param em EntityManager
     */
    public SchedulerDAO(EntityManager em) {
        super(em);
    }

}
