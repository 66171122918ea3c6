/*
 * Builds the job management view: it loads every job from the CXScheduler service, wraps each one
 * in a JobWrapper that carries its running state and its own ConfigPanel, and lists the wrappers
 * in a JList on the left of a split pane. Selecting exactly one job shows that job's ConfigPanel
 * on the right, with the shared commit button below it. The constructor loads the jobs, builds the
 * per-tenant title sets, fills the model and then lays out the components, and refreshJobs repeats
 * the loading steps later. The uniqueTenantTitles map is shared state: it is rebuilt from the jobs
 * and then kept current by getUniqueTitle, removeTitle and "jobTitle" property changes.
 */
package de.zalronix.scheduler.client.panel;

import de.zalronix.contex.service.ContexServiceLocator;
import de.zalronix.layout.api.ui.CommitButton;
import de.zalronix.scheduler.api.exception.CXSchedulerException;
import de.zalronix.scheduler.api.job.QuartzJobModule;
import de.zalronix.scheduler.api.service.CXScheduler;
import de.zalronix.scheduler.client.actions.CommitAction;
import de.zalronix.scheduler.client.actions.JobActions;
import de.zalronix.scheduler.client.masterprovider.MasterProvider;
import de.zalronix.scheduler.client.util.ScheduleJobManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.plaf.basic.BasicSplitPaneUI;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Contex UI-Client for displaying Quartz jobs.
 * 
 * @see SchedulerToolBar
 */
public class SchedulePanel extends JPanel implements ListSelectionListener, PropertyChangeListener {
    private static final Logger LOGGER = LoggerFactory.getLogger(SchedulePanel.class);
    private static final long serialVersionUID = 1L;
    private JSplitPane splitPane;
    private JScrollPane scrollPane;
    private JPanel buttonPanel;
    private JList liJobs;
    private JPanel pnLeft;
    private JPanel pnRight;
    private JPanel emptyPanel;
    private SchedulerToolBar toolBar;
    private JButton btnCommit;
    private List<QuartzJobModule> jobs;
    private final List<QuartzJobModule> jobsToDelete;
    private final DefaultListModel model = new DefaultListModel();
    private final Map<String, Set<String>> uniqueTenantTitles;

    /**
     * Static, so every instance shares it, and each constructor overwrites it; the no-argument
     * constructor sets it to null.
     */
    public static MasterProvider masterProvider;

    public SchedulePanel() {
        this(null);
    }

    public SchedulePanel(MasterProvider masterProvider) {
        SchedulePanel.masterProvider = masterProvider;
        ScheduleJobManager.init();
        uniqueTenantTitles = new HashMap<>();
        CXScheduler scheduler = ContexServiceLocator.getInstance().getService(CXScheduler.class);
        jobsToDelete = new ArrayList<>();
        // Jobs must be loaded before initUnitTenantTitles runs, because that method iterates this
        // list.
        jobs = scheduler.listAllJobs();
        // tenant & unique title
        initUnitTenantTitles();
        // add jobs to model
        for (QuartzJobModule job : jobs) {
            model.addElement(createJobWrapper(scheduler, job));
        }
        init();
    }

    public void refreshJobs() {
        // valueChanged returns early while the selection is adjusting, so clearing and refilling
        // the model does not rebuild the right-hand panel for each intermediate change; resetting
        // the flag afterwards delivers one final selection event.
        liJobs.getSelectionModel().setValueIsAdjusting(true);
        // save selected item;
        Object selectedValue = liJobs.getSelectedValue();
        // refresh
        CXScheduler scheduler = ContexServiceLocator.getInstance().getService(CXScheduler.class);
        jobs = scheduler.listAllJobs();
        // tenant & unique title
        initUnitTenantTitles();
        // add jobs to model
        model.clear();
        for (QuartzJobModule job : jobs) {
            model.addElement(createJobWrapper(scheduler, job));
        }
        liJobs.getSelectionModel().setValueIsAdjusting(false);
        // select old item
        if (selectedValue == null) {
            return;
        }
        // The selection is matched by job id because the model now holds new JobWrapper instances.
        // For example, if job id 42 was at index 0 and is now at index 3, index 3 is selected and
        // scrolled into view. If no job has that id any more, the list stays unselected.
        long id = ((JobWrapper) selectedValue).getJob().getId();
        Enumeration<?> elements = model.elements();
        while (elements.hasMoreElements()) {
            JobWrapper wrapper = (JobWrapper) elements.nextElement();
            if (id == wrapper.getJob().getId()) {
                liJobs.setSelectedValue(wrapper, true);
                break;
            }
        }
    }

