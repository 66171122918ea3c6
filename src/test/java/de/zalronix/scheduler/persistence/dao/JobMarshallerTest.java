/*
 * Round-trips a job with one cron trigger through JobMarshaller.marshal and unmarshal and checks
 * what comes back. The title, licence token, job class and the parameters of both job and trigger
 * survive the trip. The tenant does not survive and reads back as "N/A". The trigger's
 * back-reference points to the unmarshalled job, not to the original.
 */
package de.zalronix.scheduler.persistence.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import de.zalronix.scheduler.api.job.QuartzJobModule;
import de.zalronix.scheduler.api.job.QuartzTriggerModule;

import java.util.Collections;
import java.util.HashSet;

import org.junit.Test;

public class JobMarshallerTest {

	@Test
	public void exportedJobReadsBackWithTriggerLinkedToIt() throws Exception {
		QuartzJobModule job = new QuartzJobModule();
		job.setTitle("Import");
		job.setTenant("u/m");
		job.setLicenseToken("TOKEN");
		job.setJobClass("some.Job");
		job.setParameters(Collections.singletonMap("P", "1"));
		QuartzTriggerModule trigger = new QuartzTriggerModule();
		trigger.setTitle("nightly");
		trigger.setConfigtype(QuartzTriggerModule.TRIGGER_CRON);
		trigger.setTriggerConfig("0 0 1 * * ?");
		trigger.getParameters().put("T", "2");
		// Job and trigger refer to each other; assertSame below checks that the copy rebuilds this
		// link to the new job.
		trigger.setJob(job);
		job.setTriggers(new HashSet<QuartzTriggerModule>(Collections.singleton(trigger)));

		JobMarshaller marshaller = new JobMarshaller();
		QuartzJobModule[] read = marshaller.unmarshal(marshaller.marshal(job));

		assertEquals(1, read.length);
		QuartzJobModule copy = read[0];
		assertEquals("Import", copy.getTitle());
		assertEquals("TOKEN", copy.getLicenseToken());
		assertEquals("some.Job", copy.getJobClass());
		assertEquals("N/A", copy.getTenant());
		assertEquals("1", copy.getParameters().get("P"));
		QuartzTriggerModule triggerCopy = copy.getTriggers().iterator().next();
		assertEquals("0 0 1 * * ?", triggerCopy.getTriggerConfig());
		assertEquals("2", triggerCopy.getParameters().get("T"));
		assertSame(copy, triggerCopy.getJob());
	}
}
