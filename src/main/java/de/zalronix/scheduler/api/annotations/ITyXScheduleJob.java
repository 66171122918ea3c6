package de.zalronix.scheduler.api.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Defines a schedule job with its name and parameters.
 * <p>
 * There are two types of parameters: <code><i>mandatory</i></code> and <code><i>optional</i></code> parameters.
 * </p>
 * 
 * @see ITyXJobParameter
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE })
public @interface ITyXScheduleJob {

	/**
	 * Set the name of this job.
	 */
	String name();

	/**
	 * List of parameters
	 */
	ITyXJobParameter[] parameters() default {};

	/**
	 * List of optional parameters
	 */
	ITyXJobParameter[] optionalParameters() default {};

}
