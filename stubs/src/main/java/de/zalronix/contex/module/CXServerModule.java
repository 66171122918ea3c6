package de.zalronix.contex.module;

import org.springframework.context.ApplicationContext;

/**
 * Stand-in for the host platform's server plug-in type.
 */
public interface CXServerModule {

	String getModuleName();

	ModuleType getModuleType();

	void initialize(ApplicationContext parent) throws CXModuleException;

	boolean start();
}
