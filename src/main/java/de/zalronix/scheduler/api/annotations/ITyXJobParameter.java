package de.zalronix.scheduler.api.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Defines a parameter of a configurable schedule job.
 * 
 * <h3>Example of use</h3>
 * 
 * <pre>
 * {@code
 * @ITyXScheduleJob(
 * 	name = "ExamplePageService",
 * 	parameters = {
 * 		@ITyXJobParameter(
 * 			label = "Example string parameter",
 * 			type = ParameterType.String,
 * 			parameterName = "EXAMPLE_PARAMETER",
 *    defaultValue = "Wert des Schl&uuml;ssels")},
 * 	optionalParameters= {})
 * 	public class ExamplePageService {}
 * }
 * </pre>
 * 
 * @see de.zalronix.scheduler.api.annotations.ParameterType
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE })
public @interface ITyXJobParameter {

	/**
	 * Set the label of the parameter.
	 */
	String label();

	/**
	 * Set the type of the parameter.
	 */
	ParameterType type();

	/**
	 * Set the parameter name on which it is linked in the run.
	 */
	String parameterName();

	/**
	 * Set the key property for optional i18n.
	 */
	String bundleKey() default "";

	/**
	 * Set default value of this parameter
	 */
	String defaultValue() default "";
}
