/*
 * Turns job lists into XML strings and back through a JAXBContext built once for JobCollection.
 * Marshalling wraps the jobs in a JobCollection and writes indented XML. Unmarshalling reads a
 * JobCollection and unwraps its list into an array. Each call creates its own Marshaller or
 * Unmarshaller from the shared context.
 */
package de.zalronix.scheduler.persistence.dao;

import de.zalronix.scheduler.api.job.QuartzJobModule;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

public class JobMarshaller {
    private JAXBContext ctx;

    public JobMarshaller() throws JAXBException {
        ctx = JAXBContext.newInstance(JobCollection.class);
    }

    public String marshal(List<QuartzJobModule> data) throws JAXBException {
        return marshalCollection(new JobCollection(data));
    }

    public String marshal(QuartzJobModule... data) throws JAXBException {
        return marshalCollection(new JobCollection(data));
    }

    public String marshalCollection(JobCollection collection) throws JAXBException {
        Marshaller marshaller = ctx.createMarshaller();
        marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true); // To format XML
        StringWriter stringWriter = new StringWriter();
        marshaller.marshal(collection, stringWriter);
        return stringWriter.toString();
    }

    public QuartzJobModule[] unmarshal(String xml) throws JAXBException {
        // Passing an empty typed array lets toArray allocate a QuartzJobModule array of the list's
        // size.
        return this.unmarshalCollection(xml).getJobs().toArray(new QuartzJobModule[0]);
    }

    public JobCollection unmarshalCollection(String xml) throws JAXBException {
        Unmarshaller um = ctx.createUnmarshaller();
        return (JobCollection) um.unmarshal(new StringReader(xml));
    }
}
