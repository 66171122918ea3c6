/*
 * Builds a form for editing one QuartzJobModule: master, title, process type and license rows, a
 * GenericSchedulerEditor for the chosen configuration's fields, and a JTable backed by a
 * PropertyTableModel. The constructor lays out lazily created widgets, stores the job with setJob,
 * then refresh copies the job's title, job class, tenant master and license token into them and
 * fills the editor and table. Picking a process type rewrites the job's class and parameters at
 * once, and a title edit reaches the listener on focus loss. Everything else is written back only
 * by saveChanges.
 */
package de.zalronix.scheduler.client.panel;

import de.zalronix.contex.execution.ExecutionContextHolder;
import de.zalronix.contex.execution.ctx.Tenant;
import de.zalronix.license.client.LicenseHolder;
import de.zalronix.main.ExceptionHandler;
import de.zalronix.scheduler.api.job.QuartzJobModule;
import de.zalronix.scheduler.client.masterprovider.ContexMasterAdapter;
import de.zalronix.scheduler.client.util.AnnotationConfiguration;
import de.zalronix.scheduler.client.util.ScheduleJobManager;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *         This panel renders a complete data panel for @QuartzJobModule
 *         including a combobox to choose the master, another combobox to choose
 *         the License token, all parameters that are configured for the selected
 *         job class inside the @GenericSchedulerEditor and a table with the
 *         remaining job parameters.
 *         In addition to that there is also a field with name title and a combobox
 *         with all registered annotation configurations @see {@link ScheduleJobManager} and
 *         @see {@link AnnotationConfiguration}
 */
public class ModuleParameterPanel extends JPanel {
    private static final long serialVersionUID = 1L;
    private final static Logger logger = LoggerFactory.getLogger(ModuleParameterPanel.class);
    private JLabel lblMaster;
    private JLabel lblTitle;
    private JLabel lblProcessType;
    private JLabel lblLicenseToken;
    private JComboBox cbMaster;
    private JTextField txTitle;
    private JComboBox cbProcess;
    private JComboBox cbLicenseToken;
    private JScrollPane scrollPane;
    private JTable table;
    /**
     * Created by getTable. The constructor builds it while adding the scroll pane, and refresh and
     * saveChanges use it directly.
     */
    private PropertyTableModel ptm = null;
    /**
     * Read and changed by the title and process listeners, which do nothing while it is null.
     */
    private QuartzJobModule currentJob = null;
    private final GenericSchedulerEditor editor;
    /**
     * Receives the "jobTitle" change events fired when the title field loses focus.
     */
    private final PropertyChangeListener listener;

