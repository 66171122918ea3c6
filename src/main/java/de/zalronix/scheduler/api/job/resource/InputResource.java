package de.zalronix.scheduler.api.job.resource;

import java.net.URI;

/**
 * Defines a resource to be imported to ContEx.
 */
public interface InputResource {
    /**
     * Returns the content of the resource as byte array.
     * 
     * @return the content as byte array.
     */
    byte[] getData();

    /**
     * Returns the mime type of the resource.
     * 
     * @return the mime type.
     */
    String getContentType();

    /**
     * Returns the name of the resource.
     * 
     * @return the resource name.
     */
    String getName();

    /**
     * Returns the URI of the resource.
     * 
     * @return the resource uri.
     */
    URI getUri();
}
