/*
 * Read-only view of an entry with an id, a name and login credentials.
 */
package de.zalronix.scheduler.client.masterprovider;

public interface ContexMasterAdapter {

    public Long getId();

    public String getName();

    public String getUsername();

    public String getPassword();
}
