package de.zalronix.contex.module.manager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the host platform's module manager: holds the common beans the host registers.
 */
public class CXModuleManagerFactory {

	private static final CXModuleManagerFactory INSTANCE = new CXModuleManagerFactory();
	private final ModuleManager managementModuleManager = new ModuleManager();

	public static CXModuleManagerFactory getInstance() {
		return INSTANCE;
	}

	public ModuleManager getManagementModuleManager() {
		return managementModuleManager;
	}

	public static class ModuleManager {
		private final Map<Class<?>, Object> commonBeans = new ConcurrentHashMap<Class<?>, Object>();

		public Object getCommonBean(Class<?> type) {
			return commonBeans.get(type);
		}

		/** The host's side: registers a common bean under its type. */
		public <T> void setCommonBean(Class<T> type, T bean) {
			commonBeans.put(type, bean);
		}
	}
}
