package de.zalronix.contex.module;

import de.zalronix.contex.module.manager.ServiceRegistry;

import org.springframework.context.ApplicationContext;

/**
 * Stand-in for the host platform's client plug-in type.
 */
public interface CXClientModule {

	String getModuleName();

	ModuleType getModuleType();

	void initialize(ApplicationContext commonConfiguration, ServiceRegistry registry);

	boolean start();

	Object getService(String name);

	<T> T getService(Class<T> clazz);

	<T> T getService(String name, Class<T> clazz);
}
