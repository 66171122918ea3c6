/*
 * Shows the Insight log messages for one job in a panel. The messages come from the "Scheduler"
 * category and are filtered by a component name built from the job's group and title. The log view
 * has Time and Message columns and is filled once, when the panel is built.
 */
package de.zalronix.scheduler.client.panel;

import de.zalronix.insight.api.InsightMessageIndex;
import de.zalronix.insight.api.data.InsightMessage;
import de.zalronix.insight.view.InsightLogView;
import de.zalronix.insight.view.api.InsightColumn;
import de.zalronix.insight.view.api.InsightColumnType;
import de.zalronix.insight.view.api.InsightConfiguration;
import de.zalronix.insight.view.api.InsightMessageProvider;
import de.zalronix.scheduler.api.job.QuartzJobModule;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JPanel;

/**
 * The Class SchedulerLogPanel displays a
 * {@link de.zalronix.insight.view.InsightLogView}.
 */
public class SchedulerLogPanel extends JPanel {

	private static final long serialVersionUID = -2678293743054604344L;

	/**
	 * For example, a job with a null group and the title "Backup" gives "CJB_DEFAULT.JOB_Backup".
	 */
	private static final String COMPONENT_FORMAT = "CJB_%s.JOB_%s";

	private String componentName;

	public SchedulerLogPanel(QuartzJobModule job) {
		componentName = String
				.format(COMPONENT_FORMAT, job.getGroup() == null ? "DEFAULT"
						: job.getGroup(), job.getTitle());
		init();
	}

	private void init() {
		setLayout(new BorderLayout());

		InsightMessageProvider provider = new InsightMessageProvider() {

			@Override
			public List<InsightMessage> getMessages(InsightMessageIndex index) {
				// componentName is read from the field on each call, so a name changed by
				// saveChanges applies to the next fetch.
				return index.listMessages("Scheduler", componentName);
			}
		};

		InsightConfiguration config = new InsightConfiguration();
		config.setDatePattern("HH:mm:ss");
		config.setColumns(new InsightColumn[] {
				new InsightColumn(InsightColumnType.DATE, "Time"),
				new InsightColumn(InsightColumnType.MESSAGE, "Message") });
		final InsightLogView lview = new InsightLogView(provider, config);
		// Messages are loaded once here; nothing in this class reloads them later.
		lview.updateMessages();
		lview.getComponent();
		this.add(lview.getComponent(), BorderLayout.CENTER);
	}

	/**
	 * Only recomputes componentName from the job's current group and title; the displayed messages
	 * are not reloaded.
	 */
	public void saveChanges(QuartzJobModule job) {
		componentName = String
				.format(COMPONENT_FORMAT, job.getGroup() == null ? "DEFAULT"
						: job.getGroup(), job.getTitle());
	}
}
