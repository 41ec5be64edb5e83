package solberel.ide.model;

/**
 * An application server of the server home: its name, its directory and the home it belongs to.
 */
public class JRunServer {

    private String name = "";
    private String location = "";
    private String home = "";

    public JRunServer(String name, String location, String home) {
        this.name = name;
        this.location = location;
        this.home = home;
    }

    public String getName() {
        return name;
    }

    /** the server directory */
    public String getLocation() {
        return location;
    }

    /** the server home */
    public String getHome() {
        return home;
    }

    public String toString() {
        return name;
    }
}
