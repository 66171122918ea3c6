package de.zalronix.scheduler.client.panel;

/**
 * Never instantiated here. Only its class is passed to getResource.
 */
public class ImageLocation {
    //the location is used to load images for this package
}
