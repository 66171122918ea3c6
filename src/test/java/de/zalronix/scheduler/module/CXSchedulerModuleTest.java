/*
 * Tests the lifecycle methods of CXSchedulerModule. updateDatabase is run against a fresh
 * in-memory H2 database. initialize is called with and without the start-disabled property and
 * with a broken configuration. The start and performUpdate switches are checked last. All settings
 * are passed as system properties, which the After method clears so that each test starts with
 * none set.
 */
package de.zalronix.scheduler.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.zalronix.contex.module.CXModuleException;
import de.zalronix.contex.module.ModuleType;
import de.zalronix.contex.service.ContexServiceLocator;
import de.zalronix.scheduler.ServerTestSupport;
import de.zalronix.scheduler.api.job.QuartzJobModule;
import de.zalronix.scheduler.api.service.CXScheduler;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CXSchedulerModuleTest {

	/**
	 * When this is "true", initialize publishes the scheduler but leaves the stored jobs not
	 * running.
	 */
	private static final String DISABLED = "de.zalronix.scheduler.api.start.disabled";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	/**
	 * JUnit creates a new test object for each method, so each test gets its own module.
	 */
	private final CXSchedulerModule module = new CXSchedulerModule();

	@After
	public void clearProperties() {
		for (String key : new String[] { DISABLED, "de.zalronix.scheduler.api.config", "de.zalronix.module.scheduler.enabled",
				"de.zalronix.service.Scheduler.enabled" }) {
			System.clearProperty(key);
		}
	}

	/**
	 * Runs a query with one string parameter and returns the first column of the first row; used
	 * only for count(*) queries, which return exactly one row.
	 */
	private static long count(String url, String sql, String value) throws Exception {
		try (Connection connection = DriverManager.getConnection(url); PreparedStatement statement = connection.prepareStatement(sql)) {
			statement.setString(1, value);
			try (ResultSet result = statement.executeQuery()) {
				result.next();
				return result.getLong(1);
			}
		}
	}

	@Test
	public void updateDatabaseCreatesTheSchemaKeepsRowsOnUpdateAndEmptiesThemOnDrop() throws Exception {
		// The nanoTime suffix gives each run its own database, and DB_CLOSE_DELAY=-1 keeps the
		// in-memory database alive between the separate connections opened below.
		String url = "jdbc:h2:mem:module" + System.nanoTime() + ";DB_CLOSE_DELAY=-1";
		Properties connection = new Properties();
		connection.setProperty("driver", "org.h2.Driver");
		connection.setProperty("url", url);
		// With the arguments (true, false), the schema is created: nine tables named CXSCH...,
		// four of which are audit tables ending in AUD.
		module.updateDatabase(connection, true, false);
		assertEquals(9, count(url, "select count(*) from information_schema.tables where table_name like ?", "CXSCH%"));
		assertEquals(4, count(url, "select count(*) from information_schema.tables where table_name like ?", "CXSCH%AUD"));

		// A row is inserted directly so the next two calls can show whether data survives.
		try (Connection db = DriverManager.getConnection(url);
				PreparedStatement insert = db.prepareStatement("insert into cxsch_job (title, tenant) values (?, ?)")) {
			insert.setString(1, "J");
			insert.setString(2, "u/m");
			insert.executeUpdate();
		}
		// Repeating (true, false) keeps the row, while (false, true) leaves cxsch_job empty.
		module.updateDatabase(connection, true, false);
		assertEquals(1, count(url, "select count(*) from cxsch_job where title = ?", "J"));
		module.updateDatabase(connection, false, true);
		assertEquals(0, count(url, "select count(*) from cxsch_job where title = ?", "J"));
	}

	@Test
	public void initializeStartsTheSchedulerUnlessDisabled() throws Exception {
		ServerTestSupport.serverSettings(folder.getRoot());
		// With start disabled, initialize still registers a CXScheduler with the service locator,
		// but the job created through it does not run.
		System.setProperty(DISABLED, "true");
		module.initialize(null);
		CXScheduler first = ContexServiceLocator.getInstance().getService(CXScheduler.class);
		QuartzJobModule job = first.createJob(ServerTestSupport.job("u/m", "J", ServerTestSupport.trigger("c", "Cron", "0 0 1 * * ?")));
		assertFalse(first.isJobRunning(job));
		first.shutdown();

		System.clearProperty(DISABLED);
		ServerTestSupport.freePort();
		// The second initialize runs without the disabled property, picks up the job stored by the
		// first scheduler and starts it.
		module.initialize(null);
		CXScheduler second = ContexServiceLocator.getInstance().getService(CXScheduler.class);
		try {
			assertTrue(second.isJobRunning(job));
		} finally {
			second.shutdown();
		}
	}

	@Test
	public void initializeWrapsAFailure() throws Exception {
		File broken = folder.newFile("broken.xml");
		// An unclosed <beans> element is not well-formed XML, and initialize must report the
		// failure as a CXModuleException.
		Files.write(broken.toPath(), "<beans>".getBytes("UTF-8"));
		System.setProperty("de.zalronix.scheduler.api.config", broken.getPath());
		try {
			module.initialize(null);
			fail();
		} catch (CXModuleException expected) {
		}
	}

	@Test
	public void startAndPerformUpdateFollowTheSettings() {
		// start returns true with no properties set, and false when the module property is "no" or
		// the service property is "false".
		assertTrue(module.start());
		System.setProperty("de.zalronix.module.scheduler.enabled", "no");
		assertFalse(module.start());
		System.clearProperty("de.zalronix.module.scheduler.enabled");
		System.setProperty("de.zalronix.service.Scheduler.enabled", "false");
		assertFalse(module.start());

		// performUpdate returns true for the Management module type and false for Client.
		assertTrue(module.performUpdate(ModuleType.Management));
		assertFalse(module.performUpdate(ModuleType.Client));
	}
}
