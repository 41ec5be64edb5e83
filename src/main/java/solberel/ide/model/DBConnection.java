/*
 * Holds one data source's settings as strings, filled either through the typed setters or through
 * setAttribute from name and value pairs. Every string setter goes through value(), so null
 * becomes "" and the string getters never return null; server is the only field that may stay
 * null.
 */
package solberel.ide.model;

/**
 * A data source of an application server, as listed for the CMP mapping: its name, server and
 * connection settings. Unset values read as "".
 */
public class DBConnection {

    private String name = "";
    private JRunServer server = null;
    private String jndiName = "";
    private String driver = "";
    private String url = "";
    private String description = "";
    private String displayName = "";
    private String timeout = "";
    private String interval = "";
    private String user = "";
    private String password = "";
    private boolean pooling = false;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = value(name);
    }

    public JRunServer getServer() {
        return server;
    }

    public void setServer(JRunServer server) {
        this.server = server;
    }

    /** the JNDI name of the data source; the name when the server gave none */
    public String getJndiName() {
        // Example: with name "mydb" and no jndiName this returns "mydb"; once jndiName is
        // "jdbc/mydb", that value is returned instead.
        return jndiName.length() == 0 ? name : jndiName;
    }

    public void setJndiName(String jndiName) {
        this.jndiName = value(jndiName);
    }

    public String getDriver() {
        return driver;
    }

    public void setDriver(String driver) {
        this.driver = value(driver);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = value(url);
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = value(description);
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = value(displayName);
    }

    public String getTimeout() {
        return timeout;
    }

    public void setTimeout(String timeout) {
        this.timeout = value(timeout);
    }

    public String getInterval() {
        return interval;
    }

    public void setInterval(String interval) {
        this.interval = value(interval);
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = value(user);
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = value(password);
    }

    public boolean hasPooling() {
        return pooling;
    }

    public void setPooling(boolean pooling) {
        this.pooling = pooling;
    }

    /**
     * Takes one attribute of the server's data-source service by its attribute name; attributes
     * this class does not keep are ignored.
     */
    public void setAttribute(String attribute, Object value) {
        // Matching ignores case, so "DriverClassName" and "driver" both reach setDriver. A null
        // attribute throws NullPointerException here.
        String attr = attribute.toLowerCase();
        // A null value becomes "", so a null jndiname makes getJndiName fall back to the name.
        String val = value == null ? "" : value.toString();
        // Only these names are matched, so timeout, interval and name can be set only through
        // their own setters. For pooling, Boolean.valueOf accepts "true" in any letter case, and
        // any other text, "" included, turns pooling off.
        if (attr.equals("jndiname"))
            setJndiName(val);
        else if (attr.equals("driver") || attr.equals("driverclassname"))
            setDriver(val);
        else if (attr.equals("url"))
            setUrl(val);
        else if (attr.equals("description"))
            setDescription(val);
        else if (attr.equals("displayname"))
            setDisplayName(val);
        else if (attr.equals("username") || attr.equals("user"))
            setUser(val);
        else if (attr.equals("password"))
            setPassword(val);
        else if (attr.equals("pooling"))
            setPooling(Boolean.valueOf(val).booleanValue());
    }

    public String toString() {
        // Shows the name, which is "" while unset.
        return name;
    }

    /**
     * Turns null into "" for every string setter, keeping the empty-string default.
     */
    private static String value(String s) {
        return s == null ? "" : s;
    }
}
