/*
 * Checks where SchedulerConfiguration gets its Spring bean file. It looks first at the
 * de.zalronix.scheduler.config.path property, then at scheduler-configuration.xml in the directory
 * named by ityx.conf, and otherwise uses a default that yields an ImportPathBuilder.
 * writeConfiguration writes a minimal beans file whose PathBuilder returns "/fixed", so the path
 * builder's class or output shows which source was used.
 */
package de.zalronix.scheduler.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.zalronix.contex.imports.ImportPathBuilder;
import de.zalronix.scheduler.api.job.resource.PathBuilder;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SchedulerConfigurationTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Ignores its values and returns a constant, which makes the chosen configuration easy to
	 * recognise.
	 */
	public static class FixedPathBuilder implements PathBuilder {
		public String buildPath(Map<String, Object> values) {
			return "/fixed";
		}
	}

	/**
	 * Both properties are JVM-wide and would otherwise carry over into later tests.
	 */
	@After
	public void clearProperties() {
		System.clearProperty("de.zalronix.scheduler.config.path");
		System.clearProperty("ityx.conf");
	}

	private File writeConfiguration(File file) throws Exception {
		// Besides the PathBuilder, the file declares an error handler and an import resource
		// handler as beans.
		Files.write(file.toPath(), ("<!DOCTYPE beans PUBLIC \"-//SPRING//DTD BEAN//EN\" \"https://www.springframework.org/dtd/spring-beans.dtd\"><beans>"
				+ "<bean class=\"de.zalronix.scheduler.error.DefaultErrorHandler\"/>"
				+ "<bean class=\"de.zalronix.contex.imports.ImportResourceHandler\"/>"
				+ "<bean class=\"" + FixedPathBuilder.class.getName() + "\"/></beans>").getBytes("UTF-8"));
		return file;
	}

	@Test
	public void configurationComesFromThePropertyThenItyxConfThenTheDefault() throws Exception {
		File custom = writeConfiguration(folder.newFile("custom.xml"));
		System.setProperty("de.zalronix.scheduler.config.path", custom.toURI().toString());
		assertEquals("/fixed", new SchedulerConfiguration().getPathBuilder().buildPath(null));

		System.clearProperty("de.zalronix.scheduler.config.path");
		File conf = folder.newFolder("conf");
		System.setProperty("ityx.conf", conf.getPath());
		// The conf directory is still empty here, so no file is found there and the default
		// applies.
		assertTrue(new SchedulerConfiguration().getPathBuilder() instanceof ImportPathBuilder);

		writeConfiguration(new File(conf, "scheduler-configuration.xml"));
		assertTrue(new SchedulerConfiguration().getPathBuilder() instanceof FixedPathBuilder);
	}
}
