/*
 * Synchronises the jobs stored in the database with a Quartz scheduler reached over RMI.
 * pushJobsToQuartz loads all job modules and deletes unit jobs in the scheduler that no longer
 * match a module. It then adds or replaces each job and creates or reschedules its triggers.
 * updateTrigger does the same for a single trigger, adding its job first when it is missing. Keys
 * and data maps come from JobDetailTool, and the scheduler proxy is built lazily on first use,
 * then reused.
 */
package de.zalronix.scheduler.persistence.push;

import de.zalronix.scheduler.api.job.QuartzJobModule;
import de.zalronix.scheduler.api.job.QuartzTriggerModule;
import de.zalronix.scheduler.persistence.dao.SchedulerDAO;

import java.io.IOException;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.persistence.EntityManager;

import org.apache.log4j.Logger;
import org.quartz.CalendarIntervalScheduleBuilder;
import org.quartz.CronScheduleBuilder;
import org.quartz.DailyTimeIntervalScheduleBuilder;
import org.quartz.Job;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SimpleScheduleBuilder;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.TriggerKey;
import org.quartz.impl.StdSchedulerFactory;
import org.quartz.impl.matchers.GroupMatcher;

/**
 * Pushes jobs and triggers to a remote quartz scheduler.
 */
@Deprecated
public class SchedulePush {

    private static final Logger logger = Logger.getLogger(SchedulePush.class);

    /**
     * Set by the first successful getScheduler call and reused afterwards.
     */
    private Scheduler scheduler;

    public SchedulePush() {
    }

    public Scheduler getScheduler() {
        if (null == scheduler) {
            try {
                Properties schedulerProperties = new Properties();
                schedulerProperties.setProperty("org.quartz.scheduler.instanceName", "ITyXScheduler");
                // RMI proxy mode with export off makes this a client of a scheduler running
                // elsewhere. Registry host and port come from system properties, defaulting to
                // localhost and 2099, and no registry is created here.
                schedulerProperties.setProperty("org.quartz.scheduler.rmi.proxy", "true");
                schedulerProperties.setProperty("org.quartz.scheduler.rmi.export", "false");
                schedulerProperties.setProperty("org.quartz.scheduler.rmi.registryHost", System.getProperty(
                        "de.zalronix.scheduler.api.registryHost", "localhost"));
                schedulerProperties.setProperty("org.quartz.scheduler.rmi.registryPort", System.getProperty(
                        "de.zalronix.scheduler.api.registryPort", "2099"));
                schedulerProperties.setProperty("org.quartz.scheduler.rmi.createRegistry", "false");
                schedulerProperties.setProperty("org.quartz.scheduler.skipUpdateCheck", "true");

                StdSchedulerFactory factory = new StdSchedulerFactory(schedulerProperties);
                scheduler = factory.getScheduler();

            } catch (SchedulerException e) {
                logger.fatal("Cannot instantiate scheduler!", e);
                // The field stays null after a failure, so the next call tries again.
                throw new IllegalStateException(e);
            }
        }

        return scheduler;
    }

    // Load jobs from database and push them to running quartz scheduler
    public void pushJobsToQuartz(final String unit, EntityManager em) throws IOException, ClassNotFoundException {

        // Modules are loaded before the scheduler is contacted, so a database error stops the push
        // before any scheduler change.
        final List<QuartzJobModule> modules = loadJobsFromDB(em);

        Scheduler scheduler = getScheduler();

        try {
            // A cleanup failure is only logged, and pushing the current modules still runs.
            Set<JobKey> existingJobs = findExistingJobs(scheduler, unit);
            removeNonExistingJobs(scheduler, unit, modules, existingJobs);
        } catch (SchedulerException e) {
            logger.warn("Cannot remove nonexisting jobs from scheduler!", e);
        }

        for (QuartzJobModule job : modules) {
            logger.debug("Creating job for process " + job.getModulename() + ".");
            // Each job is pushed on its own, so a SchedulerException for one job is logged and the
            // loop goes on. A ClassNotFoundException is not caught and ends the whole push.
            try {
                pushJob(unit, scheduler, job);
            } catch (SchedulerException e) {
                logger.fatal(
                        "Cannot create job for process " + job.getModulename(), e);
            }
        }
    }

