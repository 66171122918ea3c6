/*
 * Keeps one Quartz scheduler per tenant name in the JVM-wide scheduler repository and pushes job
 * and trigger definitions from QuartzJobModule and QuartzTriggerModule objects into them. Every
 * public operation first resolves the scheduler through getScheduler. Some operations create the
 * scheduler on demand; others only look it up and warn, throw or do nothing when it is absent.
 * Jobs flow through pushJob, which builds the JobDetail via createJob and then creates or
 * reschedules each trigger via createTrigger and buildTrigger. The schedulerProperties and
 * schedulerContext setters must be called before the first scheduler is created, because creation
 * reads both.
 */
package de.zalronix.scheduler.service;

import de.zalronix.contex.execution.ctx.Tenant;
import de.zalronix.scheduler.api.job.QuartzJobModule;
import de.zalronix.scheduler.api.job.QuartzTriggerModule;
import de.zalronix.scheduler.api.job.SchedulerJob;
import de.zalronix.scheduler.api.job.SchedulerLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.quartz.CronScheduleBuilder;
import org.quartz.Job;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SimpleScheduleBuilder;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.TriggerKey;
import org.quartz.impl.SchedulerRepository;
import org.quartz.impl.StdSchedulerFactory;
import org.quartz.impl.matchers.GroupMatcher;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manages named Quartz schedulers (one per tenant) and their jobs and triggers.
 */
public class QuartzSchedulerManager {

  private static final Logger logger = LoggerFactory.getLogger(QuartzSchedulerManager.class);
  /**
   * Shared by every scheduler creation; getScheduler overwrites its instance name entry in place
   * before each initialize, so it ends up holding the name of the last created scheduler.
   */
  private Properties schedulerProperties;
  /**
   * Extra entries copied into each newly created scheduler's context; a null map fails creation at
   * the putAll call.
   */
  private Map<String, Object> schedulerContext;

  /**
   * returns a scheduler with the given name. If the scheduler does not already
   * exist and createIfNotExists is set to true then the scheduler is created.
   *
   * @param name
   * @param createIfNotExists
   * @return
   * @throws org.quartz.SchedulerException
   */
  private Scheduler getScheduler(final String name, final boolean createIfNotExists) throws SchedulerException {
    // A fresh factory per call is enough, because lookup by name goes through the static
    // SchedulerRepository shared by all factories.
    final StdSchedulerFactory factory = new StdSchedulerFactory();
    // look up an already registered scheduler with the given name
    final Scheduler existingScheduler = factory.getScheduler(name);
    if (existingScheduler != null) {
      logger.debug("Using already existing scheduler '{}'", name);
      return existingScheduler;
    }

    // A newly created scheduler starts in standby mode; callers such as start and startJob must
    // start it themselves.
    if (createIfNotExists) {
      logger.debug("Creating scheduler '{}'", name);
      // create scheduler with the given name and initialize it with properties.
      // Future calls to getScheduler(name) will return the same scheduler.
      schedulerProperties.put("org.quartz.scheduler.instanceName", name);
      factory.initialize(schedulerProperties);
      final Scheduler scheduler = factory.getScheduler();
      // Tenant and log entries are put first, so a schedulerContext entry with the same key
      // replaces them.
      scheduler.getContext().put(SchedulerJob.TENANT, new Tenant(name));
      scheduler.getContext().put(SchedulerJob.LOG, new SchedulerLog());
      scheduler.getContext().putAll(schedulerContext);
      // the caller of this method is expected to start this scheduler.
      return scheduler;
    }
    // Only reached when the scheduler is missing and creation was not requested; callers must
    // handle null.
    return null;
  }

