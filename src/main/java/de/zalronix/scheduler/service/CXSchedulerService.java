package de.zalronix.scheduler.service;

import de.zalronix.contex.execution.ExecutionContextHolder;
import de.zalronix.contex.execution.ctx.Tenant;
import de.zalronix.scheduler.api.exception.CXSchedulerException;
import de.zalronix.scheduler.api.job.QuartzJobModule;
import de.zalronix.scheduler.api.job.QuartzTriggerModule;
import de.zalronix.scheduler.api.job.SchedulerJob;
import de.zalronix.scheduler.api.job.SchedulerLog;
import de.zalronix.scheduler.api.monitoring.JobLog;
import de.zalronix.scheduler.api.service.BlacklistEntry;
import de.zalronix.scheduler.api.service.CXScheduler;
import de.zalronix.scheduler.persistence.dao.CXJobDao;
import de.zalronix.scheduler.persistence.dao.JobCollection;
import de.zalronix.scheduler.persistence.dao.JobMarshaller;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.JAXBException;

import org.quartz.SchedulerException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Presents the scheduler service for managing the configuration of scheduler jobs and
 * triggers.
 */
@PreAuthorize("hasRole('ROLE_ADMIN') or hasRole('ROLE_SCHEDULER')")
public class CXSchedulerService implements CXScheduler, ApplicationContextAware {

    private static final Logger logger = LoggerFactory.getLogger(CXSchedulerService.class);
    private QuartzSchedulerManager schedulerManager;
    private CXJobDao dao;
    private Map<String, Set<String>> jobBlacklist;
    private ApplicationContext applicationContext;

    /**
     * Initializes the scheduler service by loading all job configurations from the repository
     * and adding them to the scheduler.
     */
    void initialize() {
        // The transaction is opened by hand instead of through @Transactional. Any failure is only
        // logged, so startup continues without any jobs loaded.
        PlatformTransactionManager txManager = applicationContext.getBean(PlatformTransactionManager.class);
        TransactionTemplate txTemplate = new TransactionTemplate(txManager);
        txTemplate.execute(new TransactionCallback<Void>() {
            public Void doInTransaction(TransactionStatus status) {
                try {
                    // load all jobs
                    List<QuartzJobModule> jobConfigurations = dao.loadAll();
                    schedulerManager.addJobs(jobConfigurations);
                } catch (final Exception e) {
                    logger.error("Unable to initialize scheduler!", e);
                }
                return null;
            }
        });
    }

    /**
     * Start quartz scheduler and all registered jobs.
     *
     * @throws CXSchedulerException error during starting
     */
    public void startAllJobs() throws CXSchedulerException {
        try {
            logger.info("Starting all jobs");
            schedulerManager.startup();
        } catch (Exception e) {
            throw new CXSchedulerException("Unable to start scheduler!", e);
        }
    }

    /**
     * Stop all running jobs.
     *
     * @throws CXSchedulerException error during stopping
     */
    public void stopAllJobs() throws CXSchedulerException {
        try {
            logger.info("Stopping all jobs");
            // Puts the scheduler into standby instead of shutting it down, so startAllJobs can
            // start it again.
            schedulerManager.standby();
        } catch (Exception e) {
            throw new CXSchedulerException("Unable to stop scheduler!", e);
        }
    }

    /**
     * Starts all jobs for the tenant of the current execution context (default tenant if none is set).
     */
    public void startJobs() throws CXSchedulerException {
        try {
            Tenant tenant = ExecutionContextHolder.get().getTenant();
            if (tenant == null) {
                logger.warn("No tenant set in ExecutionContext. Using default!");
                // A default Tenant is used, and its identifier selects which tenant's jobs are
                // started.
                tenant = new Tenant();
            }
            String tenantIdentifier = tenant.getIdentifier();

            logger.debug("Starting all jobs for tenant [{}]", tenantIdentifier);
            schedulerManager.start(tenantIdentifier);
        } catch (Exception e) {
            throw new CXSchedulerException("Unable to start scheduler!", e);
        }
    }

