/*
 * Hibernate Criteria queries for QuartzJobModule entities, filtered on the tenant, group and title
 * properties. They use the current session of the session factory inherited from AbstractDAO.
 */
package de.zalronix.scheduler.persistence.dao;

import de.zalronix.scheduler.api.job.QuartzJobModule;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;

public class CXJobDao extends AbstractDAO<QuartzJobModule, Long> {

    /**
     * constructor
     */
    public CXJobDao() {
        // do nothing.
    }

    public List<QuartzJobModule> findByTenant(String tenant) {
        // DISTINCT_ROOT_ENTITY reduces the result to one instance per job entity.
        return getSessionFactory().getCurrentSession().createCriteria(QuartzJobModule.class).setResultTransformer(
                        Criteria.DISTINCT_ROOT_ENTITY).add(Restrictions.eq("tenant", tenant)).list();
    }

    public List<QuartzJobModule> findByTenantAndGroupName(String tenant, String group) {
        // Tenant and group must both match. Unlike findByTenant and loadAll, no distinct
        // transformer is set here.
        return getSessionFactory().getCurrentSession().createCriteria(QuartzJobModule.class).add(Restrictions.and(
                Restrictions.eq("group", group), Restrictions.eq("tenant", tenant))).list();
    }

    @Override
    public List<QuartzJobModule> loadAll() {
        // Same query as the base loadAll, plus the distinct-root transformer.
        Criteria criteria = sessionFactory.getCurrentSession().createCriteria(persistentClass).setResultTransformer(
                        Criteria.DISTINCT_ROOT_ENTITY);
        return criteria.list();
    }

    public List<QuartzJobModule> findByTenantAndJobName(String tenant, String jobname) {
        // The job name is compared with the title property, the same value JobDetailTool puts into
        // Quartz job keys.
        return getSessionFactory().getCurrentSession().createCriteria(QuartzJobModule.class).add(Restrictions.and(
                Restrictions.eq("title", jobname), Restrictions.eq("tenant", tenant))).list();
    }

}
