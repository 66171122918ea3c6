/*
 * Envers calls newRevision once per revision, and this records the current thread's Spring
 * Security user name on the revision entity, or "N/A" with a warning when no authentication is
 * set.
 */
package de.zalronix.scheduler.persistence.rev;

import org.hibernate.envers.RevisionListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;

public class SchedulerRevisionListener implements RevisionListener {
    private static final Logger LOGGER = LoggerFactory.getLogger(SchedulerRevisionListener.class);

    @Override
    public void newRevision(Object revisionEntity) {
        // The cast throws ClassCastException unless Envers is configured with
        // SchedulerRevisionEntity as its revision entity.
        SchedulerRevisionEntity revEntity = (SchedulerRevisionEntity) revisionEntity;

        SecurityContext context = SecurityContextHolder.getContext();
        Authentication authentication = context.getAuthentication();

        if (null == authentication) {
            LOGGER.warn("Authentication object not found in SecurityContext!");
            revEntity.setUsername("N/A");
        } else {
            String name = authentication.getName();
            revEntity.setUsername(name);
        }
    }
}
