/*
 * Sends a schedule panel's pending edits to the scheduler service on commit. Jobs queued for
 * deletion are deleted first. Then each job shown in the panel's list is saved from its config
 * panel and either updated or created. The job the service returns replaces the old one in the
 * panel's job collection, in the list wrapper and in the config panel. The panel's tenant titles
 * are then rebuilt and the panel repainted, even after a scheduler error has been shown.
 */
package de.zalronix.scheduler.client.actions;

import de.zalronix.contex.service.ContexServiceLocator;
import de.zalronix.main.ExceptionHandler;
import de.zalronix.scheduler.api.exception.CXSchedulerException;
import de.zalronix.scheduler.api.job.QuartzJobModule;
import de.zalronix.scheduler.api.service.CXScheduler;
import de.zalronix.scheduler.client.panel.JobWrapper;
import de.zalronix.scheduler.client.panel.SchedulePanel;

import java.awt.event.ActionEvent;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.DefaultListModel;
import javax.swing.SwingUtilities;

public class CommitAction extends AbstractAction {
	private static final long serialVersionUID = 1L;
	private final SchedulePanel schedulePanel;

	public CommitAction(SchedulePanel schedulePanel) {
		super("Commit");
		this.schedulePanel = schedulePanel;
	}

	public void actionPerformed(ActionEvent e) {
		try {
			CXScheduler scheduler = ContexServiceLocator.getInstance().getService(CXScheduler.class);

			List<QuartzJobModule> jobsToDelete = schedulePanel.getJobsToDelete();
			for (QuartzJobModule quartzJobModule : jobsToDelete) {
				scheduler.deleteJob(quartzJobModule);
			}
			// The queue is cleared only after every delete has succeeded. If one delete throws,
			// the queue keeps all its entries, including those already deleted.
			schedulePanel.getJobsToDelete().clear();

			// The known jobs are copied before the loop, so swapping jobs in getJobs() below
			// doesn't change which jobs count as existing. A job not in this copy is new and gets
			// created.
			Set<QuartzJobModule> set = new HashSet<>(schedulePanel.getJobs());
			DefaultListModel model = (DefaultListModel) schedulePanel.getLiJobs().getModel();
			for (int i = 0; i < model.getSize(); i++) {
				JobWrapper jobWrapper = (JobWrapper) model.get(i);
				jobWrapper.getConfigPanel().saveChanges();

				QuartzJobModule job = jobWrapper.getJob();

				QuartzJobModule newJob = null;
				if (set.contains(job)) {
					newJob = scheduler.updateJob(job);
				} else {
					newJob = scheduler.createJob(job);
				}
				schedulePanel.getJobs().remove(job);
				jobWrapper.setJob(newJob);
				jobWrapper.getConfigPanel().setJob(newJob);
				schedulePanel.getJobs().add(newJob);
			}

		} catch (CXSchedulerException e1) {
			ExceptionHandler.displayException(SwingUtilities.getWindowAncestor(schedulePanel), e1);
		}
		schedulePanel.initUnitTenantTitles();
		schedulePanel.repaint();
	}
}
