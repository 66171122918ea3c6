/*
 * JAXB root element that wraps a list of QuartzJobModule so that many jobs form one XML document.
 * The array constructor copies into a new ArrayList, while the list constructor keeps the caller's
 * list as given.
 */
package de.zalronix.scheduler.persistence.dao;

import de.zalronix.scheduler.api.job.QuartzJobModule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class JobCollection {
    private List<QuartzJobModule> jobs;

    public JobCollection() {
        this(new ArrayList<QuartzJobModule>());
    }

    public JobCollection(final QuartzJobModule[] jobs) {
        this(new ArrayList<QuartzJobModule>(Arrays.asList(jobs)));
    }

    public JobCollection(final List<QuartzJobModule> data) {
        jobs = data;
    }

    public List<QuartzJobModule> getJobs() {
        return jobs;
    }

    public void setJobs(List<QuartzJobModule> jobs) {
        this.jobs = jobs;
    }
}
