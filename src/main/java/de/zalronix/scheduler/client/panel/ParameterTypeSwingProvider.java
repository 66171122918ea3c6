/*
 * Maps each ParameterType to the wrapper class that edits it, so a caller can create the matching
 * input widget for a job parameter. Unmatched types fall back to a plain text field.
 */
package de.zalronix.scheduler.client.panel;

import de.zalronix.scheduler.api.annotations.ParameterType;
import de.zalronix.scheduler.client.guiwrapper.CheckBoxWrapper;
import de.zalronix.scheduler.client.guiwrapper.ComboBoxWrapper;
import de.zalronix.scheduler.client.guiwrapper.DirectoryWrapper;
import de.zalronix.scheduler.client.guiwrapper.FileWrapper;
import de.zalronix.scheduler.client.guiwrapper.ISchedulerComponent;
import de.zalronix.scheduler.client.guiwrapper.PasswordFieldWrapper;
import de.zalronix.scheduler.client.guiwrapper.SpinnerDoubleWrapper;
import de.zalronix.scheduler.client.guiwrapper.SpinnerLongWrapper;
import de.zalronix.scheduler.client.guiwrapper.TextFieldWrapper;
import de.zalronix.scheduler.client.guiwrapper.TimeSpinnerWrapper;

public class ParameterTypeSwingProvider {

	/**
	 * Each type is compared by identity, first match wins, and String and Char both map to
	 * TextFieldWrapper.
	 */
	public static Class<? extends ISchedulerComponent> getSwingClass(ParameterType type) {
		if (type == ParameterType.Time)
			return TimeSpinnerWrapper.class;
		else if (type == ParameterType.String)
			return TextFieldWrapper.class;
		else if (type == ParameterType.Password)
			return PasswordFieldWrapper.class;
		else if (type == ParameterType.Long)
			return SpinnerLongWrapper.class;
		else if (type == ParameterType.Double)
			return SpinnerDoubleWrapper.class;
		else if (type == ParameterType.Char)
			return TextFieldWrapper.class;
		else if (type == ParameterType.Collection)
			return ComboBoxWrapper.class;
		else if (type == ParameterType.Bit)
			return CheckBoxWrapper.class;
		else if (type == ParameterType.File)
			return FileWrapper.class;
		else if (type == ParameterType.Directory)
			return DirectoryWrapper.class;

			// A type that matches no branch, including a null argument, falls through to the plain
			// text field wrapper.
			return  TextFieldWrapper.class;

	}

}
