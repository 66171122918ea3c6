package de.zalronix.scheduler.api.job;

import de.zalronix.contex.config.ConfigurationProvider;
import de.zalronix.contex.execution.ExecutionContextHolder;
import de.zalronix.contex.execution.ctx.Tenant;
import de.zalronix.contex.module.manager.CXModuleManagerFactory;
import de.zalronix.contex.security.util.ContexSecurityTool;
import de.zalronix.license.client.License;
import de.zalronix.scheduler.api.monitoring.JobLog;
import de.zalronix.scheduler.api.service.CXScheduler;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.JobKey;
import org.quartz.SchedulerContext;
import org.quartz.TriggerKey;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.core.Authentication;

/**
 * This class is the parent class for all jobs running in the ContEx scheduler. It takes care of the following tasks:
 * 
 * <ul>
 * <li>Reading the JobLog from the SchedulerContext and injects it in the concrete implementations</li>
 * <li>Authenticating the security context using a system user or the systemAuthentication from the SchedulerContext</li>
 * <li>Setting the tenant for the job by reading it from the SchedulerContext and</li>
 * <li>Setting the license token from the job parameters</li>
 * <li>Passing a structure used for blacklisting files that have problems during execution</li>
 * </ul>
 */
public abstract class AbstractCXJob implements Job {

	/** The logger. */
	private static final Logger logger = LoggerFactory.getLogger(AbstractCXJob.class);

	protected static final String RESOURCE_HANDLER = "resourceHandler";
	protected static final String ERROR_HANDLER = "errorHandler";
	protected static final String BLACKLIST_KEY = "BLACKLIST_KEY";
	
	/** The log for the job. */
	protected JobLog log;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {

		final JobKey jobKey = context.getJobDetail().getKey();
		final TriggerKey triggerKey = context.getTrigger().getKey();
		logger.info("Start executing job [{}] triggered by [{}]", jobKey, triggerKey);
		
		// Any Throwable, including Errors, is wrapped in a JobExecutionException so the scheduler
		// sees the failure. The finally block clears the context on both paths.
		try {

			// Retrieve the SchedulerContext (scheduler specific data)
			SchedulerContext schedulerContext = context.getScheduler().getContext();

			// Set log for current job
			this.log = ((SchedulerLog) schedulerContext.get(SchedulerJob.LOG)).getLogForJob(jobKey.getName());
			// The log object is shared by every run of a job with this name, so it is cleared
			// before this run is recorded.
			log.clearLog();
			log.setLastRun(System.currentTimeMillis());

			// An authentication stored in the SchedulerContext takes precedence. Without one, the
			// job runs as the system user.
			Authentication systemAuthentication = (Authentication) schedulerContext.get("systemAuthentication");
			if (systemAuthentication != null) {
				ContexSecurityTool.authenticate(systemAuthentication);
			} else {
				ContexSecurityTool.authenticateAsSystemUser();
			}

			// Set tenant if one is available
			Object tenantValue = schedulerContext.get(SchedulerJob.TENANT);
			if (tenantValue instanceof Tenant) {
				Tenant tenant = (Tenant) tenantValue;
				// The tenant holds only for this execution, because ExecutionContextHolder is
				// cleared in the finally block.
				ExecutionContextHolder.get().setTenant(tenant);
				logger.debug("Tenant for job [{}] set to [{}]", jobKey, tenant.getIdentifier());
			} else {
				logger.warn("Job [{}]: No tenant found in SchedulerContext!", jobKey);
			}

			// determine and set the source group for the current job for further processsing
			ExecutionContextHolder.get().set(CXScheduler.GROUP_NAME, jobKey.getGroup());

			// The JobDataMap contains data written to the job details or a trigger
			JobDataMap jobDataMap = context.getMergedJobDataMap();

			// Set license token.
			final String licenseToken = jobDataMap.getString(SchedulerJob.LICENSE_TOKEN);
			// An empty token is treated like a missing one and falls back to License.initialize().
			if (licenseToken != null && !licenseToken.isEmpty()) {
				License.setSelectedToken(licenseToken);
				logger.debug("License token for job [{}] set", jobKey);
			} else {
				logger.warn("No license token found in job configuration ({}/{})! Trying with default.", jobKey, triggerKey);
				License.initialize();
			}

			// Prepare black list for current job
			@SuppressWarnings("unchecked")
			Map<String, Set<String>> blackListMap = (Map<String, Set<String>>) schedulerContext.get(BLACKLIST_KEY);
			// Blacklists are keyed by the full job key (group and name), while the log above is
			// keyed by name only. A set survives between runs for as long as the map in the
			// SchedulerContext does.
			Set<String> blacklist = blackListMap.get(jobKey.toString());
			if (blacklist == null) {
				blacklist = new HashSet<String>();
				// The new set is stored so that entries added by executeJob are still there on the
				// next run.
				blackListMap.put(jobKey.toString(), blacklist);
			}

			// call concrete implementation
			executeJob(schedulerContext, context, jobDataMap, blacklist);
			logger.info("Done executing job [{}] triggered by [{}]", jobKey, triggerKey);

		} catch (Throwable e) {
			logger.error("Job [{}]: Error while executing job!", jobKey, e);
			throw new JobExecutionException("Error while executing job [" + jobKey.toString() + "]!", e);
		} finally {
			logger.debug("Cleaning execution and security context for job [{}]", jobKey);
			// Cleanup ExecutionContext and SecurityContext to avoid side effects across jobs
			ExecutionContextHolder.clear();
			License.clearContext();
			ContexSecurityTool.clearAuthentication();
		}
	}

	/**
	 * Executes the job. Hook method for concrete implementations.
	 * 
	 * @param schedulerContext
	 * @param context
	 * @param jobDataMap
	 * @param blacklist
	 * @throws JobExecutionException
	 */
	protected abstract void executeJob(SchedulerContext schedulerContext, JobExecutionContext context, final JobDataMap jobDataMap, Set<String> blacklist)
			throws JobExecutionException;

	/**
	 * Creates a map with the configuration parameters for the running job. Either the given parameterMap is returned or the subscription parameters are merged
	 * with the configuration from the ConfigurationProvider.
	 * 
	 * @param parameterMap
	 * @return Map with configuration parameters
	 */
	protected Map<String, Object> createMergedConfigMap(Map<String, Object> parameterMap) {
		try {
			// Any failure here is logged, and the caller gets the unmerged parameterMap.
			ConfigurationProvider configurationProvider = (ConfigurationProvider) CXModuleManagerFactory.getInstance().getManagementModuleManager()
					.getCommonBean(ConfigurationProvider.class);
			final String id = (String) parameterMap.get(CXScheduler.SUBSCRIPTION_ID);
			if (!StringUtils.isEmpty(id)) {
				logger.debug("Loading configuration for identifier [{}]", id);
				// A copy keeps the caller's map unchanged. Configuration values override
				// parameters with the same key, so {SUBSCRIPTION_ID=x, A=1} merged with {A=2}
				// gives A=2.
				final Map<String, Object> finalParameterMap = new HashMap<String, Object>(parameterMap);
				Map<String, Object> configMap = configurationProvider.getConfiguration(id);
				if (configMap != null && !configMap.isEmpty()) {
					finalParameterMap.putAll(configMap);
					return finalParameterMap;
				} else {
					logger.debug("No subscription parameters found for identifier [{}]", id);
				}
			} else {
				logger.debug("No configuration identifier found.");
			}
		} catch (Exception e) {
			logger.error("Cannot load configuration from ConfigurationProvider!", e);
		}
		// The same instance is returned when there is no id, no configuration, or an error.
		return parameterMap;
	}
}