    /**
     * Starts all jobs for a given tenant.
     *
     * @param unit   tenant unit
     * @param master tenant master
     * @throws CXSchedulerException error during starting scheduler
     */
    public void startJobs(final String unit, final String master) throws CXSchedulerException {
        // Tenant identifiers have the form "unit/master". For example, unit "u1" and master "m1"
        // give "u1/m1". Tenant in JobDetailTool splits this same form.
        String identifier = unit + "/" + master;
        startJobs(identifier);
    }

    /**
     * Starts all jobs for a given tenant.
     *
     * @param identifier tenant identifier
     * @throws CXSchedulerException if error occur during scheduler start
     */
    public void startJobs(String identifier) throws CXSchedulerException {
        try {
            logger.debug("Starting all jobs for tenant [{}]", identifier);
            schedulerManager.start(identifier);
        } catch (Exception e) {
            throw new CXSchedulerException("Unable to start scheduler!", e);
        }
    }


    /**
     * Starting all jobs within given group for tenant with given unit and master.
     * The group must not be undefined and must exist otherwise an exception is thrown.
     *
     * @param unit   unit
     * @param master master
     * @param group  group (must exist otherwise an exception is thrown)
     * @throws CXSchedulerException to indicate the group does not exist or another error occurs
     */
    public void startJobGroup(final String unit, final String master, final String group) throws CXSchedulerException {
        try {
            logger.debug("Starting job group [{}@{}/{}]", group, unit, master);
            schedulerManager.startGroup(unit + "/" + master, group);
        } catch (Exception e) {
            throw new CXSchedulerException("Unable to create scheduler!", e);
        }
    }

    /**
     * Starting a given job.
     *
     * @param identifier tenant identifier
     * @param groupname  group name
     * @param jobname    job name
     * @throws CXSchedulerException if job does not exist
     */
    public void startJob(final String identifier, final String groupname, final String jobname) throws CXSchedulerException {
        try {
            logger.debug("Starting job [{}:{}@{}]", groupname, jobname, identifier);
            schedulerManager.startJob(identifier, groupname, jobname);
        } catch (Exception e) {
            throw new CXSchedulerException("Unable to create scheduler!", e);
        }
    }

    /**
     * Stopping a given job.
     *
     * @param identifier tenant identifier
     * @param groupname  group name
     * @param jobname    job name
     * @throws CXSchedulerException if job does not exist
     */
    public void stopJob(final String identifier, final String groupname, final String jobname) throws CXSchedulerException {
        try {
            logger.debug("Stopping job [{}:{}@{}]", groupname, jobname, identifier);
            schedulerManager.stopJob(identifier, groupname, jobname);
        } catch (Exception e) {
            throw new CXSchedulerException("Unable to create scheduler!", e);
        }
    }

    /**
     * Stopping all jobs within given group for tenant with given unit and master.
     * The group must not be undefined and must exist otherwise an exception is thrown.
     *
     * @param unit   unit
     * @param master master
     * @param group  group (must exist otherwise an exception is thrown)
     * @throws CXSchedulerException to indicate the group does not exist or another error occurs
     */
    public void stopJobGroup(final String unit, final String master, final String group) throws CXSchedulerException {
        try {
            logger.debug("Stopping job group [{}@{}/{}]", group, unit, master);
            schedulerManager.stopGroup(unit + "/" + master, group);
        } catch (Exception e) {
            throw new CXSchedulerException("Unable to stop job group [" + group + "] for tenant [" + unit + "/" + master + "]!", e);
        }
    }

    /**
     * Shutdown scheduler manager
     *
     * @throws CXSchedulerException to indicate that shutdown failed
     */
    public void shutdown() throws CXSchedulerException {
        // Only SchedulerException is wrapped; runtime exceptions propagate unchanged.
        try {
            logger.info("Shutting down scheduler");
            schedulerManager.shutdown();
        } catch (SchedulerException e) {
            throw new CXSchedulerException("Shutdown failed!", e);
        }
    }

