/*
 * Checks how the JRunBase Ant task picks its home directory and server by running a generated
 * build file through a real Ant Project. The Probe subclass calls the base execute and records
 * what it saw in a property, which run reads back after the target finishes.
 */
package solberel.ant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JRunBaseTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * After the base execute has validated its settings, records the server and the home folder's
	 * name, for example "default a".
	 */
	public static class Probe extends JRunBase {
		public void execute() {
			super.execute();
			getProject().setNewProperty("seen", getServer() + " " + getHome().getName());
		}
	}

	/** Runs a build file whose one target holds {@code <probe attrs/>}; returns what the task saw. */
	private String run(String attrs, String jrunHome) throws Exception {
		File build = new File(tmp.getRoot(), "build.xml");
		Files.writeString(build.toPath(), "<project default='t'><target name='t'><probe " + attrs
				+ "/></target></project>");
		Project p = new Project();
		p.init();
		p.addTaskDefinition("probe", Probe.class);
		// Set as a user property, so the build file cannot override it.
		if (jrunHome != null)
			p.setUserProperty("jrun.home", jrunHome);
		ProjectHelper.configureProject(p, build);
		p.executeTarget("t");
		return p.getProperty("seen");
	}

	@Test
	public void homeFromPropertyOrAttributeAndDefaultServer() throws Exception {
		String a = tmp.newFolder("a").getPath(), b = tmp.newFolder("b").getPath();
		assertEquals("default a", run("", a));
		// An explicit home attribute wins over jrun.home, and the server is "default" unless the
		// server attribute names another.
		assertEquals("default b", run("home='" + b + "'", a));
		assertEquals("admin a", run("server='admin'", a));
	}

	@Test
	public void missingOrNonDirectoryHomeFailsTheBuild() throws Exception {
		String none = new File(tmp.getRoot(), "none").getPath();
		// Each case holds the task attributes, the jrun.home value (null for none) and the
		// expected BuildException message; the last case has no home at all.
		String[][] cases = { { "home='" + none + "'", null, "JRun home directory '" + none + "' is not a directory." },
				{ "", none, "JRun home directory '" + none + "' is not a directory." },
				{ "", null, "home must be set" } };
		for (String[] c : cases) {
			try {
				run(c[0], c[1]);
				// Reaching fail means no exception was thrown; its message names the one expected.
				fail(c[2]);
			} catch (BuildException e) {
				assertEquals(c[2], e.getMessage());
			}
		}
	}
}
