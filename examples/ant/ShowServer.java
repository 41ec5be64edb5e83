import solberel.ant.JRunBase;

/**
 * Example task built on JRunBase: checks the home and server attributes, then names them.
 */
public class ShowServer extends JRunBase {
	public void execute() {
		super.execute();
		log("Server " + getServer() + " in " + getHome());
	}
}
