package de.zalronix.contex.module.manager;

/**
 * Stand-in for the host platform's service registry, handed to client plug-ins.
 */
public interface ServiceRegistry {
}
