/*
 * Renders list entries with the default renderer and wraps a JobWrapper's text in bold HTML while
 * its job is marked running.
 */
package de.zalronix.scheduler.client.panel;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * List cell renderer displaying job name in bold if job is running.
 */
public class SchedulerListCellRenderer extends DefaultListCellRenderer {
	
	private static final long serialVersionUID = 1L;
	
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
    	if (!(value instanceof JobWrapper)) {
    		return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
    	}
    	
    	// The super call sets colours, font and border for selection and focus; only the text is
    	// replaced after it.
    	super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
    	JobWrapper jobWrapper = (JobWrapper) value;
    	
    	// A wrapper with a null job keeps the default text set by the super call.
    	if (jobWrapper.getJob() != null) {
    		String text = value.toString();
    		if (jobWrapper.isRunning()) {
    			text = "<html><b>" + text + "</b></html>";
	        }
	        setText(text);
    	}
    	return this;
    }
}
