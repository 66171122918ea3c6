package de.zalronix.scheduler.config;

import de.zalronix.scheduler.api.job.ErrorHandler;
import de.zalronix.scheduler.api.job.resource.PathBuilder;
import de.zalronix.scheduler.api.job.resource.ResourceHandler;

import java.io.File;
import java.net.MalformedURLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.support.GenericXmlApplicationContext;

/**
 * We use a specified scheduler-configuration.xml file to initialize
 * the scheduler configuration.
 * The path to this file can be set via the System property <code>de.zalronix.scheduler.config.path</code>!
 * <br>
 * If this system property is <code>NULL</code> we use the scheduler-configuration.xml from the directory
 * given by <code>ityx.conf</code>.
 * If this property is also <code>NULL</code> we will try to use the scheduler-configuration.xml from the <code>user.home</code>.
 * If the file does not exist we fall back to the default scheduler configuration from the classpath.
 * </br>
 */
@Configuration
public class SchedulerConfiguration {

    private static final Logger LOGGER = LoggerFactory.getLogger(SchedulerConfiguration.class);
    private ApplicationContext ctx;

    public SchedulerConfiguration() throws MalformedURLException {

        // An explicit path is passed to Spring unchanged and is not checked for existence. It may
        // carry a prefix such as "classpath:" or "file:".
        final String configurationPath = System.getProperty("de.zalronix.scheduler.config.path");

        if (configurationPath != null) {
            this.init(configurationPath);
        } else {

            // When ityx.conf is unset, the file is looked up in user.home.
            final String confDir = System.getProperty("ityx.conf", System.getProperty("user.home"));
            final File confFile = new File(confDir, "scheduler-configuration.xml");

            if (confFile.exists()) {
                // Converted to a file URL because Spring resolves a location without a prefix as a
                // classpath resource.
                this.init(confFile.toURI().toURL().toExternalForm());
            } else {
                LOGGER.warn("File [{}] does not exist. Using internal default configuration.", confFile.toURI().toURL().toExternalForm());
                this.init("classpath:/default-scheduler-configuration.xml");
            }
        }

    }

    /**
     * Initialize the scheduler configuration from the given config resource
     *
     * @param configResource resource to initialize from
     */
    private void init(String configResource) {
        LOGGER.info("Initializing scheduler configuration from [{}]", configResource);

        // This constructor loads and refreshes at once, so an invalid configuration fails
        // SchedulerConfiguration's own construction.
        ctx = new GenericXmlApplicationContext(configResource);
    }


    /**
     * The bean methods delegate to the separate context from init. It must hold exactly one bean
     * of each requested type, otherwise getBean throws.
     */
    @Bean(name = "errorHandler")
    public ErrorHandler getErrorHandler() {
        return ctx.getBean(ErrorHandler.class);
    }

    @Bean(name = "pathBuilder")
    public PathBuilder getPathBuilder() {
        return ctx.getBean(PathBuilder.class);
    }

    @Bean(name = "resourceHandler")
    public ResourceHandler getResourceHandler() {
        return ctx.getBean(ResourceHandler.class);
    }
}
