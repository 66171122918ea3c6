/*
 * Plugs the scheduler into the module framework. initialize builds a child Spring context, on top
 * of the shared configuration, that holds a CXSchedulerClient bean, and the getService lookups
 * read from that context. The getService lookups therefore fail until initialize has run. The
 * export, import and delete transfer methods skip that context and fetch CXScheduler from
 * ContexServiceLocator directly. They work on a tenant, either turning its identifier into unit
 * and master or, on overwrite, matching it against each job's tenant.
 */
package de.zalronix.scheduler.client;

import de.zalronix.contex.execution.ctx.Tenant;
import de.zalronix.contex.module.CXClientModule;
import de.zalronix.contex.module.ModuleType;
import de.zalronix.contex.module.manager.ServiceRegistry;
import de.zalronix.contex.module.transfer.CXModuleData;
import de.zalronix.contex.module.transfer.CXTransferableModule;
import de.zalronix.contex.module.transfer.TransferContext;
import de.zalronix.contex.module.transfer.exception.TransferException;
import de.zalronix.contex.module.util.ServiceUtil;
import de.zalronix.contex.service.ContexServiceLocator;
import de.zalronix.scheduler.api.exception.CXSchedulerException;
import de.zalronix.scheduler.api.job.QuartzJobModule;
import de.zalronix.scheduler.api.service.CXScheduler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.GenericApplicationContext;

public class CXSchedulerModuleClient implements CXClientModule, CXTransferableModule {

	/**
	 * Assigned only after refresh has completed, so the lookups never see a context that is not
	 * ready.
	 */
	private ApplicationContext ctx;

	@Override
	public String getModuleName() {
		return "CXScheduler";
	}

	@Override
	public void initialize(ApplicationContext commonConfiguration, ServiceRegistry registry) {
		// The parent makes beans from the shared configuration visible through this context's
		// getBean calls.
		GenericApplicationContext context = new GenericApplicationContext(commonConfiguration);
		context.registerBean(CXSchedulerClient.class);
		context.refresh();
		ctx = context;
	}

	@Override
	public Object getService(String name) {
		// ctx stays null until initialize builds it, so a lookup before that fails fast with
		// IllegalStateException instead of a NullPointerException from getBean.
		if (ctx == null) {
			throw new IllegalStateException("Module '" + getModuleName() + "' is not initialized!");
		}
		return ctx.getBean(name);
	}

	@Override
	public <T> T getService(Class<T> clazz) {
		if (ctx == null) {
			throw new IllegalStateException("Module '" + getModuleName() + "' is not initialized!");
		}
		return ctx.getBean(clazz);
	}

	@Override
	public <T> T getService(String name, Class<T> clazz) {
		if (ctx == null) {
			throw new IllegalStateException("Module '" + getModuleName() + "' is not initialized!");
		}
		return ctx.getBean(name, clazz);
	}

	@Override
	public boolean start() {
		return ServiceUtil.isServiceEnabled(getModuleName());
	}

	@Override
	public ModuleType getModuleType() {
		return ModuleType.Management;
	}

	@Override
	public CXModuleData exportConfiguration(String identifier, TransferContext context) throws TransferException {
		try {
			// Tenant splits the identifier into the unit and master the scheduler expects.
			// Failures here or in the export are all rethrown as TransferException.
			Tenant tenant = new Tenant(identifier);
			CXScheduler scheduler =
					ContexServiceLocator.getInstance().getService(CXScheduler.class);
			String xml = scheduler.exportConfiguration(tenant.getUnit(), tenant.getMaster());
			// Pairs the exported XML with this module's class.
			return new CXModuleData(this.getClass(), xml);
		} catch (Exception e) {
			throw new TransferException(getModuleName(), "Cannot export configuration for '" + identifier + "'", e);
		}
	}

	@Override
	public void importConfiguration(String identifier,
			CXModuleData data, TransferContext context) throws TransferException {
		try {
			CXScheduler scheduler =
					ContexServiceLocator.getInstance().getService(CXScheduler.class);

			/* delete old jobs, if OVERWRITE is defined */
			Boolean overwrite = (Boolean) context.get("OVERWRITE");
			// A missing OVERWRITE key counts as false and skips deletion. A non-Boolean value
			// fails the cast and is rethrown as TransferException.
			if (overwrite != null && overwrite) {
				List<QuartzJobModule> jobs = scheduler.listAllJobs();
				for (QuartzJobModule job : jobs) {
					// Jobs are matched against the whole identifier string, not against unit and
					// master as in deleteConfiguration. All other tenants' jobs are left in place.
					if (!identifier.equals(job.getTenant())) {
						continue;
					}
					scheduler.deleteJob(job);
				}
			}

			// Stays null when absent and is passed on unchanged.
			String licenseToken = (String) context.get("LICENSE_TOKEN");

			/* import jobs with parameters */
			Map<String, Object> map = context.getAsMap(CXScheduler.CXSCHEDULER);
			Map<String, String> additionalParameters = new HashMap<String, String>();
			// Every value is stringified with String.valueOf. An Integer 5 becomes "5", and a null
			// value becomes the text "null".
			for (Map.Entry<String, Object> entry : map.entrySet()) {
				String key = entry.getKey();
				Object value = entry.getValue();
				additionalParameters.put(key, String.valueOf(value));
			}
			// Deletion has already run by this point, so if the import throws, the deleted jobs
			// stay gone.
			scheduler.importConfiguration(identifier, data.getModuleData(), licenseToken, additionalParameters);
		} catch (Exception e) {
			throw new TransferException(getModuleName(), "Cannot import configuration for '" + identifier + "'", e);
		}
	}

	@Override
	public void deleteConfiguration(String identifier, TransferContext context) throws TransferException {
		// Unlike export and import, this runs outside a try, so failures from Tenant or listJobs
		// propagate unwrapped.
		Tenant tenant = new Tenant(identifier);
		CXScheduler scheduler =
				ContexServiceLocator.getInstance().getService(CXScheduler.class);
		List<QuartzJobModule> jobs = scheduler.listJobs(tenant.getUnit(), tenant.getMaster());
		for (QuartzJobModule job : jobs) {
			try {
				// The first failing delete ends the loop. Jobs deleted before it stay deleted, and
				// later ones are kept.
				scheduler.deleteJob(job);
			} catch (CXSchedulerException e) {
				throw new TransferException(getModuleName(), "Cannot delete content of '" + identifier + "'!", e);
			}
		}
	}

}
