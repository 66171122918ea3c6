package de.zalronix.contex.module.transfer;

import de.zalronix.contex.module.transfer.exception.TransferException;

/**
 * Stand-in for the host platform's plug-in type whose configuration moves between tenants.
 */
public interface CXTransferableModule {

	CXModuleData exportConfiguration(String identifier, TransferContext context) throws TransferException;

	void importConfiguration(String identifier, CXModuleData data, TransferContext context) throws TransferException;

	void deleteConfiguration(String identifier, TransferContext context) throws TransferException;
}