  /**
   * standby scheduler with the given name.
   *
   * @param schedulerName
   * @throws org.quartz.SchedulerException
   */
  public void stop(final String schedulerName) throws SchedulerException {
    logger.info("Stopping scheduler '{}'", schedulerName);
    // Lookup only, so stopping an unknown tenant never creates a scheduler.
    final Scheduler scheduler = getScheduler(schedulerName, false);
    if (scheduler != null) {
      // Standby pauses firing but keeps jobs and triggers, so start can resume the same scheduler
      // later.
      scheduler.standby();
    } else {
      logger.warn("Scheduler '{}' does not exist", schedulerName);
    }
  }

  /**
   * Starts a scheduler. If the scheduler does not exist it will be created.
   *
   * @param schedulerName
   * @throws org.quartz.SchedulerException
   */
  public void start(final String schedulerName) throws SchedulerException {
    logger.info("Starting scheduler '{}'", schedulerName);
    // With create set to true the result is never null here, so start also serves as the
    // first-time creation path.
    final Scheduler scheduler = getScheduler(schedulerName, true);
    scheduler.start();
  }

  /**
   * Shuts down the scheduler with the given name and removes it from the
   * quartz scheduler repository.
   *
   * @param schedulerName
   * @throws SchedulerException
   */
  public void delete(final String schedulerName) throws SchedulerException {
    final Scheduler scheduler = getScheduler(schedulerName, false);

    if (scheduler != null) {
      logger.info("Gracefully shutting down scheduler '{}'", schedulerName);
      // Deletes all jobs, triggers and calendars before the graceful shutdown, so nothing fires
      // while running jobs are being awaited.
      scheduler.clear();
      scheduler.shutdown(true);
    }
    logger.info("Removing scheduler '{}'", schedulerName);
    // Runs even when no scheduler was found, so a missing name ends with the warning below instead
    // of an exception.
    final boolean removed = SchedulerRepository.getInstance().remove(schedulerName);
    if (removed) {
      logger.info("Scheduler '{}' removed", schedulerName);
    } else {
      logger.warn("No scheduler found for name '{}'", schedulerName);
    }
  }

  /**
   * @param schedulerName
   * @param groupname
   * @throws SchedulerException
   */
  public void startGroup(final String schedulerName, final String groupname) throws SchedulerException {
    final Scheduler scheduler = getScheduler(schedulerName, false);
    if (scheduler == null) {
      // Unlike startJob, a group resume refuses to create a missing scheduler.
      throw new SchedulerException("Scheduler '" + schedulerName + "' is not initialized!");
    }
    // The caller's group name is mapped through JobDetailTool, so the group given here is not the
    // raw Quartz group name.
    final String jobGroupName = JobDetailTool.createGroupName(groupname);
    scheduler.resumeJobs(GroupMatcher.jobGroupEquals(jobGroupName));

  }

  /**
   * @param schedulerName
   * @param groupname
   * @param jobname
   * @throws SchedulerException
   */
  public void startJob(final String schedulerName, final String groupname, final String jobname) throws SchedulerException {
    // Creates the scheduler if needed; a new one is in standby and is started just below so the
    // resumed job can fire.
    final Scheduler scheduler = getScheduler(schedulerName, true);
    if (scheduler != null) {
      if (scheduler.isInStandbyMode()) {
        scheduler.start();
      }
      final JobKey jobKey = JobDetailTool.createJobKey(jobname, groupname);
      scheduler.resumeJob(jobKey);
    }
  }

  /**
   * @param schedulerName
   * @param groupname
   * @param jobname
   * @throws SchedulerException
   */
  public void stopJob(final String schedulerName, final String groupname, final String jobname) throws SchedulerException {
    // Creates a missing scheduler but leaves it in standby, so pausing a job on an unknown tenant
    // still registers that tenant.
    final Scheduler scheduler = getScheduler(schedulerName, true);
    if (scheduler != null) {
      final JobKey jobKey = JobDetailTool.createJobKey(jobname, groupname);
      scheduler.pauseJob(jobKey);
    }
  }

