/*
 * Supplies a list of ContexMasterAdapter entries, and callers must handle any exception thrown
 * while fetching them.
 */
package de.zalronix.scheduler.client.masterprovider;

import java.util.List;

public interface MasterProvider {


    public abstract List<ContexMasterAdapter> getMasterList() throws Exception;
}
