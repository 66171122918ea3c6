/*
 * Extends every CXJobDao read so that each loaded job has its legacy module name moved into its
 * parameter map. Loaded lists and single entities pass through migrateModulename. That method uses
 * a static table to pick the target parameter key from the job class, falling back to
 * PROCESS_MODULENAME. If the key is absent, it copies the module name there and blanks the field.
 * Writes inherited from AbstractDAO are left unchanged, and the migration acts on the returned
 * objects in place.
 */
package de.zalronix.scheduler.persistence.dao;

import de.zalronix.scheduler.api.job.QuartzJobModule;
import de.zalronix.scheduler.api.job.SchedulerJob;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

@Deprecated
public class CXJobDAOModulenameMigration extends CXJobDao {

    // static Map to store all processes to be migrated
    private static Map<String, String> keyByJobClass = new HashMap<String, String>();
    static {
        // Erweitern mit Bedarf
        keyByJobClass.put("de.zalronix.scheduler.jobs.DesignerProcessJob", SchedulerJob.PROCESS_NAME);
        // Keys are fully qualified job class names, matched exactly against
        // QuartzJobModule.getJobClass. Values are the parameter key that receives the module name.
        keyByJobClass.put("de.zalronix.scheduler.jobs.vfs.FileJob", SchedulerJob.PROCESS_NAME);
        keyByJobClass.put("de.zalronix.scheduler.jobs.vfs.FTPJob", SchedulerJob.PROCESS_NAME);
        keyByJobClass.put("de.zalronix.scheduler.jobs.vfs.FTPSJob", SchedulerJob.PROCESS_NAME);
        keyByJobClass.put("de.zalronix.scheduler.jobs.vfs.GenericVFSJob", SchedulerJob.PROCESS_NAME);
        keyByJobClass.put("de.zalronix.scheduler.jobs.vfs.SFTPJob", SchedulerJob.PROCESS_NAME);
        keyByJobClass.put("de.zalronix.scheduler.jobs.vfs.WebDAVJob", SchedulerJob.PROCESS_NAME);
        keyByJobClass.put("de.zalronix.scheduler.jobs.vfs.WebDAVSJob", SchedulerJob.PROCESS_NAME);
        keyByJobClass.put("de.zalronix.scheduler.jobs.email.EMailJob", SchedulerJob.PROCESS_NAME);
        // FuzzyTrainerJob is the only listed class whose module name goes under the literal key
        // NAMESPACE instead of PROCESS_NAME.
        keyByJobClass.put("de.zalronix.scheduler.jobs.FuzzyTrainerJob", "NAMESPACE");
    }

    @Override
    public List<QuartzJobModule> loadAll() {
        List<QuartzJobModule> jobs = super.loadAll();
        migrateAll(jobs);
        return jobs;
    }

    @Override
    public List<QuartzJobModule> findByTenant(String tenant) {
        List<QuartzJobModule> jobs = super.findByTenant(tenant);
        migrateAll(jobs);
        return jobs;
    }

    @Override
    public List<QuartzJobModule> findByTenantAndGroupName(String tenant, String group) {
        List<QuartzJobModule> jobs = super.findByTenantAndGroupName(tenant, group);
        migrateAll(jobs);
        return jobs;
    }

    @Override
    public List<QuartzJobModule> findByTenantAndJobName(String tenant, String jobname) {
        List<QuartzJobModule> jobs = super.findByTenantAndJobName(tenant, jobname);
        migrateAll(jobs);
        return jobs;
    }

    @Override
    public QuartzJobModule load(Long id) {
        // A null result for an unknown id is returned as is, because migrateModulename returns
        // early on null.
        QuartzJobModule job = super.load(id);
        migrateModulename(job);
        return job;
    }

    private void migrateAll(List<QuartzJobModule> jobs) {
        for (QuartzJobModule job : jobs) {
            migrateModulename(job);
        }
    }

    private void migrateModulename(QuartzJobModule job) {
        // A job with a null or empty module name has nothing to move. Because a migrated job is
        // left with an empty name, running the migration again on it does nothing.
        if (job == null || StringUtils.isEmpty(job.getModulename())) {
            return;
        }

        Map<String, String> parameters = job.getParameters();
        String newKey = getNewKey(job.getJobClass());
        // A value already stored under the key wins, and so does a missing parameter map; in both
        // cases the module name stays in its field. Example: an FTPJob with modulename "Inbox" and
        // no PROCESS_NAME parameter ends with PROCESS_NAME=Inbox and modulename "".
        if (newKey != null && parameters != null && !parameters.containsKey(newKey)) {
            // now we add the modulename to metadata as "PROCESS_MODULE" or something else.
            parameters.put(newKey, job.getModulename());
            job.setModulename("");
            return;
        }

    }

    /**
     * A class not in the table, including a null class name, falls back to PROCESS_MODULENAME.
     */
    private String getNewKey(String jobClass) {
        if (keyByJobClass.containsKey(jobClass)) {
            return keyByJobClass.get(jobClass);
        }

        // default.
        return SchedulerJob.PROCESS_MODULENAME;
    }

}
