/*
 * Builds an editor for each of a job's parameter descriptions. It picks a wrapper class by the
 * parameter's type, fills it from the stored value or the default, and lays out label and widget
 * rows in two panes: required parameters open, optional ones collapsed. setData must run first,
 * because it sets the job and configuration and builds the rows. transfer later copies non-empty
 * widget values back into the job, and cleanedParams keeps the job parameters that no widget took
 * over.
 */
package de.zalronix.scheduler.client.panel;

import de.zalronix.scheduler.api.annotations.ITyXJobParameter;
import de.zalronix.scheduler.api.job.QuartzJobModule;
import de.zalronix.scheduler.client.guiwrapper.CheckBoxWrapper;
import de.zalronix.scheduler.client.guiwrapper.ISchedulerComponent;
import de.zalronix.scheduler.client.util.AnnotationConfiguration;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jdesktop.swingx.JXTaskPane;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GenericSchedulerEditor extends JPanel {

    private static final long serialVersionUID = 1L;

    private static final Logger logger = LoggerFactory.getLogger(GenericSchedulerEditor.class);


    private AnnotationConfiguration conf;

    private QuartzJobModule job;

    /**
     * Links each parameter description to its widget. It is filled while rows are built and read
     * by transfer.
     */
    private final HashMap<ITyXJobParameter, ISchedulerComponent> mapParameter2Component;
    private final JXTaskPane taskPaneOptParams = new JXTaskPane();
    private final JXTaskPane taskPaneParams = new JXTaskPane();
    private GridBagConstraints conParamsPane;
    private GridBagConstraints conTaskPane;

    /**
     * A copy of the job's parameters, minus those whose widget accepted a value.
     */
    private final HashMap<String, String> cleanedParams;


    /**
     * Create the panel.
     */
    public GenericSchedulerEditor() {
        taskPaneOptParams.setTitle("Optional Parameters");
        taskPaneParams.setTitle("Parameters");
        mapParameter2Component = new HashMap<ITyXJobParameter, ISchedulerComponent>();
        cleanedParams = new HashMap<String, String>();
        createConstraints();

        setLayout(new GridBagLayout());

    }

    /**
     * The required pane sits in row 0 and the optional pane in row 1 with a larger top inset. Both
     * take the full width (weightx 1) but no extra height (weighty 0).
     */
    private void createConstraints() {
        conParamsPane = new GridBagConstraints();
        conTaskPane = new GridBagConstraints();

        conParamsPane.anchor = GridBagConstraints.NORTHWEST;
        conParamsPane.gridx = 0;
        conParamsPane.gridy = 0;
        conParamsPane.insets = new Insets(5, 5, 5, 5);
        conParamsPane.weightx = 1;
        conParamsPane.weighty = 0;
        conParamsPane.fill = GridBagConstraints.BOTH;

        conTaskPane.anchor = GridBagConstraints.NORTHWEST;
        conTaskPane.gridx = 0;
        conTaskPane.gridy = 1;
        conTaskPane.insets = new Insets(13, 5, 5, 5);
        conTaskPane.weightx = 1;
        conTaskPane.weighty = 0;
        conTaskPane.fill = GridBagConstraints.BOTH;

    }

    private void init() throws InstantiationException, IllegalAccessException, ClassNotFoundException, IllegalArgumentException, InvocationTargetException {

        // Rebuilt from the job's current map on each call, so the removals below reflect only this
        // build.
        cleanedParams.clear();
        cleanedParams.putAll(job.getParameters());

        // Old rows are dropped before new ones are added, because init runs again on every
        // setData.
        taskPaneParams.removeAll();
        taskPaneParams.add(createParameterPanel(conf.getParameters()));
        taskPaneParams.setCollapsed(false);

        taskPaneOptParams.removeAll();
        taskPaneOptParams.add(createParameterPanel(conf.getOptionalParameters()));
        taskPaneOptParams.setCollapsed(true);

        removeAll();
        add(taskPaneParams, conParamsPane);
        add(taskPaneOptParams, conTaskPane);
        // Size hints use the current width. getParent must already be a JComponent, so the editor
        // has to be inside a container before setData.
        setSize(new Dimension(getWidth(), 30));
        setMinimumSize(new Dimension(getWidth(), 30));
        setMaximumSize(new Dimension(getWidth(), 70));
        ((JComponent) getParent()).validate();
    }

    private JPanel createParameterPanel(ITyXJobParameter[] parameters) throws InstantiationException, IllegalAccessException, InvocationTargetException {
        JPanel panel = new JPanel();
        // A null array yields an empty panel with its default layout.
        if (parameters == null) return panel;
        panel.setLayout(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();
        for (int i = 0; i < parameters.length; i++) {
            String label = parameters[i].label();
            String defaultValue = parameters[i].defaultValue();
            String key = parameters[i].bundleKey();
            constraints.gridx = 0;
            constraints.gridy = i;
            constraints.anchor = GridBagConstraints.WEST;
            constraints.insets = new Insets(5, 5, 5, 5);
            constraints.fill = GridBagConstraints.HORIZONTAL;
            constraints.weightx = 0;

            JLabel lb = new JLabel(label);
            lb.setVerticalTextPosition(JLabel.BOTTOM);

            // The tooltip comes from the parameter bundle under the bundle key. A missing bundle
            // or key only logs a warning and leaves the label without a tooltip.
            if (key != null && !key.isEmpty()) {
                try {
                    ResourceBundle bundle = ResourceBundle.getBundle("de/zalronix/scheduler/client/bundles/parameter");

                    if (bundle != null) {
                        String toolTip = bundle.getString(key);
                        lb.setToolTipText(toolTip);
                    }
                } catch (MissingResourceException e) {
                    logger.warn("No Resource found!", e);
                }
            }

            panel.add(lb, constraints);


            constraints.gridx = 1;
            constraints.gridy = i;
            constraints.weightx = 1;
            constraints.anchor = GridBagConstraints.NORTHWEST;
            ISchedulerComponent component = createComponentInstance(parameters[i], defaultValue);
            // Checkboxes keep their natural size instead of stretching. The shared fill is reset
            // at the start of the next row.
            if (component instanceof CheckBoxWrapper) {
                constraints.fill = GridBagConstraints.NONE;
            }
            panel.add(component.getComponent(), constraints);
            // Registers the widget again even if setting its value failed, so transfer still reads
            // it.
            mapParameter2Component.put(parameters[i], component);
        }
        return panel;
    }

    private ISchedulerComponent createComponentInstance(ITyXJobParameter parameter, String defaultValue) throws InstantiationException, IllegalAccessException, InvocationTargetException {

        // The wrapper is created by reflection, so each wrapper class needs an accessible
        // no-argument constructor.
        Class<? extends ISchedulerComponent> swingClass = ParameterTypeSwingProvider.getSwingClass(parameter.type());
        ISchedulerComponent newInstance = swingClass.newInstance();
        String value = job.getParameters().get(parameter.parameterName());

        // A stored non-empty value wins over the default. For example, stored "5" with default "1"
        // shows 5, while a stored empty string shows 1.
        if (value != null && !value.isEmpty()) {
            defaultValue = value;
        }


        try {
            newInstance.setValue(defaultValue);
            mapParameter2Component.put(parameter, newInstance);
            cleanedParams.remove(parameter.parameterName());
        } catch (Exception e) {
            logger.warn("Cannot set value '{}' for parameter '{}' of type '{}'", defaultValue, parameter.parameterName(), parameter.type());
        }
        return newInstance;
    }

    /**
     * Writes each widget's value into the job under its parameter name. Empty values are skipped,
     * so they never clear an existing entry.
     */
    public void transfer() throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {
        Set<ITyXJobParameter> keySet = mapParameter2Component.keySet();

        for (Iterator<ITyXJobParameter> iterator = keySet.iterator(); iterator.hasNext(); ) {
            ITyXJobParameter iTyXJobParameter = iterator.next();
            ISchedulerComponent component = mapParameter2Component.get(iTyXJobParameter);
            String value = component.getValue();


            if (value != null && !value.isEmpty()) {
                job.getParameters().put(iTyXJobParameter.parameterName(), value);
            }
        }

    }

    public void setData(AnnotationConfiguration conf, QuartzJobModule job) throws InstantiationException, IllegalAccessException, ClassNotFoundException, IllegalArgumentException, InvocationTargetException {
        // Clearing first drops the previous job's widgets before init builds new ones.
        mapParameter2Component.clear();
        this.job = job;
        this.conf = conf;
        init();
    }


    /**
     * Only replaces the target job, without rebuilding widgets, so transfer then writes the
     * current widget values into this job.
     */
    public void setJob(QuartzJobModule job) {
        this.job = job;
    }

    public HashMap<String, String> getCleanedParams() {
        return cleanedParams;
    }
}
