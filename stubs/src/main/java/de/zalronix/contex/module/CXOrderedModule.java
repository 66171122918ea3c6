package de.zalronix.contex.module;

/**
 * Stand-in for the host platform's start order of plug-ins.
 */
public interface CXOrderedModule {

	int order();
}
