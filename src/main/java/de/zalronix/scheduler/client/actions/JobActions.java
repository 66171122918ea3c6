/*
 * Holds the Swing actions for a schedule panel's job list. Each inner action works on the shared
 * JList, its DefaultListModel of JobWrapper entries and the panel. Delete and create change only
 * local state: removed jobs that the panel knew are queued in its delete list, and new jobs are
 * only added to the model, so CommitAction sends both later. Stop, run and execute-now call the
 * scheduler service directly for each selected job. A failure is logged and the loop moves on to
 * the next job.
 */
package de.zalronix.scheduler.client.actions;

import de.zalronix.contex.execution.ExecutionContextHolder;
import de.zalronix.contex.execution.ctx.Tenant;
import de.zalronix.contex.service.ContexServiceLocator;
import de.zalronix.scheduler.api.exception.CXSchedulerException;
import de.zalronix.scheduler.api.job.QuartzJobModule;
import de.zalronix.scheduler.api.service.CXScheduler;
import de.zalronix.scheduler.client.masterprovider.ContexMasterAdapter;
import de.zalronix.scheduler.client.panel.ConfigPanel;
import de.zalronix.scheduler.client.panel.JobWrapper;
import de.zalronix.scheduler.client.panel.SchedulePanel;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JobActions {

	private static final Logger logger = LoggerFactory.getLogger(JobActions.class);

	private JList liJobs;
	private SchedulePanel schedulerPanel;
	/**
	 * The model is cast once in the constructor. The list must use a DefaultListModel, or
	 * construction throws ClassCastException.
	 */
	private DefaultListModel model;

	public JobActions(final SchedulePanel schedulerPanel, final JList liJobs) {
		this.schedulerPanel = schedulerPanel;
		this.liJobs = liJobs;
		this.model = (DefaultListModel) this.liJobs.getModel();
	}

	public class DeleteJob extends AbstractAction {

		private static final long serialVersionUID = 1L;

		public DeleteJob() {
			super("Delete Job");
		}

		public void actionPerformed(final ActionEvent e) {

			final int[] selectedIndices = liJobs.getSelectedIndices();
			// With no selection the dialog still appears with the plural text, and confirming
			// removes nothing.
			final String message = (selectedIndices.length == 1) ? "Delete this job?" : "Delete these jobs?";
			int option = JOptionPane.showConfirmDialog(schedulerPanel, message,
					"Confirm Deletion", JOptionPane.YES_NO_OPTION);
			if (option != JOptionPane.YES_OPTION) {
				return;
			}

			// The selection is walked from the highest index down, so each removal leaves the
			// indices still to visit unchanged. For example, with indices 1 and 3, removing 1
			// first would shift the entry at 3 to 2.
			for (int i = selectedIndices.length - 1; i >= 0; i--) {
				final int selectedIndex = selectedIndices[i];
				final JobWrapper jobWrapper = (JobWrapper) model.get(selectedIndex);

				schedulerPanel.removeTitle(jobWrapper.getJob().getTitle(), jobWrapper.getJob().getTenant());
				model.remove(selectedIndex);

				// Only jobs held in the panel's job collection are queued for deletion. A job
				// created but not yet committed is simply dropped from the list.
				if (schedulerPanel.getJobs().remove(jobWrapper.getJob())) {
					schedulerPanel.getJobsToDelete().add(jobWrapper.getJob());
				}
			}

		}

	}

	public class CreateJob extends AbstractAction {

		private static final long serialVersionUID = 1L;

		public CreateJob() {
			super("Create Job");
		}

		public void actionPerformed(final ActionEvent e) {

			final QuartzJobModule job = new QuartzJobModule();
			setDefaultTenant(job);
			job.setParameters(new HashMap<>());
			job.setTriggers(new HashSet<>());
			final String title = "Job";
			// The tenant is set first because getUniqueTitle receives it along with the base
			// title.
			job.setTitle(schedulerPanel.getUniqueTitle(title, job.getTenant()));

			final JobWrapper jobWrapper = new JobWrapper(job);

			jobWrapper.setConfigPanel(new ConfigPanel(job, schedulerPanel));

			model.addElement(jobWrapper);
			// The new wrapper is appended last, so size minus one selects it.
			liJobs.setSelectedIndex(model.getSize() - 1);
		}

		/**
		 * Uses the execution context's tenant identifier only if that tenant's master is among the
		 * names from the master provider. Otherwise, including when the master list can't be
		 * loaded, the job gets an empty tenant string.
		 */
		private void setDefaultTenant(QuartzJobModule job) {
			Tenant tenant = ExecutionContextHolder.get().getTenant();
			if (tenant == null) {
				tenant = new Tenant();
			}

			List<String> masterList = new ArrayList<String>();
			try {
				List<ContexMasterAdapter> masters = SchedulePanel.masterProvider.getMasterList();
				for (ContexMasterAdapter contexMasterAdapter : masters) {
					masterList.add(contexMasterAdapter.getName());
				}

			} catch (Exception e) {
				// without a master list the job gets the empty tenant
			}

			if (masterList.contains(tenant.getMaster())) {
				job.setTenant(tenant.getIdentifier());
			} else {
				job.setTenant("");
			}
		}

	}

	public class StopJob extends AbstractAction {

		private static final long serialVersionUID = 1L;

		public StopJob() {
			super("Stop Job");
		}

		public void actionPerformed(final ActionEvent e) {
			CXScheduler scheduler = ContexServiceLocator.getInstance().getService(CXScheduler.class);

			final int[] selectedIndices = liJobs.getSelectedIndices();
			// A failing job doesn't stop the others. The running flag changes only when the
			// service call succeeds.
			for (int i = selectedIndices.length - 1; i >= 0; i--) {
				final int selectedIndex = selectedIndices[i];
				final JobWrapper jobWrapper = (JobWrapper) model.get(selectedIndex);
				QuartzJobModule job = jobWrapper.getJob();
				try {
					scheduler.stopJob(job.getTenant(), job.getGroup(), job.getTitle());
					jobWrapper.setRunning(false);
				} catch (CXSchedulerException e1) {
					logger.error(e1.getMessage());
				}
			}
			// Validating and repainting make the cells redraw with the changed running flags.
			schedulerPanel.getLiJobs().validate();
			schedulerPanel.getLiJobs().repaint();
		}

	}

	public class StartJob extends AbstractAction {

		private static final long serialVersionUID = 1L;

		public StartJob() {
			super("Run Job");
		}

		public void actionPerformed(final ActionEvent e) {
			CXScheduler scheduler = ContexServiceLocator.getInstance().getService(CXScheduler.class);

			final int[] selectedIndices = liJobs.getSelectedIndices();
			for (int i = selectedIndices.length - 1; i >= 0; i--) {
				final int selectedIndex = selectedIndices[i];
				final JobWrapper jobWrapper = (JobWrapper) model.get(selectedIndex);
				QuartzJobModule job = jobWrapper.getJob();
				try {
					scheduler.startJob(job.getTenant(), job.getGroup(), job.getTitle());
					jobWrapper.setRunning(true);
				} catch (CXSchedulerException e1) {
					logger.error(e1.getMessage());
				}
			}
			schedulerPanel.getLiJobs().validate();
			schedulerPanel.getLiJobs().repaint();
		}

	}

	public class ExecuteJobNow extends AbstractAction {

		private static final long serialVersionUID = 1L;

		public ExecuteJobNow() {
			super("Execute Job Now!");
		}

		public void actionPerformed(final ActionEvent e) {

			CXScheduler scheduler = ContexServiceLocator.getInstance().getService(CXScheduler.class);

			final int[] selectedIndices = liJobs.getSelectedIndices();
			for (int i = selectedIndices.length - 1; i >= 0; i--) {
				final int selectedIndex = selectedIndices[i];
				final JobWrapper jobWrapper = (JobWrapper) model.get(selectedIndex);
				QuartzJobModule job = jobWrapper.getJob();
				try {
					// Runs the job at once and leaves the running flag as it is.
					scheduler.executeJob(job);
				} catch (CXSchedulerException e1) {
					logger.error(e1.getMessage());
				}
			}
		}

	}

	/**
	 * Only repaints the list so its cells show the current wrapper state. Nothing is fetched from
	 * the scheduler.
	 */
	public class Refresh extends AbstractAction {

		private static final long serialVersionUID = 1L;

		public void actionPerformed(final ActionEvent e) {
			liJobs.repaint();
		}

	}

}
