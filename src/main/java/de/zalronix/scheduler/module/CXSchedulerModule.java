/*
 * Registers the scheduler as a server module of the Management type. It updates the scheduler's
 * database tables through Hibernate, builds the scheduler context when initialized, and reports
 * whether the module may start. Whether the jobs themselves run is decided separately during
 * initialization, by the disabled flag.
 */
package de.zalronix.scheduler.module;

import de.zalronix.contex.CXProperties;
import de.zalronix.contex.hibernate.HibernateUpdateUtil;
import de.zalronix.contex.module.CXModuleException;
import de.zalronix.contex.module.CXOrderedModule;
import de.zalronix.contex.module.CXPersistentModule;
import de.zalronix.contex.module.CXServerModule;
import de.zalronix.contex.module.ModuleType;
import de.zalronix.contex.module.util.ServiceUtil;
import de.zalronix.dao.dbutil.DBPropertyUtil;
import de.zalronix.scheduler.ItyxScheduler;

import java.util.Properties;

import org.hibernate.cfg.Configuration;
import org.springframework.context.ApplicationContext;

public class CXSchedulerModule implements CXServerModule, CXOrderedModule, CXPersistentModule {

    @Override
    public String getModuleName() {
        return "Scheduler";
    }

    @Override
    public ModuleType getModuleType() {
        return ModuleType.Management;
    }

    @Override
    public boolean performUpdate(ModuleType moduleType) {
        return moduleType.equals(getModuleType());
    }

    @Override
    public void updateDatabase(Properties connectionProperties, boolean update, boolean drop) {
        // create hibernate connection properties
        Properties hibernateProperties = DBPropertyUtil.createHibernateProperties(connectionProperties);
        // Copied after the Hibernate properties are derived, so any key present in both keeps the
        // raw connection value.
        hibernateProperties.putAll(connectionProperties);

        Configuration cfg = new Configuration();
        cfg.setProperties(hibernateProperties);
        cfg.configure("scheduler-hibernate.cfg.xml");

        HibernateUpdateUtil.performDatabaseUpdate(cfg, drop, update);
    }

    @Override
    public void initialize(ApplicationContext parent) throws CXModuleException {
        try {
            // Jobs are started unless the disabled property is true; the ItyxScheduler constructor
            // builds the context either way.
            new ItyxScheduler(!CXProperties.getBoolean("de.zalronix.scheduler.api.start.disabled"));
        } catch (Exception e) {
            throw new CXModuleException(getModuleName(), "Cannot initialize module!", e);
        }
    }

    @Override
    public boolean start() {
        // A missing property counts as "true"; any other value, such as "false" or "yes", turns
        // the module off.
        return ServiceUtil.isServiceEnabled(getModuleName()) && (System.getProperty("de.zalronix.module.scheduler.enabled", "true").equalsIgnoreCase("true"));
    }

    @Override
    public int order() {
        return Integer.MAX_VALUE - 1;
    }
}
