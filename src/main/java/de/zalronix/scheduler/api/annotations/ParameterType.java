/*
 * Value kinds a job parameter can declare through its type attribute.
 */
package de.zalronix.scheduler.api.annotations;

public enum ParameterType {

	Time, String, Password, Long, Double, Char, Collection, Bit, File, Directory
}
