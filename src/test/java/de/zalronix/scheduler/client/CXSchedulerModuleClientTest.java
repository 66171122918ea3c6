/*
 * Tests the client plug-in against the server that ServerTestSupport starts. getService works only
 * after initialize, and a tenant's jobs survive export, delete and import.
 */
package de.zalronix.scheduler.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.zalronix.contex.module.transfer.CXModuleData;
import de.zalronix.contex.module.transfer.TransferContext;
import de.zalronix.contex.module.transfer.exception.TransferException;
import de.zalronix.scheduler.ServerTestSupport;
import de.zalronix.scheduler.api.job.QuartzJobModule;
import de.zalronix.scheduler.api.service.CXScheduler;

import java.util.Collections;

import org.junit.Test;

public class CXSchedulerModuleClientTest extends ServerTestSupport {

	@Test
	public void serviceIsThereOnlyAfterInitialize() {
		CXSchedulerModuleClient module = new CXSchedulerModuleClient();
		try {
			// A module that was not initialized throws IllegalStateException.
			module.getService(CXScheduler.class);
			fail();
		} catch (IllegalStateException expected) {
		}
		module.initialize(null, null);
		assertTrue(module.getService(CXScheduler.class) instanceof CXSchedulerClient);
	}

	@Test
	public void tenantConfigurationIsExportedDeletedAndImportedBack() throws Exception {
		// The tenant "u/a" is queried below as listJobs("u", "a").
		scheduler.createJob(job("u/a", "X"));
		CXSchedulerModuleClient module = new CXSchedulerModuleClient();
		TransferContext context = new TransferContext();
		// The data is exported before the deletion; the same data is imported twice below.
		CXModuleData data = module.exportConfiguration("u/a", context);

		module.deleteConfiguration("u/a", context);
		assertTrue(scheduler.listJobs("u", "a").isEmpty());

		// With OVERWRITE set, the second import replaces the first and leaves one job. JOB_NAME
		// "copy" turns title "X" into "X-copy", and LICENSE_TOKEN "T" goes onto the imported job.
		context.put("OVERWRITE", true);
		context.put("LICENSE_TOKEN", "T");
		context.put(CXScheduler.CXSCHEDULER, Collections.singletonMap(CXScheduler.JOB_NAME, "copy"));
		module.importConfiguration("u/a", data, context);
		module.importConfiguration("u/a", data, context);
		QuartzJobModule imported = scheduler.listJobs("u", "a").get(0);
		assertEquals(1, scheduler.listJobs("u", "a").size());
		assertEquals("X-copy", imported.getTitle());
		assertEquals("T", imported.getLicenseToken());

		// Module data that is not XML makes the import fail with TransferException.
		try {
			module.importConfiguration("u/a", new CXModuleData(CXSchedulerModuleClient.class, "not xml"), context);
			fail();
		} catch (TransferException expected) {
		}
	}
}
