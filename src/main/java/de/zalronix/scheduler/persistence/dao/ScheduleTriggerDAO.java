package de.zalronix.scheduler.persistence.dao;

import de.zalronix.scheduler.api.job.QuartzTriggerModule;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.TypedQuery;

/**
 * DAO for schedule trigger.
 */
@Deprecated
public class ScheduleTriggerDAO
        extends
        de.zalronix.dao.impl.AbstractDAO<QuartzTriggerModule, Long> {

    public ScheduleTriggerDAO() {
    }

    /**
     * @param em EntityManager
     */
    public ScheduleTriggerDAO(EntityManager em) {
        super(em);
    }

    /**
     * Finds trigger with value of parameter with given name.
     * 
     * @param parameterName parameter name
     * @param parameterValue parameter value
     * @return list of triggers with given parameter and value.
     */
    public List<QuartzTriggerModule> findTriggersWithParameterAndValue(String parameterName, String parameterValue)
    {
        // The named query must be declared on QuartzTriggerModule under exactly this name and must
        // bind parameterName and parameterValue.
        TypedQuery<QuartzTriggerModule> query = getEntityManager().createNamedQuery(
                "QuartzTriggerModule.finfdWithParameterAndValue",
                QuartzTriggerModule.class).setParameter("parameterName", parameterName).setParameter("parameterValue", parameterValue);
        // Returns an empty list, never null, when nothing matches.
        return query.getResultList();
    }
}