    /**
     * Stops all jobs for a given tenant.
     *
     * @param unit   tenant unit
     * @param master tenant master
     * @throws CXSchedulerException error during stopping scheduler
     */
    public void stopJobs(final String unit, final String master) throws CXSchedulerException {
        try {
            logger.debug("Stopping jobs for tenant [{}/{}]", unit, master);
            String schedulerName = unit + "/" + master;
            schedulerManager.stop(schedulerName);
        } catch (SchedulerException e) {
            throw new CXSchedulerException("Unable to stop scheduler!", e);
        }
    }

    /**
     * Deletes all jobs for a tenant.
     *
     * @param unit   unit
     * @param master master
     * @throws CXSchedulerException if jobs cannot be deleted
     */
    @Transactional(rollbackFor = Throwable.class)
    public void deleteJobs(final String unit, final String master) throws CXSchedulerException {
        String tenant = unit + "/" + master;
        deleteJobs(tenant);
    }

    /**
     * Deletes all jobs for a tenant.
     *
     * @param tenant tenant identifier
     * @throws CXSchedulerException if jobs cannot be deleted
     */
    @Transactional(rollbackFor = Throwable.class)
    public void deleteJobs(final String tenant) throws CXSchedulerException {
        logger.debug("Deleting jobs for tenant [{}]", tenant);

        // Database rows are removed before the scheduler entries. With rollbackFor Throwable, a
        // failing scheduler deletion rolls the removed rows back.
        List<QuartzJobModule> jobs = dao.findByTenant(tenant);
        for (QuartzJobModule quartzJobModule : jobs) {
            dao.delete(quartzJobModule);
        }

        try {
            schedulerManager.delete(tenant);
        } catch (SchedulerException e) {
            throw new CXSchedulerException("Unable to delete scheduler!", e);
        }
    }

    /**
     * Creates all given jobs for given tenant.
     *
     * @param identifier tenant identifier
     * @param jobs       list of jobs
     * @throws CXSchedulerException if creation fails
     */
    @Transactional(rollbackFor = Throwable.class)
    public void createJobs(String identifier, final List<QuartzJobModule> jobs) throws CXSchedulerException {
        // Overwrites the tenant of each passed job object. Any failing job throws out of the loop,
        // and with rollbackFor Throwable the jobs already saved in this transaction are rolled
        // back.
        for (QuartzJobModule job : jobs) {
            job.setTenant(identifier);
            createJob(job);
        }
    }

    /**
     * Create a new scheduler job.
     *
     * @param jobConfig job configuration
     * @return job configuration, which is added to scheduler and stored in database
     * @throws CXSchedulerException if error occur while storing or adding job to scheduler
     */
    @Transactional(rollbackFor = Throwable.class)
    public QuartzJobModule createJob(QuartzJobModule jobConfig) throws CXSchedulerException {
        try {
            logger.debug("Creating job [{}:{}@{}]", jobConfig.getGroup(), jobConfig.getTitle(), jobConfig.getTenant());
            // Saved before scheduling, so a scheduling failure rolls the save back through
            // rollbackFor Throwable.
            dao.save(jobConfig);
            schedulerManager.addJobs(Collections.singletonList(jobConfig));
            return jobConfig;
        } catch (final Exception e) {
            throw new CXSchedulerException("Unable to create scheduler job!", e);
        }
    }

    /**
     * Deletes a scheduler job.
     *
     * @param jobConfig job configuration
     * @throws CXSchedulerException if error occur while deleting the job
     */
    @Transactional(rollbackFor = Throwable.class)
    public void deleteJob(QuartzJobModule jobConfig) throws CXSchedulerException {
        try {
            logger.debug("Deleting job [{}:{}@{}]", jobConfig.getGroup(), jobConfig.getTitle(), jobConfig.getTenant());
            dao.delete(jobConfig);
            schedulerManager.delete(jobConfig);
        } catch (final Exception e) {
            throw new CXSchedulerException("Unable delete scheduler job!", e);
        }
    }