    public void updateTrigger(final String unit, final QuartzTriggerModule triggerModule) throws SchedulerException,
            ClassNotFoundException
    {
        QuartzJobModule job = triggerModule.getJob();
        JobKey jobKey = JobDetailTool.createJobKey(unit, job);

        Scheduler scheduler = getScheduler();

        // Only a missing job is added. A job already in the scheduler keeps its stored detail, and
        // only the trigger is updated.
        if (!scheduler.checkExists(jobKey)) {
            createJob(unit, scheduler, job); // Erzeuge den Job, falls er noch nicht existiert.
        }

        this.createTrigger(scheduler, jobKey, job.getTitle(), triggerModule);
    }

    private void pushJob(final String unit, final Scheduler scheduler, QuartzJobModule process)
            throws SchedulerException, IOException, ClassNotFoundException
    {
        // A null key means no job was added, so no triggers are created for it.
        JobKey jobKey = this.createJob(unit, scheduler, process);
        if (jobKey != null) {
            this.createTriggerForJob(scheduler, jobKey, process);
        }
    }

    private JobKey createJob(final String unit, final Scheduler scheduler, QuartzJobModule process)
            throws ClassNotFoundException,
            SchedulerException
    {
        JobKey jobKey = JobDetailTool.createJobKey(unit, process);

        Class<? extends Job> job = JobDetailTool.createJob(process);
        if (job == null) {
            logger.fatal("Could not create Job. Wrong jobtype " + process.getJobClass());
            return null;
        }

        JobDetail jobDetail = JobDetailTool.accumulateJobDetails(unit, process, jobKey, job);
        // With replace set to true, a job already under this key is overwritten instead of causing
        // an error, so repeated pushes update its data.
        scheduler.addJob(jobDetail, true);

        return jobKey;
    }

    private Set<JobKey> findExistingJobs(final Scheduler scheduler, final String unit) throws SchedulerException {
        return scheduler.getJobKeys(GroupMatcher.<JobKey> jobGroupEquals(
                JobDetailTool.JOB_GROUP_PREFIX + unit));
    }

    private void removeNonExistingJobs(final Scheduler scheduler, final String unit, final List<QuartzJobModule> modules,
            final Set<JobKey> existingJobs)
                    throws SchedulerException
    {
        // Each scheduler key is compared with the key rebuilt from every module. Example: unit "A"
        // with modules "X" and "Y" and scheduler jobs A_X and A_Z deletes only A_Z. A module whose
        // title changed therefore loses its old job here, and it is re-added under the new key.
        for (JobKey jobKey : existingJobs) {
            boolean exists = false;

            for (QuartzJobModule module : modules) {
                JobKey moduleKey = JobDetailTool.createJobKey(unit, module);
                if (moduleKey.equals(jobKey)) {
                    exists = true;
                    break;
                }
            }

            if (!exists) {
                scheduler.deleteJob(jobKey);
                logger.info("Removing job " + jobKey + " from scheduler due to non existing job entry.");
            }
        }
    }

    private void createTriggerForJob(Scheduler scheduler, JobKey jobKey, QuartzJobModule process) {
        String groupName = process.getTitle();
        for (QuartzTriggerModule t : process.getTriggers()) {
            createTrigger(scheduler, jobKey, groupName, t);
        }
    }

