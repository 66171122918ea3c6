/*
 * Provides a horizontal, non-floatable toolbar for SchedulePanel with icon-only refresh, create
 * and delete buttons. The create and delete buttons use this toolbar's own JobActions, bound to
 * the panel's job list. SchedulePanel calls refresh after each settled selection change, so delete
 * is enabled only while at least one job is selected. The refresh button reloads the panel's jobs,
 * queries each job's running state again and repaints the list so the bold rendering matches.
 */
package de.zalronix.scheduler.client.panel;

import de.zalronix.contex.service.ContexServiceLocator;
import de.zalronix.layout.api.LayoutFactory;
import de.zalronix.layout.api.ui.ContexGradientToolBar;
import de.zalronix.scheduler.api.exception.CXSchedulerException;
import de.zalronix.scheduler.api.service.CXScheduler;
import de.zalronix.scheduler.client.actions.JobActions;

import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Enumeration;

import javax.swing.AbstractAction;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.SwingConstants;
import javax.swing.plaf.basic.BasicButtonUI;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Toolbar for the {@link SchedulePanel}.
 * 
 */
public class SchedulerToolBar extends ContexGradientToolBar {
    
	private static final long serialVersionUID = 1L;
	
	private JButton btRefresh;
    private JButton btCreate;
    private JButton btDelete;
    private final SchedulePanel schedulePanel;
    private final JobActions jobActions;


    public SchedulerToolBar(SchedulePanel schedulePanel) {
        super(SwingConstants.HORIZONTAL);
        this.schedulePanel = schedulePanel;
        // Calling getLiJobs here creates the panel's list if it does not exist yet, so the actions
        // always receive a non-null list.
        jobActions = new JobActions(schedulePanel, this.schedulePanel.getLiJobs());
        // init builds btDelete during construction, which refresh relies on being non-null.
        init();
    }

    public void init() {
        setFloatable(false);
        setLayout(new FlowLayout(FlowLayout.LEFT, 3, 3));
        add(getBtRefresh());
        addSeparator();
        add(getBtCreate());
        add(getBtDelete());
    }

    private JButton getBtCreate() {
		if (btCreate == null) {
			btCreate = new JButton(jobActions.new CreateJob());
			// Clearing the text stops the action's name from showing, leaving only the layout
			// icons.
			btCreate.setText("");
			btCreate.setUI(new BasicButtonUI());
			btCreate.setIcon(LayoutFactory.getLayout().getIcon("NEW"));
			btCreate.setRolloverIcon(LayoutFactory.getLayout().getIcon("NEW_OVER"));
			btCreate.setPreferredSize(null);
			btCreate.setOpaque(false);
			btCreate.setToolTipText("Create Job");
			btCreate.setBorderPainted(false);
			btCreate.setOpaque(false);
			btCreate.setMargin(new Insets(0, 0, 0, 0));
		}
		return btCreate;
	}

	private JButton getBtDelete() {
		if (btDelete == null) {
			btDelete = new JButton(jobActions.new DeleteJob());
			btDelete.setText("");
			btDelete.setUI(new BasicButtonUI());
			btDelete.setIcon(LayoutFactory.getLayout().getIcon("REMOVE"));
			btDelete.setRolloverIcon(LayoutFactory.getLayout().getIcon("REMOVE_OVER"));
			btDelete.setOpaque(false);
			btDelete.setPreferredSize(null);
			btDelete.setToolTipText("Delete Job");
			btDelete.setBorderPainted(false);
			btDelete.setOpaque(false);
			btDelete.setMargin(new Insets(0, 0, 0, 0));
			// The initial state matches the current selection; later changes come through refresh.
			btDelete.setEnabled(schedulePanel.getLiJobs().getSelectedIndices().length > 0);
		}
		return btDelete;
	}

	private JButton getBtRefresh () {
		if (btRefresh == null) {
			btRefresh = new JButton(new RefreshListAction());
			btRefresh.setText("");
			btRefresh.setUI(new BasicButtonUI());
			btRefresh.setIcon(LayoutFactory.getLayout().getIcon("REFRESH"));
			btRefresh.setRolloverIcon(LayoutFactory.getLayout().getIcon("REFRESH_OVER"));
			btRefresh.setOpaque(false);
			btRefresh.setPreferredSize(null);
			btRefresh.setToolTipText("Refresh Jobs");
			btRefresh.setBorderPainted(false);
			btRefresh.setOpaque(false);
			btRefresh.setMargin(new Insets(0, 0, 0, 0));
		}
		return btRefresh;
	}
	
    public void refresh() {
        // Enabled only when at least one job is selected; for example, an empty selection gives
        // length 0 and disables delete.
        btDelete.setEnabled(schedulePanel.getLiJobs().getSelectedIndices().length > 0);
    }
    
    
    /**
     * refreshJobs already sets each wrapper's running flag, and this action then queries
     * isJobRunning again for every listed job before repainting.
     */
    private class RefreshListAction extends AbstractAction {

		private static final long serialVersionUID = 1L;
		private final Logger LOGGER = Logger.getLogger(RefreshListAction.class
				.getName());

		public void actionPerformed(ActionEvent ev) {
			SchedulerToolBar.this.schedulePanel.refreshJobs();

			CXScheduler scheduler = ContexServiceLocator.getInstance()
					.getService(CXScheduler.class);

			// The cast holds because getLiJobs builds the list on SchedulePanel's
			// DefaultListModel.
			DefaultListModel modelList = (DefaultListModel) SchedulerToolBar.this.schedulePanel
					.getLiJobs().getModel();
			Enumeration<JobWrapper> e = modelList.elements();
			while (e.hasMoreElements()) {
				try {
					JobWrapper jobWrapper = e.nextElement();
					boolean jobRunning = scheduler.isJobRunning(jobWrapper.getJob());
					jobWrapper.setRunning(jobRunning);
				} catch (CXSchedulerException ex) {
					LOGGER.log(Level.ERROR, ex.getMessage() != null ? ex.getMessage() : "", ex);
				}
			}
			// The repaint makes the cell renderer pick up the updated running flags.
			SchedulerToolBar.this.schedulePanel.getLiJobs().repaint();
		}

	}
}
