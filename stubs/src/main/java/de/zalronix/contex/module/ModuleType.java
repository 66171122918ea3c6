package de.zalronix.contex.module;

/**
 * Stand-in for the host platform's module types.
 */
public enum ModuleType {

	Management, Client
}
