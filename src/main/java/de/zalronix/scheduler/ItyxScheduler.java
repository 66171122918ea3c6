package de.zalronix.scheduler;

import de.zalronix.contex.CXLogger;
import de.zalronix.contex.security.util.ContexSecurityTool;
import de.zalronix.scheduler.api.exception.CXSchedulerException;
import de.zalronix.scheduler.api.service.CXScheduler;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;

/**
 * Bootstraps the Spring application context of the ITYX Scheduler and
 * optionally starts all scheduler jobs.
 */
public class ItyxScheduler {

    /**
     * Creates ITYX Scheduler instance von default configuration and starts the
     * Quartz managed scheduler.
     */
    public ItyxScheduler() throws BeansException, CXSchedulerException {
        // Starts the jobs immediately; use ItyxScheduler(false) to only build the context.
        this(true);
    }

    /**
     * Creates ITYX Scheduler instance von default configuration and starts the
     * Quartz managed scheduler is argument <code>start</code> is true.
     *
     * @param start flag indicating if the Quartz scheduler should be started automatically
     */
    public ItyxScheduler(boolean start) throws BeansException, CXSchedulerException {
        GenericApplicationContext ctx = new GenericApplicationContext();

        // evaluate configuration file
        final FileSystemResource resource = new FileSystemResource(System.getProperty("de.zalronix.scheduler.api.config", ""));
        Resource config;
        // An unset property yields an empty path, which never exists, so the classpath
        // cxscheduler.xml is also used when no path is configured, or when the file is missing or
        // unreadable.
        if (!resource.exists() || !resource.isReadable()) {
            config = new ClassPathResource("cxscheduler.xml");
        } else {
            config = resource;
        }

        XmlBeanDefinitionReader xmlReader = new XmlBeanDefinitionReader(ctx);
        xmlReader.loadBeanDefinitions(config);
        // Beans are created only on refresh, after all definitions are loaded. The CXScheduler
        // bean looked up below exists only from here on.
        ctx.refresh();

        // start scheduler?
        if (start) {
            try {
                // Jobs are started as the system user. The finally clears that authentication even
                // when the bean lookup or startup throws, so the thread keeps no system
                // credentials.
                ContexSecurityTool.authenticateAsSystemUser();
                CXScheduler scheduler = ctx.getBean(CXScheduler.class);
                scheduler.startAllJobs();
            } finally {
                ContexSecurityTool.clearAuthentication();
            }
        }
    }

    /**
     * Main used to bootstrap the Scheduler.
     *
     * @param args arguments (first argument is interpreted to decide if Quartz scheduler should be started)
     * @throws BeansException if errors occur during spring startup
     * @throws CXSchedulerException if errors occur with quartz scheduler
     */
    public static void main(final String[] args) throws BeansException, CXSchedulerException {
        boolean start = false;
        if (args.length > 0) {
            start = "start".equalsIgnoreCase(args[0]);
        }
        // check if scheduler is disabled - an explicit start argument still starts it
        final boolean disabled = Boolean.getBoolean("de.zalronix.scheduler.api.start.disabled");
        CXLogger.initialize();
        // Started when "start" is given or the disabled property is not "true". Without arguments
        // and without the property, the scheduler starts.
        new ItyxScheduler(start || !disabled);
    }
}