    /**
     * Groups job titles by tenant, so a title that repeats within one tenant is stored once. For
     * example, tenant "x" with titles "Backup", "Backup" and "Report" gives {"x": {"Backup",
     * "Report"}}. A null tenant is accepted as a HashMap key.
     */
    public void initUnitTenantTitles() {
        // clear old values
        uniqueTenantTitles.clear();
        for (QuartzJobModule job : jobs) {
            Set<String> titles = uniqueTenantTitles.get(job.getTenant());
            if (titles == null) {
                Set<String> newTitles = new HashSet<>();
                newTitles.add(job.getTitle());
                uniqueTenantTitles.put(job.getTenant(), newTitles);
            } else {
                titles.add(job.getTitle());
            }
        }
    }

    private JobWrapper createJobWrapper(CXScheduler scheduler, QuartzJobModule job) {
        JobWrapper jobWrapper = new JobWrapper(job);
        try {
            // If the state query throws, the error is logged and the wrapper keeps its default
            // running flag; the wrapper is still returned and listed.
            boolean jobRunning = scheduler.isJobRunning(job);
            jobWrapper.setRunning(jobRunning);
        } catch (CXSchedulerException e) {
            LOGGER.error("Cannot obtain job state for job [{}]", job.getTitle(), e);
        }
        // Each wrapper gets its own ConfigPanel, created with this panel so that it can call back
        // into it.
        jobWrapper.setConfigPanel(new ConfigPanel(job, this));
        return jobWrapper;
    }

    private void init() {
        setLayout(new BorderLayout(0, 0));
        // getToolBar constructs SchedulerToolBar, which calls getLiJobs, so the job list is first
        // created here.
        add(getToolBar(), BorderLayout.NORTH);
        add(getSplitPane(), BorderLayout.CENTER);
    }

    private JSplitPane getSplitPane() {
        if (splitPane == null) {
            splitPane = new JSplitPane();
            splitPane.setUI(new BasicSplitPaneUI());
            splitPane.setDividerSize(6);
            splitPane.setDividerLocation(200);
            splitPane.setLeftComponent(getPnLeft());
            splitPane.setRightComponent(getPnRight());
        }
        return splitPane;
    }

    private JScrollPane getScrollPane() {
        if (scrollPane == null) {
            scrollPane = new JScrollPane();
            scrollPane.setBorder(BorderFactory.createLineBorder(Color.GRAY));
            scrollPane.setViewportView(getLiJobs());
        }
        return scrollPane;
    }

    private JPanel getPnLeft() {
        if (pnLeft == null) {
            pnLeft = new JPanel(new BorderLayout());
            pnLeft.add(getScrollPane(), BorderLayout.CENTER);
        }
        return pnLeft;
    }

    private SchedulerToolBar getToolBar() {
        if (toolBar == null) {
            toolBar = new SchedulerToolBar(this);
        }
        return toolBar;
    }

    private JPanel getPnRight() {
        if (pnRight == null) {
            // A 1x1 grid makes the single child fill the whole right side; valueChanged swaps that
            // child.
            pnRight = new JPanel(new GridLayout(1, 1));
            pnRight.add(getEmptyPanel());
        }
        return pnRight;
    }

    private JPanel getEmptyPanel() {
        if (emptyPanel == null) {
            emptyPanel = new JPanel();
            emptyPanel.setBorder(BorderFactory.createLineBorder(Color.GRAY));
        }
        return emptyPanel;
    }