  /**
   * @param schedulerName
   * @param groupname
   * @throws SchedulerException
   */
  public void stopGroup(final String schedulerName, final String groupname) throws SchedulerException {
    final Scheduler scheduler = getScheduler(schedulerName, false);
    if (scheduler == null) {
      throw new SchedulerException("Scheduler '" + schedulerName + "' is not initialized!");
    }
    final String jobGroupName = JobDetailTool.createGroupName(groupname);
    // Pauses every job whose mapped group name matches exactly; jobs in other groups keep firing.
    scheduler.pauseJobs(GroupMatcher.jobGroupEquals(jobGroupName));
  }

  public boolean isRunning(final String schedulerName) throws SchedulerException {

    final Scheduler scheduler = getScheduler(schedulerName, false);
    // isStarted stays true after standby, so standby is checked as well.
    return (scheduler != null && scheduler.isStarted() && !scheduler.isInStandbyMode());
  }

  /**
   * Determines whether a job is currently running. This is based on the
   * state of the trigger(s) which are associated with this job.
   *
   * @param job
   *          The job to check.
   * @return True if the job is currently running else false.
   * @throws SchedulerException
   *           when the scheduler is inaccessible
   */
  public boolean isJobRunning(final QuartzJobModule job) throws SchedulerException {
    // Looked up by the job's tenant without creation, so an unknown tenant reports false instead
    // of creating a scheduler.
    final Scheduler scheduler = getScheduler(job.getTenant(), false);
    if (scheduler != null && scheduler.isStarted() && !scheduler.isInStandbyMode()) {
      JobKey jobKey = JobDetailTool.createJobKey(job);

      // The job counts as running as soon as any one trigger is in NORMAL state; paused, complete,
      // blocked or error triggers do not count, and a job with no triggers returns false.
      final List<? extends Trigger> triggersOfJob = scheduler.getTriggersOfJob(jobKey);
      for (Trigger trigger : triggersOfJob) {
        final TriggerKey triggerKey = trigger.getKey();
        Trigger.TriggerState triggerState = scheduler.getTriggerState(triggerKey);
        if (Trigger.TriggerState.NORMAL.equals(triggerState)) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Each module may target a different tenant, so the scheduler is resolved per job and created on
   * demand but not started.
   */
  public void addJobs(final List<QuartzJobModule> modules) throws IOException, ClassNotFoundException, SchedulerException {
    for (QuartzJobModule job : modules) {
      final Scheduler scheduler = getScheduler(job.getTenant(), true);
      logger.debug("Creating job [{}]", job.getTitle());
      try {
        pushJob(scheduler, job);
      } catch (SchedulerException e) {
        // Rethrowing stops the loop, so jobs earlier in the list stay added while later ones are
        // skipped.
        logger.error("Cannot create job [" + job.getTitle() + "]", e);
        throw e;
      }
    }
  }

  /**
   * updates the models in the scheduler list and removes not existing ones.
   *
   * @param schedulerName
   * @param modules
   * @throws IOException
   * @throws ClassNotFoundException
   * @throws SchedulerException
   */
  public void updateJobs(final String schedulerName, final List<QuartzJobModule> modules) throws IOException, ClassNotFoundException,
      SchedulerException {
    // Created on demand but not started; callers that need firing must call start.
    final Scheduler scheduler = getScheduler(schedulerName, true);
    try {
      // Pruning failures are only logged, so the jobs below are still pushed even when stale jobs
      // could not be removed.
      final Set<JobKey> existingJobs = findExistingJobs(scheduler);
      // remove not existing jobs from the scheduler
      removeNonExistingJobs(scheduler, modules, existingJobs);
    } catch (SchedulerException e) {
      logger.warn("Cannot remove nonexisting jobs from scheduler!", e);
    }

    // A failing push rethrows and leaves the remaining modules unpushed, while stale jobs were
    // already removed above.
    for (QuartzJobModule job : modules) {
      logger.debug("Creating job [{}]", job.getTitle());
      try {
        pushJob(scheduler, job);
      } catch (SchedulerException e) {
        logger.error("Cannot create job [" + job.getTitle() + "]", e);
        throw e;
      }
    }
  }

  public void updateTrigger(String schedulerName, QuartzTriggerModule triggerModule) throws SchedulerException, ClassNotFoundException {
    QuartzJobModule job = triggerModule.getJob();
    JobKey jobKey = JobDetailTool.createJobKey(job);
    // The scheduler is chosen by the schedulerName argument, not by the job's tenant.
    Scheduler scheduler = getScheduler(schedulerName, true);
    // The job is created only when missing, so an existing JobDetail is kept unchanged and only
    // this one trigger is created or rescheduled.
    if (!scheduler.checkExists(jobKey)) {
      createJob(scheduler, job);
    }
    createTrigger(scheduler, jobKey, job.getTitle(), triggerModule);
  }

  private void pushJob(final Scheduler scheduler, final QuartzJobModule job) throws SchedulerException, IOException,
      ClassNotFoundException {
    final JobKey jobKey = createJob(scheduler, job);
    // A null key means the job class could not be resolved; the job is then skipped without
    // triggers and without an exception.
    if (jobKey != null) {
      createTriggerForJob(scheduler, jobKey, job);
    }
  }

  private JobKey createJob(final Scheduler scheduler, final QuartzJobModule jobConfig) throws ClassNotFoundException, SchedulerException {
    final JobKey jobKey = JobDetailTool.createJobKey(jobConfig);
    final Class<? extends Job> job = JobDetailTool.createJob(jobConfig);
    if (job == null) {
      logger.error("Could not create Job. Wrong jobtype " + jobConfig.getJobClass());
      return null;
    }

    final JobDetail jobDetail = JobDetailTool.accumulateJobDetails(jobConfig, jobKey, job);

    // Replace is true, so pushing the same job key again overwrites the stored JobDetail instead
    // of failing.
    scheduler.addJob(jobDetail, true);

    return jobKey;
  }

  private Set<JobKey> findExistingJobs(final Scheduler scheduler) throws SchedulerException {
    // Only jobs whose group starts with the JobDetailTool prefix are candidates for pruning; jobs
    // in other groups are never deleted by updateJobs.
    return scheduler.getJobKeys(GroupMatcher.jobGroupStartsWith(JobDetailTool.JOB_GROUP_PREFIX));
  }

  private void removeNonExistingJobs(final Scheduler scheduler, final List<QuartzJobModule> modules, final Set<JobKey> existingJobs)
      throws SchedulerException {
    // Each existing key is compared against the key built from every module, so the cost is
    // existing jobs times modules; equality covers both name and group.
    for (JobKey jobKey : existingJobs) {

      boolean exists = false;
      for (QuartzJobModule module : modules) {
        JobKey moduleKey = JobDetailTool.createJobKey(module);
        if (moduleKey.equals(jobKey)) {
          exists = true;
          break;
        }
      }
      if (!exists) {
        // Deleting a job in Quartz also removes all of its triggers.
        scheduler.deleteJob(jobKey);
        logger.info("Removing job " + jobKey + " from scheduler due to non existing job entry.");
      }
    }
  }

  private void createTriggerForJob(final Scheduler scheduler, final JobKey jobKey, final QuartzJobModule process) throws SchedulerException {

    String groupName = process.getTitle();
    // Triggers are handled one by one; the first failure rethrows and leaves the later triggers of
    // this job untouched.
    for (QuartzTriggerModule t : process.getTriggers()) {
      createTrigger(scheduler, jobKey, groupName, t);
    }

  }

  private void createTrigger(final Scheduler scheduler, final JobKey jobKey, String groupName, QuartzTriggerModule t) throws SchedulerException {

    TriggerKey triggerKey = JobDetailTool.createTriggerKey(jobKey, t);
    Trigger trigger = null;
    try {
      trigger = scheduler.getTrigger(triggerKey);
      if (trigger != null) {
        // The builder of an existing trigger already carries its key, job and old schedule, so
        // buildTrigger only overrides what the config sets.
        TriggerBuilder<Trigger> tb = (TriggerBuilder<Trigger>) trigger.getTriggerBuilder();
        trigger = buildTrigger(tb, triggerKey, t);
      } else {
        TriggerBuilder<Trigger> tb = TriggerBuilder.newTrigger().withIdentity(triggerKey).forJob(jobKey);
        trigger = buildTrigger(tb, triggerKey, t);
      }

      // Rescheduling replaces the stored trigger under the same key; scheduling is used only the
      // first time the key is seen.
      if (scheduler.checkExists(trigger.getKey())) {
        logger.info("Reschedule job '" + jobKey + "' with trigger '" + trigger.getKey() + "'.");
        scheduler.rescheduleJob(triggerKey, trigger);
      } else {
        logger.info("Schedule job '" + jobKey + "' with trigger '" + trigger.getKey() + "'.");
        scheduler.scheduleJob(trigger);
      }

      // The state is read after storing so the active flag can be reconciled: for example, a
      // module with activate false on a freshly scheduled NORMAL trigger gets paused here.
      final Trigger.TriggerState triggerState = scheduler.getTriggerState(trigger.getKey());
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
      // Other states such as COMPLETE, ERROR, BLOCKED or NONE are left as they are, whatever the
      // active flag says.
      default:
        break;
      }
    } catch (SchedulerException e) {
      logger.warn("Unable to create trigger '" + triggerKey + "' for job '" + jobKey + "'!", e);
      // Logged with both keys for context, then rethrown so pushJob and its callers see the
      // failure.
      throw e;
    }
  }

  private Trigger buildTrigger(TriggerBuilder<Trigger> tb, TriggerKey triggerKey, final QuartzTriggerModule triggerModule) {
    String triggerConfig = triggerModule.getTriggerConfig();
    String configtype = triggerModule.getConfigtype();
    // A null config type throws here; a type matching neither constant sets no schedule, so an
    // existing trigger keeps its old one and a new trigger gets the TriggerBuilder default single
    // firing.
    if(configtype.equals(QuartzTriggerModule.TRIGGER_CRON)) {
      final CronScheduleBuilder schedule = CronScheduleBuilder.cronSchedule(triggerConfig);
      // Misfired cron firings are dropped, and the trigger waits for its next regular fire time.
      schedule.withMisfireHandlingInstructionDoNothing();
      tb.withSchedule(schedule);
    }

    if(configtype.equals(QuartzTriggerModule.TRIGGER_SIMPLE)) {
      String[] split = triggerConfig.split(",");
      // The simple format has exactly five comma-separated fields; the first is not read here, and
      // non-numeric numbers throw NumberFormatException from the parsing below.
      if(split.length != 5) {
        throw new RuntimeException("Invalid configuration provided for trigger type 'Simple': " + triggerConfig);
      }

      // For example "x,false,60000,1000,5000" gives isForever false, interval 60000 ms, start 1000
      // and end 5000, both taken as epoch milliseconds.
      boolean isForever = Boolean.parseBoolean(split[1]);
      long interval = Long.parseLong(split[2]);
      long start = Long.parseLong(split[3]);
      long end = Long.parseLong(split[4]);

      // repeating job or all In one only job
      final SimpleScheduleBuilder schedule = SimpleScheduleBuilder.simpleSchedule();
      tb.startAt(new Date(start));
      // An interval of zero or less leaves a single firing at the start time, and the end time and
      // forever flag are ignored.
      if(interval > 0){

        schedule.withIntervalInMilliseconds(interval);
        // Repetition is unbounded in count; the only limit is the end time set below when
        // isForever is false.
        schedule.repeatForever();
        if(!isForever){
          tb.endAt(new Date(end));
        }
      }
      // After a misfire the trigger moves to the next scheduled time and keeps the remaining
      // repeat count instead of firing the missed runs.
      schedule.withMisfireHandlingInstructionNextWithRemainingCount();
      tb.withSchedule(schedule);
    }

    // Trigger data is added last, after the schedule, and applies to both trigger types.
    JobDetailTool.addPropertiesToTriggerData(tb, triggerModule);

    return tb.build();
  }

  /**
   * tells all the schedulers to start.
   *
   * @throws SchedulerException
   */
  public void startup() throws SchedulerException {
    // Operates on every scheduler in the JVM-wide repository, including any not created through
    // this class.
    final Collection<Scheduler> allSchedulers = SchedulerRepository.getInstance().lookupAll();
    for (Scheduler scheduler : allSchedulers) {
      logger.info("Starting scheduler '{}'", scheduler.getSchedulerName());
      scheduler.start();
    }
  }

  /**
   * tells all the schedulers to stop.
   *
   * @throws SchedulerException
   */
  public void standby() throws SchedulerException {

    final Collection<Scheduler> allSchedulers = SchedulerRepository.getInstance().lookupAll();
    for (Scheduler scheduler : allSchedulers) {
      logger.info("Stopping scheduler '{}'", scheduler.getSchedulerName());
      // Standby keeps each scheduler registered with its jobs, so startup can resume all of them.
      scheduler.standby();
    }
  }

  /**
   * tells all the schedulers to shutdown.
   *
   * @throws SchedulerException
   */
  public void shutdown() throws SchedulerException {
    // Iterates a copy, so a shutdown that alters the repository does not disturb the loop.
    final Collection<Scheduler> allSchedulers = new ArrayList<>(SchedulerRepository.getInstance().lookupAll());
    for (Scheduler scheduler : allSchedulers) {
      logger.info("Gracefully shutting down scheduler '{}'", scheduler.getSchedulerName());
      // Waits for running jobs of each scheduler to finish before moving to the next one.
      scheduler.shutdown(true);
    }
  }

  public Map<String, Object> getSchedulerContext() {
    return schedulerContext;
  }

  public void setSchedulerContext(final Map<String, Object> schedulerContext) {
    this.schedulerContext = schedulerContext;
  }

  public Properties getSchedulerProperties() {
    return schedulerProperties;
  }

  public void setSchedulerProperties(final Properties schedulerProperties) {
    this.schedulerProperties = schedulerProperties;
  }

  /**
   * @param jobConfig
   * @throws SchedulerException
   */
  public void delete(final QuartzJobModule jobConfig) throws SchedulerException {
    // Lookup without creation, so deleting a job of an unknown tenant does nothing.
    final Scheduler scheduler = getScheduler(jobConfig.getTenant(), false);
    if (scheduler != null) {
      logger.info("Deleting job {}.", jobConfig.getTitle());
      scheduler.deleteJob(JobDetailTool.createJobKey(jobConfig));
    }
  }

  /**
   * @param tenant
   * @param jobConfig
   * @throws SchedulerException
   * @throws ClassNotFoundException
   * @throws IOException
   */
  public void updateJob(final String tenant, final QuartzJobModule jobConfig) throws SchedulerException, IOException, ClassNotFoundException {
    // The scheduler is chosen by the job's own tenant; the tenant parameter is not read.
    final Scheduler scheduler = getScheduler(jobConfig.getTenant(), true);
    pushJob(scheduler, jobConfig);

  }

  public void executeJob(QuartzJobModule job) throws SchedulerException {
    // A newly created scheduler is in standby, so the manual firing below waits until the
    // scheduler is started.
    final Scheduler scheduler = getScheduler(job.getTenant(), true);
    JobKey jobKey = JobDetailTool.createJobKey(job);
    logger.debug("Triggering job [{}]", jobKey);

    // Fires the job once immediately, independent of its triggers and their paused state; the job
    // key must already exist or Quartz throws.
    scheduler.triggerJob(jobKey);
  }
}