    /**
     * Updates the given scheduler job and rebuild the job.
     *
     * @param jobConfig job to update
     * @return updated job
     * @throws CXSchedulerException error if job cannot be updated
     */
    @Transactional(rollbackFor = Throwable.class)
    public QuartzJobModule updateJob(QuartzJobModule jobConfig) throws CXSchedulerException {
        logger.debug("Updating job [{}:{}@{}]", jobConfig.getGroup(), jobConfig.getTitle(), jobConfig.getTenant());

        try {
            // The stored job leaves its scheduler before the update is pushed, so a changed tenant,
            // title or group and a removed trigger leave nothing behind.
            long id = jobConfig.getId();
            if (id != 0) {
                QuartzJobModule oldJobConfig = dao.load(id);
                if (oldJobConfig != null) {
                    schedulerManager.delete(oldJobConfig);
                }
            }

            final QuartzJobModule update = dao.update(jobConfig);
            schedulerManager.updateJob(jobConfig.getTenant(), jobConfig);
            // Returns the object from dao.update, while the scheduler was updated with the passed
            // jobConfig.
            return update;
        } catch (final Exception e) {
            throw new CXSchedulerException("Unable to update scheduler job!", e);
        }
    }

    /**
     * Returns all jobs configured for a tenant.
     *
     * @param unit   unit
     * @param master master
     * @return list of job configurations
     */
    @Transactional
    public List<QuartzJobModule> listJobs(String unit, String master) {
        return dao.findByTenant(unit + "/" + master);
    }

    /**
     * Returns all jobs configured for every tenant.
     *
     * @return list of job configurations
     */
    @Transactional
    public List<QuartzJobModule> listAllJobs() {
        return dao.loadAll();
    }

    /**
     * Activate or deactivate a job.
     *
     * @param identifier tenant identifier
     * @param jobname    job name
     * @param activate   flag indicating if job should be activated or deactivated
     * @throws CXSchedulerException if error occur while de/activating jobs
     */
    @Transactional(rollbackFor = Throwable.class)
    public void activateJob(final String identifier, final String jobname, final boolean activate) throws CXSchedulerException {
        try {
            // No matching job makes this a no-op. Every trigger of every match gets the same flag,
            // which is stored before the job is started or stopped in its own group.
            List<QuartzJobModule> jobs = dao.findByTenantAndJobName(identifier, jobname);

            for (QuartzJobModule job : jobs) {
                Set<QuartzTriggerModule> triggers = job.getTriggers();
                for (QuartzTriggerModule trigger : triggers) {
                    trigger.setActivate(activate);
                }
                dao.update(job);

                if (activate) {
                    schedulerManager.startJob(identifier, job.getGroup(), jobname);
                } else {
                    schedulerManager.stopJob(identifier, job.getGroup(), jobname);
                }
            }
        } catch (SchedulerException e) {
            // Only SchedulerException is wrapped here.
            throw new CXSchedulerException("Cannot de/activate job!", e);
        }
    }

    /**
     * Exports all jobs of the given tenant as result as XML data structure.
     *
     * @param unit   unit
     * @param master master
     * @return String with XML of jobs
     */
    @Transactional
    public String exportConfiguration(String unit, String master) throws CXSchedulerException {
        try {
            List<QuartzJobModule> jobs = listJobs(unit, master);
            return new JobMarshaller().marshal(jobs);
        } catch (JAXBException e) {
            throw new CXSchedulerException("Cannot export configuration!", e);
        }
    }

    /**
     * Parses the given XML string for CXJob elements and stores all for the given tenant.
     *
     * @param identifier tenant identifier
     * @param xml        XML string
     * @throws CXSchedulerException if errors occur
     */
    @Transactional(rollbackFor = CXSchedulerException.class)
    public void importConfiguration(final String identifier, final String xml, final String licenseToken,
                                    final Map<String, String> additionalParameters) throws CXSchedulerException {
        try {
            JobCollection jobCollection = new JobMarshaller().unmarshalCollection(xml);
            List<QuartzJobModule> jobs = jobCollection.getJobs();

            // A null or empty token keeps the token each imported job already has.
            if (!(licenseToken == null || licenseToken.isEmpty())) {
                for (QuartzJobModule quartzJobModule : jobs) {
                    quartzJobModule.setLicenseToken(licenseToken);
                }
            }

            if (additionalParameters != null) {
                for (QuartzJobModule quartzJobModule : jobs) {
                    // GROUP_NAME replaces the group. JOB_NAME is appended to the title: title
                    // "Import" with JOB_NAME "A" becomes "Import-A".
                    Object group = additionalParameters.get(GROUP_NAME);
                    if (group != null) {
                        quartzJobModule.setGroup(group.toString());
                    }
                    Object jobname = additionalParameters.get(JOB_NAME);
                    if (jobname != null) {
                        String title = quartzJobModule.getTitle();
                        quartzJobModule.setTitle(title + "-" + jobname.toString());
                    }
                    // All additional parameters, including GROUP_NAME and JOB_NAME, are copied
                    // into the job parameters, overwriting equal keys. They later end up as Quartz
                    // job data.
                    quartzJobModule.getParameters().putAll(additionalParameters);
                }
            }
            createJobs(identifier, jobs);
        } catch (Exception e) {
            throw new CXSchedulerException("Cannot import configuration!", e);
        }
    }