    public JList getLiJobs() {
        if (liJobs == null) {
            // add items
            liJobs = new JList(model);
            liJobs.setCellRenderer(new SchedulerListCellRenderer());
            // This JobActions instance serves the popup menu and the keyboard shortcuts; the
            // toolbar creates a separate one.
            final JobActions jobActions = new JobActions(this, liJobs);
            liJobs.addListSelectionListener(this);
            liJobs.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    // Only a single right-button click opens the popup menu; left clicks are left
                    // to normal selection handling.
                    if (e.getClickCount() == 1 && e.getButton() == MouseEvent.BUTTON3) {
                        showMenu(jobActions, e);
                    }
                }
            });

            // shortcuts
            liJobs.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "delete");
            liJobs.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_PLUS, 0), "create");
            liJobs.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.CTRL_DOWN_MASK), "start");
            liJobs.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK), "stop");
            liJobs.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_DOWN_MASK), "execute");
            liJobs.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0), "refresh");

            // actions
            liJobs.getActionMap().put("delete", jobActions.new DeleteJob());
            liJobs.getActionMap().put("create", jobActions.new CreateJob());
            liJobs.getActionMap().put("start", jobActions.new StartJob());
            liJobs.getActionMap().put("stop", jobActions.new StopJob());
            liJobs.getActionMap().put("execute", jobActions.new ExecuteJobNow());
            liJobs.getActionMap().put("refresh", jobActions.new Refresh());
        }
        return liJobs;
    }

    private void showMenu(JobActions jobActions, MouseEvent e) {
        // Create stays enabled in every case, while delete, start, stop and execute need at least
        // one selected job.
        boolean listItemsSelected = getLiJobs().getSelectedIndices().length > 0;
        JPopupMenu menu = new JPopupMenu("Jobs");
        JMenuItem create = new JMenuItem(jobActions.new CreateJob());
        JMenuItem delete = new JMenuItem(jobActions.new DeleteJob());
        delete.setEnabled(listItemsSelected);
        JMenuItem start = new JMenuItem(jobActions.new StartJob());
        start.setEnabled(listItemsSelected);
        JMenuItem stop = new JMenuItem(jobActions.new StopJob());
        stop.setEnabled(listItemsSelected);
        JMenuItem execute = new JMenuItem(jobActions.new ExecuteJobNow());
        execute.setEnabled(listItemsSelected);

        // shortcuts
        create.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_PLUS, 0));
        delete.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
        start.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.CTRL_DOWN_MASK));
        stop.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK));
        execute.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_DOWN_MASK));

        menu.add(create);
        menu.add(delete);
        menu.add(new JPopupMenu.Separator());
        menu.add(start);
        menu.add(stop);
        menu.add(execute);
        menu.show(getLiJobs(), e.getX(), e.getY());
    }

    public void valueChanged(ListSelectionEvent e) {
        if (e.getValueIsAdjusting()) {
            return;
        }
        // The right panel is cleared first, so any selection other than exactly one job falls back
        // to the empty panel.
        getPnRight().removeAll();

        int[] selectedIndices = liJobs.getSelectedIndices();
        if (selectedIndices.length == 1) {
            JobWrapper jobWrapper = (JobWrapper) model.getElementAt(liJobs.getSelectedIndex());
            // The same buttonPanel instance is added to each selected ConfigPanel. Because Swing
            // removes a component from its old parent when it is added elsewhere, the one commit
            // button follows the selection.
            jobWrapper.getConfigPanel().add(getButtonPanel(), BorderLayout.SOUTH);
            getPnRight().add(jobWrapper.getConfigPanel());
        } else {
            getPnRight().add(getEmptyPanel());
        }
        // The delete button's enabled state depends on the selection, so the toolbar is refreshed
        // on every settled selection change.
        getToolBar().refresh();
        // validate and repaint are needed because the children changed after layout; without them
        // the old content can stay visible.
        getPnRight().validate();
        getPnRight().repaint();
    }

    private JPanel getButtonPanel() {
        if (buttonPanel == null) {
            buttonPanel = new JPanel();
            buttonPanel.add(getBtnCommit());
        }
        return buttonPanel;
    }

    private JButton getBtnCommit() {
        if (btnCommit == null) {
            btnCommit = new CommitButton();
            // One CommitAction, bound to this panel, handles commits for whichever job is
            // currently shown.
            btnCommit.addActionListener(new CommitAction(this));
        }
        return btnCommit;
    }

    /**
     * refreshJobs replaces this list, so a reference obtained earlier keeps pointing at the
     * previous list.
     */
    public List<QuartzJobModule> getJobs() {
        return jobs;
    }

    /**
     * The list is final and is never cleared in this class; callers add to it and empty it.
     */
    public List<QuartzJobModule> getJobsToDelete() {
        return jobsToDelete;
    }

    /**
     * Does nothing if the tenant has no title set.
     */
    public void removeTitle(String title, String tenant) {
        Set<String> set = uniqueTenantTitles.get(tenant);
        if (set != null) {
            set.remove(title);
        }
    }

    /**
     * Appends _1, _2 and so on until the title is free, then reserves the result. For example,
     * with {"Job", "Job_1"} and title "Job", the method tries "Job", then "Job_1", returns "Job_2"
     * and adds it to the set. A missing tenant set is created first.
     */
    public String getUniqueTitle(String title, String tenant) {
        String resultTitle = title;
        Set<String> set = uniqueTenantTitles.get(tenant);
        if (set == null) {
            set = new HashSet<>();
            uniqueTenantTitles.put(tenant, set);
        }
        int i = 1;
        while (set.contains(resultTitle)) {
            resultTitle = title + "_" + (i++);
        }
        set.add(resultTitle);
        return resultTitle;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Only "jobTitle" events whose source is a QuartzJobModule are handled. The old title is
        // swapped for the new one in that tenant's set, and tenants with no set are ignored.
        if ("jobTitle".equals(evt.getPropertyName())) {
            if (evt.getSource() instanceof QuartzJobModule) {
                QuartzJobModule job = (QuartzJobModule) evt.getSource();
                String tenant = job.getTenant();
                Set<String> set = uniqueTenantTitles.get(tenant);
                if (set != null) {
                    set.remove(evt.getOldValue());
                    set.add((String) evt.getNewValue());
                }
            }
        }
    }
}
