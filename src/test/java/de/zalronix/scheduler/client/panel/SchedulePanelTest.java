/*
 * Checks the Swing scheduling client against the running scheduler that ServerTestSupport
 * provides. The first test reads the job list that the panel loads from the server. The second
 * builds jobs with the JobActions and TriggerActions handlers, then stores, re-stores and deletes
 * them with CommitAction. The third reads a job's server-side log through SchedulerLogPanel. The
 * tests change state only through the panel's list model, its jobs and jobs-to-delete collections,
 * and the inherited scheduler field, which is also where the results are checked.
 */
package de.zalronix.scheduler.client.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.zalronix.contex.CXLogger;
import de.zalronix.scheduler.ServerTestSupport;
import de.zalronix.scheduler.api.job.QuartzJobModule;
import de.zalronix.scheduler.client.actions.CommitAction;
import de.zalronix.scheduler.client.actions.JobActions;
import de.zalronix.scheduler.client.actions.TriggerActions;

import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JTable;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.junit.Test;

public class SchedulePanelTest extends ServerTestSupport {

	@Test
	public void panelListsTheServersJobs() throws Exception {
		scheduler.createJob(job("DEFAULT/A", "Stored"));
		// The panel is built with a null argument and still fills its list from the server; each
		// entry shows the title, a dash and the tenant string given to job(...), as in "Stored -
		// DEFAULT/A".
		JList list = new SchedulePanel(null).getLiJobs();
		assertEquals(1, list.getModel().getSize());
		assertEquals("Stored - DEFAULT/A", list.getModel().getElementAt(0).toString());
	}

	@Test
	public void commitCreatesUpdatesAndDeletesJobsOnTheServer() {
		SchedulePanel panel = new SchedulePanel(null);
		DefaultListModel model = (DefaultListModel) panel.getLiJobs().getModel();
		JobActions actions = new JobActions(panel, panel.getLiJobs());
		// Two CreateJob actions add two jobs to the model; the second gets the title "Job_1", and
		// the first is kept so a trigger can be added to it.
		actions.new CreateJob().actionPerformed(null);
		actions.new CreateJob().actionPerformed(null);
		JobWrapper first = (JobWrapper) model.get(0);
		assertEquals("Job_1", ((JobWrapper) model.get(1)).getJob().getTitle());
		// The TriggerPanel is found inside the first job's editor so that NewTriggerAction adds
		// its trigger to that job and to no other.
		TriggerPanel triggers = EditorPanelsTest.find(first.getConfigPanel(), TriggerPanel.class, p -> true);
		new TriggerActions().new NewTriggerAction(triggers).actionPerformed(null);

		// The first commit stores both new jobs under DEFAULT; the asserts expect the new job to
		// carry MESSAGE "Hello" and the new trigger to have config type Simple.
		new CommitAction(panel).actionPerformed(null);
		List<QuartzJobModule> stored = scheduler.listJobs("DEFAULT", "");
		assertEquals(2, stored.size());
		QuartzJobModule job = first.getJob();
		assertEquals("Hello", job.getParameters().get("MESSAGE"));
		assertEquals("Simple", job.getTriggers().iterator().next().getConfigtype());

		// Committing again with nothing changed must not store duplicates, so the count stays at
		// 2.
		new CommitAction(panel).actionPerformed(null);
		assertEquals(2, scheduler.listJobs("DEFAULT", "").size());

		// A deletion is recorded in three places: the list model, the panel's job collection and
		// its jobs-to-delete list, which the next commit reads and then empties.
		model.remove(0);
		panel.getJobs().remove(job);
		panel.getJobsToDelete().add(job);
		new CommitAction(panel).actionPerformed(null);
		stored = scheduler.listAllJobs();
		assertEquals(1, stored.size());
		assertEquals("Job_1", stored.get(0).getTitle());
		assertTrue(panel.getJobsToDelete().isEmpty());
	}

	@Test
	public void logPanelListsWhatItsJobLoggedOnTheServerWithTimes() throws Exception {
		// initialize sets the root logger to INFO and adds InsightAppender; the finally block puts
		// the level back to WARN so later tests log less.
		CXLogger.initialize();
		try {
			QuartzJobModule job = scheduler.createJob(job("DEFAULT/A", "Logged"));
			// A second job in the same tenant that never runs, used to show that log rows belong
			// to one job only.
			QuartzJobModule other = scheduler.createJob(job("DEFAULT/A", "Other"));
			scheduler.startJobs("DEFAULT/A");
			scheduler.executeJob(job);
			// One-element array so the lambda can pass the table it found out to the asserts that
			// follow waitFor.
			JTable[] table = new JTable[1];
			// The panel is rebuilt on each poll so it picks up new rows; polling stops once there
			// are at least two rows and the last one mentions the licence refusal.
			waitFor(() -> {
				table[0] = EditorPanelsTest.find(new SchedulerLogPanel(job), JTable.class, t -> true);
				int last = table[0].getRowCount() - 1;
				return last > 0 && table[0].getValueAt(last, 1).toString().contains("Licence refused");
			});
			// Column 1 holds the message, which starts with the job's key as group.name; column 0
			// holds the time as two digits each for hours, minutes and seconds.
			assertTrue(table[0].getValueAt(0, 1).toString().startsWith("Start executing job [CJB_DEFAULT.JOB_Logged]"));
			assertTrue(table[0].getValueAt(0, 0).toString().matches("\\d\\d:\\d\\d:\\d\\d"));
			assertEquals(0, EditorPanelsTest.find(new SchedulerLogPanel(other), JTable.class, t -> true).getRowCount());
		} finally {
			Logger.getRootLogger().setLevel(Level.WARN);
		}
	}
}
