/*
 * Starts the client plug-in with null arguments, prints how many jobs the server reports through
 * the CXScheduler service, then opens SchedulePanel in a Swing frame whose master provider returns
 * two fixed Master entries.
 */
package de.zalronix.scheduler.examples;

import de.zalronix.contex.CXLogger;
import de.zalronix.scheduler.api.service.CXScheduler;
import de.zalronix.scheduler.client.CXSchedulerModuleClient;
import de.zalronix.scheduler.client.masterprovider.ContexMasterAdapter;
import de.zalronix.scheduler.client.panel.SchedulePanel;

import java.util.Arrays;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Example client host: initializes the client plug-in, as the platform would, and opens the admin
 * panel against a running server.
 */
public class SchedulerClientExample {

	public static void main(String[] args) {
		CXLogger.initialize();
		CXSchedulerModuleClient module = new CXSchedulerModuleClient();
		// Must come before getService, which throws IllegalStateException on a module that was not
		// initialized.
		module.initialize(null, null);
		System.out.println("Server holds " + module.getService(CXScheduler.class).listAllJobs().size() + " jobs");

		// The frame is created on the event dispatch thread; main returns while the frame stays
		// open.
		SwingUtilities.invokeLater(() -> {
			JFrame frame = new JFrame("Scheduler");
			frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			frame.add(new SchedulePanel(() -> Arrays.<ContexMasterAdapter> asList(new Master(1L, "MasterA"), new Master(2L, "MasterB"))));
			frame.setSize(1000, 700);
			frame.setVisible(true);
		});
	}

	private static class Master implements ContexMasterAdapter {
		private final Long id;
		private final String name;

		Master(Long id, String name) {
			this.id = id;
			this.name = name;
		}

		public Long getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		/**
		 * The lower-cased name: "MasterA" gives "mastera".
		 */
		public String getUsername() {
			return name.toLowerCase();
		}

		public String getPassword() {
			return "";
		}
	}
}