    private void createTrigger(Scheduler scheduler, JobKey jobKey, String groupName,
            QuartzTriggerModule t)
    {
        TriggerKey triggerKey = JobDetailTool.createTriggerKey(jobKey, t);

        try {
            Trigger trigger = scheduler.getTrigger(triggerKey);
            // An existing trigger is rebuilt from its own builder, which carries over its key, job
            // and other settings; the module's schedule and data are applied on top.
            if (trigger != null) {
                TriggerBuilder<Trigger> tb = (TriggerBuilder<Trigger>) trigger.getTriggerBuilder();
                trigger = buildTrigger(tb, triggerKey, t);
            }
            else {
                TriggerBuilder<Trigger> tb = TriggerBuilder.newTrigger().withIdentity(triggerKey).forJob(jobKey);
                trigger = buildTrigger(tb, triggerKey, t);
            }

            // rescheduleJob replaces the stored trigger under the same key. scheduleJob is used
            // only when the key is new.
            if (scheduler.checkExists(trigger.getKey())) {
                logger.info("Reschedule job '" + jobKey + "' with trigger '" + trigger.getKey() + "'.");
                scheduler.rescheduleJob(triggerKey, trigger);
            }
            else {
                logger.info("Schedule job '" + jobKey + "' with trigger '" + trigger.getKey() + "'.");
                scheduler.scheduleJob(trigger);
            }

            // The activate flag is applied after scheduling: a PAUSED trigger is resumed if
            // active, and a NORMAL one is paused if inactive. Other states such as BLOCKED, ERROR
            // or COMPLETE are left alone.
            Trigger.TriggerState triggerState = scheduler.getTriggerState(trigger.getKey());

            switch (triggerState) {
                case PAUSED:
                    if (t.isActivate()) {
                        logger.info("Activate trigger '" + trigger.getKey() + "'.");
                        scheduler.resumeTrigger(trigger.getKey());
                    }
                    break;

                case NORMAL:
                    if (!t.isActivate()) {
                        logger.info("Deactivate trigger '" + trigger.getKey() + "'.");
                        scheduler.pauseTrigger(trigger.getKey());
                    }
                    break;
            
                default:
                    break;
            }
        } catch (Exception e) {
            // Any exception is caught here, including a bad cron expression or a non-numeric
            // config. It is logged, and the caller moves on to its next trigger.
            logger.warn("Unable to create trigger '" + triggerKey + "' for job '" + jobKey
                    + "'!", e);
        }
    }

    private Trigger buildTrigger(final TriggerBuilder<Trigger> tb, TriggerKey triggerKey, QuartzTriggerModule triggerModule) {
        String configtype = triggerModule.getConfigtype();

        // Config types are compared in turn with fixed constants; a null type throws, which
        // createTrigger catches. A type matching none sets no schedule, and Quartz's
        // TriggerBuilder then falls back to a simple schedule on build.
        if (configtype.equals(QuartzTriggerModule.TRIGGER_CRON)) {
            CronScheduleBuilder schedule = CronScheduleBuilder.cronSchedule(triggerModule.getTriggerConfig());
            // A missed cron fire is skipped, and the trigger waits for its next regular time.
            schedule.withMisfireHandlingInstructionDoNothing();
            tb.withSchedule(schedule);
        }

        if (configtype.equals(QuartzTriggerModule.TRIGGER_SIMPLE)) {
            // The config is read as milliseconds; a non-numeric value throws
            // NumberFormatException.
            SimpleScheduleBuilder schedule = SimpleScheduleBuilder.simpleSchedule().withIntervalInMilliseconds(
                    Long.parseLong(triggerModule.getTriggerConfig()));
            // Ignoring misfires makes Quartz fire all missed times as soon as it can, unlike the
            // cron case.
            schedule.withMisfireHandlingInstructionIgnoreMisfires();
            tb.withSchedule(schedule);
        }

        if (configtype.equals(QuartzTriggerModule.TRIGGER_DAILY_TIME_INTERVAL)) {
            // Runs Monday to Friday, with the config as the interval in seconds; for example,
            // "300" gives five minutes.
            DailyTimeIntervalScheduleBuilder schedule = DailyTimeIntervalScheduleBuilder
                    .dailyTimeIntervalSchedule().onMondayThroughFriday().withIntervalInSeconds(
                    Integer.parseInt(triggerModule.getTriggerConfig()));
            schedule.withMisfireHandlingInstructionIgnoreMisfires();
            tb.withSchedule(schedule);
        }

        if (configtype.equals(QuartzTriggerModule.TRIGGER_CALENDAR_INTERVAL)) {
            // The config is a count of days; for example, "7" gives a weekly interval.
            CalendarIntervalScheduleBuilder schedule = CalendarIntervalScheduleBuilder
                    .calendarIntervalSchedule().withIntervalInDays(Integer.parseInt(triggerModule.getTriggerConfig()));
            schedule.withMisfireHandlingInstructionIgnoreMisfires();
            tb.withSchedule(schedule);
        }

        JobDetailTool.addPropertiesToTriggerData(tb, triggerModule);

        return tb.build();
    }

    private List<QuartzJobModule> loadJobsFromDB(EntityManager em) {
        // The DAO works on the caller's EntityManager, which is not closed here.
        final SchedulerDAO dao = new SchedulerDAO(em);
        return dao.findAll();
    }

}