    /**
     * Instantly executes the given job.
     *
     * @param job scheduler job
     * @throws CXSchedulerException in errors or missing privileges
     */
    public void executeJob(final QuartzJobModule job) throws CXSchedulerException {
        try {
            logger.debug("Executing job [{}:{}@{}]", job.getGroup(), job.getTitle(), job.getTenant());
            schedulerManager.executeJob(job);
        } catch (SchedulerException e) {
            throw new CXSchedulerException(e);
        }
    }

    /**
     * Returns true if job is currently running.
     *
     * @param job scheduler job
     * @throws CXSchedulerException in errors or missing privileges
     */
    @Override
    public boolean isJobRunning(QuartzJobModule job) throws CXSchedulerException {
        try {
            return schedulerManager.isJobRunning(job);
        } catch (SchedulerException e) {
            throw new CXSchedulerException(e);
        }
    }

    /**
     * All entries in the blacklist will be removed.
     */
    public void purgeBlacklist() {
        // The map is null when setJobBlacklist was never called.
        if (jobBlacklist != null) {
            logger.info("clearing job blacklist");
            jobBlacklist.clear();
        } else {
            logger.warn("job blacklist not defined");
        }
    }

    /**
     * Returns list of blacklist entries.
     *
     * @return list of {@link BlacklistEntry} (empty list if no blacklist entries are available)
     */
    public List<BlacklistEntry> getBlacklist() {
        // Flattens the map into one entry per map key and identifier. For example, {"k": {"a",
        // "b"}} gives two entries.
        List<BlacklistEntry> result = new ArrayList<BlacklistEntry>();
        if (jobBlacklist == null) {
            return result;
        }
        Set<Map.Entry<String, Set<String>>> entrySet = jobBlacklist.entrySet();

        for (Map.Entry<String, Set<String>> entry : entrySet) {
            String jobName = entry.getKey();
            Set<String> resourceNames = entry.getValue();

            for (String resourceName : resourceNames) {
                result.add(new BlacklistEntry(jobName, resourceName));
            }
        }
        return result;
    }

    public QuartzSchedulerManager getSchedulerManager() {
        return schedulerManager;
    }

    public void setSchedulerManager(final QuartzSchedulerManager schedulerManager) {
        this.schedulerManager = schedulerManager;
    }

    public CXJobDao getDao() {
        return dao;
    }

    public void setDao(final CXJobDao dao) {
        this.dao = dao;
    }

    public void setJobBlacklist(Map<String, Set<String>> jobBlacklist) {
        this.jobBlacklist = jobBlacklist;
    }

    public void setApplicationContext(final ApplicationContext applicationContext) throws BeansException {
        this.applicationContext = applicationContext;
    }

    @Override
    public JobLog getLogForJob(QuartzJobModule job) {
        // The scheduler context must contain a SchedulerLog under "LOG". Logs are keyed only by
        // "JOB_" plus the title, as in JobDetailTool.createProcessKey, so jobs with equal titles
        // share a log.
        SchedulerLog log = (SchedulerLog) schedulerManager.getSchedulerContext().get(SchedulerJob.LOG);
        return log.getLogForJob("JOB_" + job.getTitle());
    }
}
