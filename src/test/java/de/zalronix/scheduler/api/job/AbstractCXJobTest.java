/*
 * Checks AbstractCXJob.createMergedConfigMap through LogMessageJob. A ConfigurationProvider lambda
 * is registered as a common bean and maps the id "sub" to {A=2}.
 */
package de.zalronix.scheduler.api.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import de.zalronix.contex.config.ConfigurationProvider;
import de.zalronix.contex.module.manager.CXModuleManagerFactory;
import de.zalronix.scheduler.examples.LogMessageJob;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

public class AbstractCXJobTest {

	@After
	public void unregister() {
		// Replaces the provider with one that returns null for every id, so the "sub" mapping does
		// not reach later tests.
		CXModuleManagerFactory.getInstance().getManagementModuleManager().setCommonBean(ConfigurationProvider.class, id -> null);
	}

	@Test
	public void subscriptionConfigurationOverridesParametersInACopy() {
		CXModuleManagerFactory.getInstance().getManagementModuleManager().setCommonBean(ConfigurationProvider.class,
				id -> "sub".equals(id) ? Collections.<String, Object> singletonMap("A", "2") : null);
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("SUBSCRIPTION_ID", "sub");
		parameters.put("A", "1");
		LogMessageJob job = new LogMessageJob();

		// SUBSCRIPTION_ID "sub" finds {A=2}, which wins over A=1 in a new map; the passed map
		// keeps A=1.
		Map<String, Object> merged = job.createMergedConfigMap(parameters);
		assertEquals("2", merged.get("A"));
		assertEquals("1", parameters.get("A"));

		parameters.put("SUBSCRIPTION_ID", "unknown");
		// When there is no configuration for the id, or no SUBSCRIPTION_ID at all, the passed map
		// itself comes back.
		assertSame(parameters, job.createMergedConfigMap(parameters));
		parameters.remove("SUBSCRIPTION_ID");
		assertSame(parameters, job.createMergedConfigMap(parameters));
	}
}
