package de.zalronix.contex.module.transfer;

import java.io.Serializable;

/**
 * Stand-in for the host platform's transfer data: a module's configuration as text.
 */
public class CXModuleData implements Serializable {

	private static final long serialVersionUID = 1L;
	private final String moduleData;

	public CXModuleData(Class<?> module, String moduleData) {
		this.moduleData = moduleData;
	}

	public String getModuleData() {
		return moduleData;
	}
}