    public ModuleParameterPanel(QuartzJobModule job, PropertyChangeListener listener) {
        this.listener = listener;
        editor = new GenericSchedulerEditor();
        final GridBagLayout gridBagLayout = new GridBagLayout();
        // Nine rows are declared, and only the last takes any weight, so it absorbs all spare
        // height and keeps the filled rows packed at the top.
        gridBagLayout.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 1.0};
        gridBagLayout.rowHeights = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 1};
        setLayout(gridBagLayout);

        GridBagConstraints gbc_lblMaster = new GridBagConstraints();
        gbc_lblMaster.anchor = GridBagConstraints.WEST;
        gbc_lblMaster.insets = new Insets(5, 15, 5, 5);
        gbc_lblMaster.gridx = 0;
        gbc_lblMaster.gridy = 0;
        gbc_lblMaster.weightx = 0;
        add(getLblMaster(), gbc_lblMaster);

        GridBagConstraints gbc_cbMaster = new GridBagConstraints();
        gbc_cbMaster.insets = new Insets(5, 5, 5, 7);
        gbc_cbMaster.anchor = GridBagConstraints.WEST;
        gbc_cbMaster.fill = GridBagConstraints.HORIZONTAL;
        gbc_cbMaster.gridx = 1;
        gbc_cbMaster.gridy = 0;
        gbc_cbMaster.weighty = 0;
        gbc_cbMaster.weightx = 1;
        add(getCbMaster(), gbc_cbMaster);

        GridBagConstraints gbc_lblTitle = new GridBagConstraints();
        gbc_lblTitle.anchor = GridBagConstraints.WEST;
        gbc_lblTitle.insets = new Insets(5, 15, 5, 5);
        gbc_lblTitle.gridx = 0;
        gbc_lblTitle.gridy = 1;
        gbc_lblTitle.weightx = 0;
        add(getLblTitle(), gbc_lblTitle);

        GridBagConstraints gbc_txTitle = new GridBagConstraints();
        gbc_txTitle.fill = GridBagConstraints.HORIZONTAL;
        gbc_txTitle.insets = new Insets(5, 5, 5, 7);
        gbc_txTitle.anchor = GridBagConstraints.WEST;
        gbc_txTitle.fill = GridBagConstraints.HORIZONTAL;
        gbc_txTitle.gridx = 1;
        gbc_txTitle.gridy = 1;
        gbc_txTitle.weightx = 0;
        add(getTxTitle(), gbc_txTitle);

        GridBagConstraints gbc_lblProcessType = new GridBagConstraints();
        gbc_lblProcessType.anchor = GridBagConstraints.WEST;
        gbc_lblProcessType.insets = new Insets(5, 15, 5, 5);
        gbc_lblProcessType.gridx = 0;
        gbc_lblProcessType.gridy = 2;
        gbc_lblProcessType.weighty = 0;
        add(getLblProcessType(), gbc_lblProcessType);

        GridBagConstraints gbc_cbProcess = new GridBagConstraints();
        gbc_cbProcess.insets = new Insets(5, 5, 5, 7);
        gbc_cbProcess.anchor = GridBagConstraints.WEST;
        gbc_cbProcess.fill = GridBagConstraints.HORIZONTAL;
        gbc_cbProcess.gridx = 1;
        gbc_cbProcess.gridy = 2;
        gbc_cbProcess.weighty = 0;
        gbc_cbProcess.weightx = 1;
        add(getCbProcess(), gbc_cbProcess);


        GridBagConstraints gbc_lblLicenseToken = new GridBagConstraints();
        gbc_lblLicenseToken.anchor = GridBagConstraints.WEST;
        gbc_lblLicenseToken.insets = new Insets(5, 15, 5, 5);
        gbc_lblLicenseToken.gridx = 0;
        // Row 3 holds no component and has zero height, so the license row follows the process row
        // directly.
        gbc_lblLicenseToken.gridy = 4;
        gbc_lblLicenseToken.weighty = 0;
        add(getLblLicenseToken(), gbc_lblLicenseToken);

        GridBagConstraints gbc_cbLicenseToken = new GridBagConstraints();
        gbc_cbLicenseToken.insets = new Insets(5, 5, 5, 7);
        gbc_cbLicenseToken.anchor = GridBagConstraints.WEST;
        gbc_cbLicenseToken.fill = GridBagConstraints.HORIZONTAL;
        gbc_cbLicenseToken.gridx = 1;
        gbc_cbLicenseToken.gridy = 4;
        gbc_cbLicenseToken.weighty = 0;
        add(getCbLicenseToken(), gbc_cbLicenseToken);


        GridBagConstraints gbc_scrollPane = new GridBagConstraints();
        gbc_scrollPane.gridwidth = 2;
        gbc_scrollPane.insets = new Insets(5, 5, 5, 5);
        gbc_scrollPane.fill = GridBagConstraints.HORIZONTAL;
        gbc_scrollPane.gridx = 0;
        gbc_scrollPane.gridy = 5;
        // The editor spans both columns and stretches only horizontally, so its height stays at
        // its preferred size.
        add(editor, gbc_scrollPane);


        // Adding to a GridBagLayout copies the constraints, so reusing this object for the table
        // row leaves the editor row as it was.
        gbc_scrollPane.gridwidth = 2;
        gbc_scrollPane.insets = new Insets(5, 8, 5, 8);
        gbc_scrollPane.fill = GridBagConstraints.BOTH;
        gbc_scrollPane.gridx = 0;
        gbc_scrollPane.gridy = 6;
        // With zero weight the table keeps the scroll pane's preferred 200 pixel height, and the
        // weighted last row takes the rest.
        gbc_scrollPane.weighty = 0;
        add(getScrollPane(), gbc_scrollPane);


        // The job must be set first, because refresh reads currentJob and loads the editor from
        // it.
        setJob(job);
        refresh();
    }

    private Component getCbMaster() {
        if (cbMaster == null) {
            // The combo box is editable, so a master name missing from the list can still be
            // typed. Selecting null leaves it blank until refresh picks the job's master.
            cbMaster = new JComboBox(createCbMasterModel());
            cbMaster.setEditable(true);
            cbMaster.setSelectedItem(null);
        }
        return cbMaster;
    }

    /**
     * Collects the display names of all masters from SchedulePanel.masterProvider. With no
     * provider, or if loading fails, the model is empty and the failure is only logged, so the
     * user sees an empty list.
     */
    private DefaultComboBoxModel createCbMasterModel() {
        List<String> masterList = new ArrayList<String>();
        if (SchedulePanel.masterProvider != null) {
            try {
                List<ContexMasterAdapter> mastersAdapterList = SchedulePanel.masterProvider.getMasterList();
                for (ContexMasterAdapter contexMasterAdapter : mastersAdapterList) {
                    masterList.add(contexMasterAdapter.getName());
                }
            } catch (Exception e) {
                logger.warn("Error loading master list!", e);
            }
        }
        return new DefaultComboBoxModel(masterList.toArray());
    }

    private Component getLblMaster() {
        if (lblMaster == null) {
            lblMaster = new JLabel("Master");
        }
        return lblMaster;
    }

    private Component getLblLicenseToken() {
        if (lblLicenseToken == null) {
            lblLicenseToken = new JLabel("License");
        }
        return lblLicenseToken;
    }

    private Component getCbLicenseToken() {
        if (cbLicenseToken == null) {
            // Offers the tokens LicenseHolder reports when the combo is first built. The job's own
            // token is selected later in refresh.
            cbLicenseToken = new JComboBox(LicenseHolder.getInstance().getAvailableTokens().toArray());
        }
        return cbLicenseToken;
    }

    private JLabel getLblTitle() {
        if (lblTitle == null) {
            lblTitle = new JLabel("Title");
        }
        return lblTitle;
    }

    private JLabel getLblProcessType() {
        if (lblProcessType == null) {
            lblProcessType = new JLabel("Process Type");
        }
        return lblProcessType;
    }

    private JTextField getTxTitle() {
        if (txTitle == null) {
            txTitle = new JTextField();
            // Pushes a title change into the job as soon as the field loses focus. An unchanged
            // text returns early, so no event is fired, and otherwise the job is updated before
            // listener gets a "jobTitle" event carrying old and new values.
            txTitle.addFocusListener(new FocusAdapter() {
                @Override
                public void focusLost(FocusEvent e) {
                    if (currentJob != null) {
                        String oldTitle = currentJob.getTitle();
                        String newTitle = txTitle.getText();
                        if (newTitle.equals(oldTitle))
                            return;
                        currentJob.setTitle(newTitle);
                        listener.propertyChange(new PropertyChangeEvent(currentJob, "jobTitle", oldTitle, newTitle));
                    }
                }
            });
        }
        return txTitle;
    }

    private JComboBox getCbProcess() {
        if (cbProcess == null) {
            // Each registered AnnotationConfiguration becomes one entry, and editable mode also
            // lets the user type free text.
            List<AnnotationConfiguration> registeredConfigurations = ScheduleJobManager.getRegisteredConfigurations();
            cbProcess = new JComboBox(registeredConfigurations.toArray());
            cbProcess.setEditable(true);
            cbProcess.addItemListener(new ItemListener() {
                @Override
                public void itemStateChanged(ItemEvent e) {
                    // Only SELECTED events are handled, and typed text arrives as a String rather
                    // than an AnnotationConfiguration, so it changes nothing here.
                    if (e.getStateChange() == ItemEvent.SELECTED) {
                        Object item = e.getItem();
                        if (item instanceof AnnotationConfiguration) {
                            AnnotationConfiguration conf = (AnnotationConfiguration) item;
                            if (currentJob != null) {
                                String jobClass = currentJob.getJobClass();
                                // Reselecting the configuration the job already uses keeps its
                                // parameters. refresh relies on this when it selects the job's own
                                // configuration and then loads the editor itself.
                                if (jobClass != null && jobClass.equals(conf.getJobClass())) {
                                    return;
                                }

                                try {
                                    // Switching type discards all parameters of the previous job
                                    // class before the editor is rebuilt from the new
                                    // configuration. Reflection errors while building it are shown
                                    // in a dialog over the enclosing window.
                                    currentJob.setJobClass(conf.getJobClass());
                                    currentJob.getParameters().clear();
                                    editor.setData(conf, currentJob);
                                } catch (IllegalArgumentException e1) {
                                    ExceptionHandler.displayException(SwingUtilities.getWindowAncestor(ModuleParameterPanel.this), e1);
                                } catch (InstantiationException e1) {
                                    ExceptionHandler.displayException(SwingUtilities.getWindowAncestor(ModuleParameterPanel.this), e1);
                                } catch (IllegalAccessException e1) {
                                    ExceptionHandler.displayException(SwingUtilities.getWindowAncestor(ModuleParameterPanel.this), e1);
                                } catch (ClassNotFoundException e1) {
                                    ExceptionHandler.displayException(SwingUtilities.getWindowAncestor(ModuleParameterPanel.this), e1);
                                } catch (InvocationTargetException e1) {
                                    ExceptionHandler.displayException(SwingUtilities.getWindowAncestor(ModuleParameterPanel.this), e1);
                                }
                            }
                        }
                    }

                }
            });
        }
        return cbProcess;
    }

    private JScrollPane getScrollPane() {
        if (scrollPane == null) {
            scrollPane = new JScrollPane();
            // The fixed preferred size gives the table 200 pixels of height in the layout.
            scrollPane.setPreferredSize(new Dimension(100, 200));
            scrollPane.setViewportView(getTable());
        }
        return scrollPane;
    }

    private JTable getTable() {
        if (table == null) {
            table = new JTable();
            ptm = new PropertyTableModel();
            table.setModel(ptm);
        }
        return table;
    }


    /**
     * Writes the whole form back into currentJob. Parameters are cleared first, then
     * editor.transfer runs, and the table model's rows are saved into the same parameter map last.
     * A transfer error is shown, and the remaining fields are still saved.
     */
    public void saveChanges() {
        currentJob.getParameters().clear();
        try {
            editor.transfer();
        } catch (IllegalArgumentException e) {
            ExceptionHandler.displayException(SwingUtilities.getWindowAncestor(ModuleParameterPanel.this), e);
        } catch (IllegalAccessException e) {
            ExceptionHandler.displayException(SwingUtilities.getWindowAncestor(ModuleParameterPanel.this), e);
        } catch (InvocationTargetException e) {
            ExceptionHandler.displayException(SwingUtilities.getWindowAncestor(ModuleParameterPanel.this), e);
        }
        currentJob.setTitle(txTitle.getText());
        Object sel = getCbProcess().getSelectedItem();
        if (sel != null) {
            // A typed process name is not an AnnotationConfiguration, so in that case the job
            // keeps its current class.
            if (sel instanceof AnnotationConfiguration) {
                currentJob.setJobClass(((AnnotationConfiguration) sel).getJobClass());
            }
        }

        // The tenant identifier is built from a unit and the chosen master. The unit defaults to
        // Tenant.DEFAULT_UNIT and is replaced by the unit of the current execution context's
        // tenant when there is one, and an empty master selection gives an empty string.
        String master, unit = Tenant.DEFAULT_UNIT;
        if (cbMaster.getSelectedItem() != null) {
            master = cbMaster.getSelectedItem().toString();
        } else {
            master = "";
        }
        Tenant tenant = ExecutionContextHolder.get().getTenant();
        if (tenant != null) {
            unit = tenant.getUnit();
        }

        currentJob.setTenant(new Tenant(unit, master).getIdentifier());
        currentJob.setLicenseToken((String) cbLicenseToken.getSelectedItem());
        ptm.saveChanges(currentJob.getParameters());

    }

    /**
     * Points both this panel and its editor at the job, but it does not reload the widgets; only
     * refresh copies job values into them.
     */
    public void setJob(QuartzJobModule job) {
        this.currentJob = job;
        editor.setJob(job);
    }

    /**
     * Fills every widget from currentJob. It uses cbMaster, cbLicenseToken and ptm directly, so
     * the constructor's layout calls must already have created them.
     */
    private void refresh() {
        getTxTitle().setText(currentJob.getTitle());

        // Finds the configuration registered for the job's class. When one is found, it is
        // selected and the editor is loaded explicitly, because the selection listener returns
        // early when the class already matches.
        AnnotationConfiguration config = ScheduleJobManager.getAnnotationConfigurationForJobClassName(currentJob.getJobClass());
        if (config != null) {
            getCbProcess().setSelectedItem(config);
            try {
                editor.setData(config, currentJob);
            } catch (IllegalArgumentException e) {
                ExceptionHandler.displayException(SwingUtilities.getWindowAncestor(ModuleParameterPanel.this), e);
            } catch (InstantiationException e) {
                ExceptionHandler.displayException(SwingUtilities.getWindowAncestor(ModuleParameterPanel.this), e);
            } catch (IllegalAccessException e) {
                ExceptionHandler.displayException(SwingUtilities.getWindowAncestor(ModuleParameterPanel.this), e);
            } catch (ClassNotFoundException e) {
                ExceptionHandler.displayException(SwingUtilities.getWindowAncestor(ModuleParameterPanel.this), e);
            } catch (InvocationTargetException e) {
                ExceptionHandler.displayException(SwingUtilities.getWindowAncestor(ModuleParameterPanel.this), e);
            }
        } else {
            // DefaultComboBoxModel already preselects its first entry, and item events fire only
            // on a real change. Clearing the selection first makes selecting index 0 fire the
            // listener, which gives the job that configuration's class, clears its parameters and
            // builds the editor.
            getCbProcess().setSelectedItem(null);
            if (getCbProcess().getModel().getSize() > 0) {
                //select first element
                getCbProcess().setSelectedIndex(0);
            }
        }

        String tenantIdentifier = currentJob.getTenant();
        // Only a non-empty tenant identifier is parsed, and its master part selects the master
        // entry. Otherwise the master box stays blank.
        if (!StringUtils.isEmpty(tenantIdentifier)) {
            Tenant tenant = new Tenant(tenantIdentifier);
            cbMaster.setSelectedItem(tenant.getMaster());
        }
        cbLicenseToken.setSelectedItem(currentJob.getLicenseToken());
        // The table shows the parameters the editor hands back from getCleanedParams after
        // loading, and saveChanges writes its rows back into the job.
        ptm.replace(editor.getCleanedParams());
    }

}
