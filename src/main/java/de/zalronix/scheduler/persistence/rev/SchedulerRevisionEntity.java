package de.zalronix.scheduler.persistence.rev;

import javax.persistence.Entity;
import javax.persistence.Table;

import org.hibernate.envers.DefaultRevisionEntity;
import org.hibernate.envers.RevisionEntity;

/**
 * Envers revision of the scheduler tables, with the name of the user who made the change. The name
 * is set by SchedulerRevisionListener.
 */
@Entity
@Table(name = "cxsch_revinfo")
@RevisionEntity(SchedulerRevisionListener.class)
public class SchedulerRevisionEntity extends DefaultRevisionEntity {

    private static final long serialVersionUID = 1L;

    private String username;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
