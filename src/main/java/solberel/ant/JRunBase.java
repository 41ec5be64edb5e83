package solberel.ant;

import java.io.File;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

/**
 * Base class for JRun tasks.
 */
public abstract class JRunBase extends Task {
	// instance vars ---------------------------------------------------------
	private File home;
	
	/**
	 * Used unless a server is set explicitly.
	 */
	private String server = "default";
    // properties, etc -------------------------------------------------------
	
	/**
	 * set jrun.home dir.
	 *
	 * @param home path to instance of jrun.home
	 */
	public void setHome(String home) {
    	this.home = new File(home);

		// Checked when the attribute is set, so a bad path stops the build before execute runs.
		if (!this.home.isDirectory()) {
			throw new BuildException("JRun home directory '" + this.home
					+ "' is not a directory.");
		}
	}

	/**
	 * Get jrun.home dir. 
	 *
	 * @return home Directory
	 */
	protected File getHome() {
		return home;
	}

    public void setServer (String server)
    {
        this.server = server;
    }

    protected String getServer ()
    {
        return server;
    }

	// public/protected methods ----------------------------------------------
	public void execute() {
		log("Executing " + toString(), Project.MSG_VERBOSE);

		// See if jrun home was set as property
		String homeProperty = this.project.getProperty("jrun.home");
		// An explicit home attribute wins over the jrun.home property, which still passes through
		// setHome, so a non-directory value fails here.
		if (homeProperty != null && home == null)
			setHome(homeProperty);


		// Check required
		if (server == null) {
			throw new BuildException("server must be set");
		}
	
		if (home == null) {
			throw new BuildException("home must be set");
		}
	}

	@Override
	public String toString() {
		return "home=" + home 
				+ ", server=" + server;
	}
}
