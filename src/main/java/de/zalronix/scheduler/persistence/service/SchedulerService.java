/*
 * Reads and writes QuartzJobModule entities, opening a fresh entity manager for every call.
 * listAll queries through a SchedulerDAO wrapped around that manager. persist, update and delete
 * each wrap one EntityManager operation in an anonymous Command and hand it to
 * PersistenceManager.commitAndClose together with the manager. No manager is shared between calls,
 * so an entity obtained in one call is not managed by the manager of the next.
 */
package de.zalronix.scheduler.persistence.service;

import de.zalronix.dao.util.Command;
import de.zalronix.dao.util.PersistenceManager;
import de.zalronix.scheduler.api.job.QuartzJobModule;
import de.zalronix.scheduler.persistence.dao.SchedulerDAO;

import java.util.List;

import javax.persistence.EntityManager;

import org.apache.log4j.Logger;

@Deprecated
public class SchedulerService {
    private static final Logger logger = Logger.getLogger(SchedulerService.class);

    public List<QuartzJobModule> listAll() {

        logger.debug("SchedulerService.listAll()");
        EntityManager em = getEntityManager();
        SchedulerDAO dao = new SchedulerDAO(em);
        try {
            return dao.findAll();
        } finally {
            // Runs even when findAll throws, so the DAO is closed on every path out of the method.
            dao.close();
        }
    }

    public void persist(final QuartzJobModule entity) {

        logger.debug("SchedulerService.persist()");
        PersistenceManager.commitAndClose(getEntityManager(),
                new Command<Void>() {
                    @Override
                    public Void execute(EntityManager em) {
                        em.persist(entity);
                        return null;
                    }
                });
    }

    public QuartzJobModule update(final QuartzJobModule entity) {

        logger.debug("SchedulerService.update()");
        return PersistenceManager.commitAndClose(getEntityManager(),
                new Command<QuartzJobModule>() {
                    @Override
                    public QuartzJobModule execute(EntityManager em) {
                        // merge returns a managed copy and leaves the argument as it was, so
                        // callers must keep using the returned instance rather than the one they
                        // passed in.
                        return em.merge(entity);
                    }
                });
    }

    public void delete(final QuartzJobModule entity) {

        logger.debug("SchedulerService.delete()");
        PersistenceManager.commitAndClose(getEntityManager(),
                new Command<Void>() {
                    @Override
                    public Void execute(EntityManager em) {
                        // remove accepts only an instance managed by this entity manager, so the
                        // merged instance is removed rather than the (detached) argument.
                        em.remove(em.merge(entity));
                        return null;
                    }
                });
    }

    // A new entity manager of the host's persistence unit for each call.
    private EntityManager getEntityManager() {
        return PersistenceManager.createEntityManager();
    }
}
