package de.zalronix.contex.module;

import java.util.Properties;

/**
 * Stand-in for the host platform's plug-in type that owns database tables.
 */
public interface CXPersistentModule {

	boolean performUpdate(ModuleType moduleType);

	void updateDatabase(Properties connectionProperties, boolean update, boolean drop);
}
