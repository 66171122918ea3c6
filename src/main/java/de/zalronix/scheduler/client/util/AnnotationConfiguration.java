/*
 * A value object handed to the client panels: four final fields, set once in the constructor and
 * read through getters, with no setters.
 */
package de.zalronix.scheduler.client.util;

import de.zalronix.scheduler.api.annotations.ITyXJobParameter;

/**
 * Konfiguration einer Job-Klasse, wie sie ihre Annotation ITyXScheduleJob beschreibt.
 */
public class AnnotationConfiguration {

    private final String name;
    private final String jobClass;
    private final ITyXJobParameter[] parameters;
    private final ITyXJobParameter[] optionalParameters;

    /**
     * Both arrays are stored as passed, not copied, and the getters return those same arrays, so a
     * change made through any holder shows in every later getter call.
     */
    public AnnotationConfiguration(String name, String jobClass, ITyXJobParameter[] parameters,
            ITyXJobParameter[] optionalParameters) {
        this.name = name;
        this.jobClass = jobClass;
        this.parameters = parameters;
        this.optionalParameters = optionalParameters;
    }

    public String getName() {
        return name;
    }

    public String getJobClass() {
        return jobClass;
    }

    public ITyXJobParameter[] getParameters() {
        return parameters;
    }

    public ITyXJobParameter[] getOptionalParameters() {
        return optionalParameters;
    }

    /**
     * The process combo box shows the job's name.
     */
    @Override
    public String toString() {
        return name;
    }
}
