package de.zalronix.scheduler.service;

import de.zalronix.contex.execution.ctx.Tenant;
import de.zalronix.scheduler.api.job.QuartzJobModule;
import de.zalronix.scheduler.api.job.QuartzTriggerModule;
import de.zalronix.scheduler.api.job.SchedulerJob;

import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.TriggerBuilder;
import org.quartz.TriggerKey;

public class JobDetailTool {

    public static final String JOB_GROUP_PREFIX = "CJB_";

    public static String createGroupName(String jobGroup) {
        // A null or empty group maps to "CJB_DEFAULT"; the group "imports" maps to "CJB_imports".
        if (jobGroup == null || jobGroup.isEmpty()) {
            return JOB_GROUP_PREFIX + "DEFAULT";
        } else {
            return JOB_GROUP_PREFIX + jobGroup;
        }
    }

    public static String createGroupName(final QuartzJobModule job) {
        return createGroupName(job.getGroup());
    }

    public static String createProcessKey(final QuartzJobModule process) {
        return createProcessKey(process.getTitle());
    }

    public static String createProcessKey(final String title) {
        // A null title gives "JOB_null" through string concatenation.
        return "JOB_" + title;
    }

    /**
     * The job identity is title plus group only; the tenant is not part of the key.
     */
    public static JobKey createJobKey(final String jobTitle, final String jobGroup) {
        String processKey = createProcessKey(jobTitle);
        String groupName = createGroupName(jobGroup);
        return new JobKey(processKey, groupName);
    }

    public static JobKey createJobKey(final QuartzJobModule job) {
        String processKey = createProcessKey(job);
        String groupName = createGroupName(job);
        return new JobKey(processKey, groupName);
    }

    public static TriggerKey createTriggerKey(final JobKey jobKey, final QuartzTriggerModule t) {
        // For job "Import" with trigger "nightly", the name is "JOB_Import_nightly". The group is
        // the job's group and the raw title of the trigger's job, "CJB_DEFAULT.Import", so jobs
        // with equal titles in other groups get their own trigger keys.
        return TriggerKey.triggerKey(jobKey.getName() + "_" + t.getTitle(),
                jobKey.getGroup() + "." + t.getJob().getTitle());
    }

    public static Class<? extends Job> createJob(final QuartzJobModule process) throws ClassNotFoundException {
        String jobtype = process.getJobClass();
        // The class must be loadable from this class's loader and implement org.quartz.Job.
        // Otherwise this throws ClassNotFoundException or ClassCastException.
        return Class.forName(jobtype).asSubclass(Job.class);
    }

    public static JobDetail accumulateJobDetails(final QuartzJobModule jobConfig, final JobKey key, final Class<? extends Job> job) {
        final JobBuilder builder = JobBuilder.newJob(job)
                .withIdentity(key);

        builder.usingJobData(SchedulerJob.PROCESS_ID, jobConfig.getId());

        Tenant tenant = new Tenant(jobConfig.getTenant());
        builder.usingJobData(SchedulerJob.PROCESS_UNIT, tenant.getUnit());
        builder.usingJobData(SchedulerJob.PROCESS_MASTER, tenant.getMaster());
        builder.usingJobData(SchedulerJob.LICENSE_TOKEN, jobConfig.getLicenseToken());
        // A durable job stays stored in Quartz even when it has no trigger.
        builder.storeDurably();

        // Parameters are added after the fixed keys, so a parameter named PROCESS_ID,
        // PROCESS_UNIT, PROCESS_MASTER or LICENSE_TOKEN replaces that value.
        addPropertiesToJobData(builder, jobConfig);

        return builder.build();
    }

    /**
     * Adds all properties of the job configuration as job data.
     *
     * @param builder quartz job builder
     * @param process Job config object
     */
    protected static void addPropertiesToJobData(final JobBuilder builder, final QuartzJobModule process) {
        for (final String key : process.getParameters().keySet()) {
            final String value = process.getParameters().get(key);
            builder.usingJobData(key, value);
        }
    }

    /**
     * Adds all properties of the trigger configuration as job data.
     *
     * @param builder quartz trigger builder
     * @param trigger Trigger config object
     */
    protected static void addPropertiesToTriggerData(final TriggerBuilder<?> builder, final QuartzTriggerModule trigger) {
        // These go into the trigger's data map. In Quartz's merged data map, trigger values
        // override job values with equal keys.
        for (final String key : trigger.getParameters().keySet()) {
            final String value = trigger.getParameters().get(key);
            builder.usingJobData(key, value);
        }
    }
}
