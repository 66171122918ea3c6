/*
 * Provides the add and remove actions for a trigger panel's trigger list. Both keep the current
 * job's trigger set, the panel's title bookkeeping and the SortedTriggerListModel in step. Adding
 * creates an empty trigger with a unique title, links it to the job and selects it. Removing drops
 * each selected trigger from the title record, from the job and from the model.
 */
package de.zalronix.scheduler.client.actions;

import de.zalronix.scheduler.api.job.QuartzJobModule;
import de.zalronix.scheduler.api.job.QuartzTriggerModule;
import de.zalronix.scheduler.client.panel.SortedTriggerListModel;
import de.zalronix.scheduler.client.panel.TriggerPanel;
import de.zalronix.scheduler.client.panel.TriggerWrapper;

import java.awt.event.ActionEvent;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JList;

public class TriggerActions {

	public class NewTriggerAction extends AbstractAction {
		private static final long serialVersionUID = 1L;
		TriggerPanel triggerPanel;

		public NewTriggerAction(TriggerPanel triggerPanel) {
			this.triggerPanel = triggerPanel;
			putValue(Action.NAME, "Add Trigger");
		}

		public void actionPerformed(ActionEvent e) {
			final QuartzTriggerModule trigger = new QuartzTriggerModule();
			final QuartzJobModule currentJob = triggerPanel.getCurrentJob();

			SortedTriggerListModel model = (SortedTriggerListModel) triggerPanel.getListTrigger().getModel();

			String title = "New trigger";
			trigger.setTitle(triggerPanel.getUniqueTriggerTitle(title));
			trigger.setParameters(new HashMap<>());
			// The trigger and the job point to each other: the job is set here, and the trigger is
			// added to the job's set below.
			trigger.setJob(currentJob);
			trigger.setTriggerConfig("");

			currentJob.getTriggers().add(trigger);
			
			final TriggerWrapper triggerWrapper = new TriggerWrapper(trigger);
			model.addElement(triggerWrapper);
			// Clearing first leaves the new trigger as the only selection. It is selected by value
			// rather than by index, and the true argument scrolls the list to it.
			triggerPanel.getListTrigger().clearSelection();
			triggerPanel.getListTrigger().setSelectedValue(triggerWrapper, true);

		}

	}

	public class DestroyTriggerAction extends AbstractAction {
		private static final long serialVersionUID = 1L;
		TriggerPanel triggerPanel;

		public DestroyTriggerAction(TriggerPanel triggerPanel) {
			this.triggerPanel = triggerPanel;
			putValue(Action.NAME, "Remove Trigger");
		}

		public void actionPerformed(ActionEvent e) {
			JList listTrigger = triggerPanel.getListTrigger();
			final int selectedIndices[] = listTrigger.getSelectedIndices();
			if (selectedIndices.length == 0) {
				return;
			}
			// Triggers are removed from the highest selected index down, so earlier removals don't
			// shift the indices still to come.
			for (int i = selectedIndices.length - 1; i >= 0; i--) {
				SortedTriggerListModel model = (SortedTriggerListModel) listTrigger.getModel();
				TriggerWrapper triggerWrapper = (TriggerWrapper) model.getElementAt(selectedIndices[i]);
				final QuartzTriggerModule trigger = triggerWrapper.getTrigger();

				triggerPanel.removeTriggerTitle(trigger.getTitle());
				triggerPanel.getCurrentJob().getTriggers().remove(trigger);
				model.removeElementAt(selectedIndices[i]);
			}
			triggerPanel.repaint();
		}

	}

}
