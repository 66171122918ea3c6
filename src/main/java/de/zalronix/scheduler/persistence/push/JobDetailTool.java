/*
 * Builds Quartz identities and job details from stored job and trigger modules. Job keys are named
 * unit_title in group CJB_unit. Trigger keys append the trigger title to the job key name and use
 * the job's title as their group. Data maps receive the process id, unit or master value plus
 * every module parameter.
 */
package de.zalronix.scheduler.persistence.push;

import de.zalronix.scheduler.api.job.QuartzJobModule;
import de.zalronix.scheduler.api.job.QuartzTriggerModule;
import de.zalronix.scheduler.api.job.SchedulerJob;

import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.TriggerBuilder;
import org.quartz.TriggerKey;

@Deprecated
public class JobDetailTool {

    public static final String JOB_GROUP_PREFIX = "CJB_";

    /**
     * The name depends only on the unit; unit "A" gives "CJB_A". All jobs of one unit therefore
     * share a group, which SchedulePush lists by the same prefix.
     */
    public static String createGroupName(String unit, QuartzJobModule process) {
        return JOB_GROUP_PREFIX + unit;
    }

    public static String createProcessKey(String unit, QuartzJobModule process) {
        return unit + "_" + process.getTitle();
    }

    public static JobKey createJobKey(String unit, QuartzJobModule process) {
        String processKey = createProcessKey(unit, process);
        String groupName = createGroupName(unit, process);
        return new JobKey(processKey, groupName);
    }

    public static TriggerKey createTriggerKey(JobKey jobKey, QuartzTriggerModule t) {
        // Example: job key "A_Import" and trigger "Nightly" of job "Import" give trigger name
        // "A_Import_Nightly" in group "Import".
        return TriggerKey.triggerKey(jobKey.getName() + "_" + t.getTitle(), t.getJob().getTitle());
    }

    public static Class<? extends Job> createJob(QuartzJobModule process) throws ClassNotFoundException {
        String jobtype = process.getJobClass();
        // Class.forName throws ClassNotFoundException for an unknown name, and asSubclass throws
        // ClassCastException for a class that is not a Quartz Job.
        return Class.forName(jobtype).asSubclass(Job.class);
    }

    public static JobDetail accumulateJobDetails(String unit, QuartzJobModule process, JobKey key,
            Class<? extends Job> job)
    {
        JobBuilder builder = JobBuilder.newJob(job).withIdentity(key);
        builder.usingJobData(SchedulerJob.PROCESS_ID, process.getId());
        builder.usingJobData(SchedulerJob.PROCESS_UNIT, unit);
        // A durable job may be stored without any trigger, which SchedulePush needs because it
        // adds jobs before their triggers.
        builder.storeDurably();

        // Parameters are put after PROCESS_ID and PROCESS_UNIT, so a parameter with the same key
        // replaces those values.
        addPropertiesToJobData(builder, process);

        return builder.build();
    }

    protected static void addPropertiesToJobData(JobBuilder builder, QuartzJobModule process) {
        for (String key : process.getParameters().keySet()) {
            String value = process.getParameters().get(key);
            builder.usingJobData(key, value);
        }
    }

    protected static void addPropertiesToTriggerData(TriggerBuilder<?> builder, QuartzTriggerModule trigger) {
        String master = trigger.getMaster();
        if (null != master) {
            builder.usingJobData(SchedulerJob.PROCESS_MASTER, master);
        }

        for (String key : trigger.getParameters().keySet()) {
            String value = trigger.getParameters().get(key);
            builder.usingJobData(key, value);
        }
    }
}
