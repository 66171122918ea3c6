/*
 * Lets editors treat every input widget the same way: a string value plus the Swing component that
 * shows it.
 */
package de.zalronix.scheduler.client.guiwrapper;

import java.awt.Component;

public interface ISchedulerComponent {

    public abstract void setValue(String value);

    public abstract String getValue();

    public  abstract Component getComponent();
}
