package de.zalronix.scheduler.client.util;

import de.zalronix.scheduler.api.annotations.ITyXJobParameter;
import de.zalronix.scheduler.api.annotations.ITyXScheduleJob;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.quartz.Job;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.type.filter.AnnotationTypeFilter;

/**
 * Verwaltungsklasse fuer Job-Klassen, die vom Scheduler verarbeitet werden koennen.
 */
public class ScheduleJobManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(ScheduleJobManager.class);

    private static boolean initialized = false;

    /** Mapping des Job-Namens auf die Job-Klasse. */
    private static Map<String, String> name2classMap = new TreeMap<String, String>();

    /** Mapping der Job-Klasse auf den Job-Namen. */
    private static Map<String, String> class2nameMap = new HashMap<String, String>();

    /** Mapping der Job-Klasse auf ihre notwendigen Parameter. */
    private static Map<String, ITyXJobParameter[]> class2parameterMap = new HashMap<String, ITyXJobParameter[]>();

    /** Mapping der Job-Klasse auf ihre optionalen Parameter. */
    private static Map<String, ITyXJobParameter[]> class2optionalParameterMap = new HashMap<String, ITyXJobParameter[]>();


    /**
     * Liefert eine Auflistung der Klassen-Pfade aller bekannten Jobs.
     * @return Auflistung der Klassen-Pfade aller bekannten Jobs
     */
    public static Collection<String> getRegisteredJobClasses() {
        init();
        return class2nameMap.keySet();
    }

    /**
     * Liefert eine Auflistung der Namen aller bekannten Jobs.
     * @return Auflistung der Namen aller bekannten Jobs
     */
    public static Collection<String> getRegisteredJobNames() {
        init();
        return name2classMap.keySet();
    }

    /**
     * Liefert den Namen eines Jobs bei Angabe seines klassennamens.
     * @param clazz Klassenname des Jobs
     * @return Name des Jobs, oder <code>null</code>, wenn der Job nicht bekannt ist
     */
    public static String getNameForJobClass(String clazz) {
        init();
        return class2nameMap.get(clazz);
    }

    /**
     * Liefert den Klassennamen eines Jobs bei Angabe seines Namens.
     * @param name Name des Jobs
     * @return Klassenname des Jobs, oder <code>null</code>, wenn der Job nicht bekannt ist
     */
    public static String getClassForJobName(String name) {
        init();
        return name2classMap.get(name);
    }

    /**
     * Liefert die Konfiguration eines Jobs anhand seines Klassennamens.
     * @param jobClass Klassenname des Jobs, dessen Konfiguration ermittelt werden soll
     */
    public static AnnotationConfiguration getAnnotationConfigurationForJobClassName(String jobClass) {
        init();
        String name = class2nameMap.get(jobClass);
        if (name != null) {
            ITyXJobParameter[] parameters = class2parameterMap.get(jobClass);
            ITyXJobParameter[] optionalParameters = class2optionalParameterMap.get(jobClass);
            return new AnnotationConfiguration(name, jobClass, parameters, optionalParameters);
        }
        return null;
    }

    /**
     * Liefert die Konfiguration eines Jobs anhand seiner Klasse.
     * @param jobClass Klasse des Jobs, dessen Konfiguration ermittelt werden soll
     */
    public static AnnotationConfiguration getAnnotationConfigurationForJobClassName(Class<? extends Job> jobClass) {
        return getAnnotationConfigurationForJobClassName(jobClass.getName());
    }




    /**
     * Liefert eine Liste aller registrierten Konfigurationen.
     * @return Liste aller registrierten Konfigurationen
     */
    public static List<AnnotationConfiguration> getRegisteredConfigurations() {
        init();

        List<AnnotationConfiguration> result = new ArrayList<AnnotationConfiguration>();
        Set<String> keySet = name2classMap.keySet();
        for (String name : keySet) {
            String clazz = name2classMap.get(name);
            ITyXJobParameter[] parameters = class2parameterMap.get(clazz);
            ITyXJobParameter[] optionalParameters = class2optionalParameterMap.get(clazz);
            AnnotationConfiguration annotationConfiguration = new AnnotationConfiguration(name, clazz, parameters, optionalParameters);
            result.add(annotationConfiguration);
        }
        return result;
    }

    /**
     * Initialisierung.
     * Dabei werden alle Klassen gespeichert, die mit der Annotation ITyXScheduleJob versehen sind. Der Klassenname
     * und die uebergebenen Annotationen werden jeweils in eine Map ausgelagert, sodass die Daten eines
     * Jobs spaeter wiederverwendet werden koennen.
     */
    public static void init() {
        if (! initialized) {
        	ClassPathScanningCandidateComponentProvider provider = new ClassPathScanningCandidateComponentProvider(false);
            provider.addIncludeFilter(new AnnotationTypeFilter(ITyXScheduleJob.class));
            provider.setResourcePattern("**/*Job.class");
            Set<BeanDefinition> candidates = provider.findCandidateComponents("de");
            for (BeanDefinition beanDefinition : candidates) {
                try {
                    String beanClassName = beanDefinition.getBeanClassName();
                    Class<? extends Job> jobClass = Class.forName(beanClassName).asSubclass(Job.class);
                    ITyXScheduleJob annotation = jobClass.getAnnotation(ITyXScheduleJob.class);
                    String name = annotation.name();
                    ITyXJobParameter[] parameters = annotation.parameters();
                    ITyXJobParameter[] optionalParameters = annotation.optionalParameters();

                    name2classMap.put(name, jobClass.getName());
                    class2nameMap.put(jobClass.getName(), name);
                    class2parameterMap.put(jobClass.getName(), parameters);
                    class2optionalParameterMap.put(jobClass.getName(), optionalParameters);
                } catch(Exception e) {
                    LOGGER.warn("Unable to register class [{}]", beanDefinition.getBeanClassName(), e);
                }
            }
            initialized = true;
        }
    }


}
