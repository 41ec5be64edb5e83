// Stand-in for the application server's data-source service (a service named JRunDataSource-<name> in
// SERVER-INF/jrun.xml). For a URL jdbc:h2:tcp://127.0.0.1:<port>/<db> it serves the H2 database
// SERVER-INF/db/<db> on that port, first running SERVER-INF/db/<db>.sql if there is one. A JNDI lookup
// of its JNDI name gives a DataSource for its URL, user and password.
package jrun.sql.management;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLFeatureNotSupportedException;

import javax.sql.DataSource;

import org.h2.tools.RunScript;
import org.h2.tools.Server;

import solberel.kernel.ServiceAdapter;

public class DataSourceService extends ServiceAdapter implements DataSourceServiceMBean {
    private static final String H2_TCP = "jdbc:h2:tcp://";
    private String driver;
    private String url;
    private String user;
    private String password;
    private String jndiName;
    private Server database;

    public String getDriver() {
        return driver;
    }

    public void setDriver(String driver) {
        this.driver = driver;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getJndiName() {
        return jndiName;
    }

    public void setJndiName(String jndiName) {
        this.jndiName = jndiName;
    }

    public synchronized void start() throws Exception {
        // H2 reads this once, when it is first used: its servers then listen on 127.0.0.1 only.
        System.setProperty("h2.bindAddress", "127.0.0.1");
        Class.forName(driver);
        // An application server's data-source service connects to a database that runs elsewhere.
        // For an H2 TCP URL, this stub also creates the database, runs its script and starts an H2
        // server itself.
        if (!url.startsWith(H2_TCP) || database != null) {
            return;
        }
        String rest = url.substring(H2_TCP.length());
        String hostPort = rest.substring(0, rest.indexOf('/'));
        String db = rest.substring(rest.indexOf('/') + 1).split(";")[0];
        File dir = new File(getServerProperties().getProperty("jrun.server.rootdir"), "SERVER-INF/db");
        File script = new File(dir, db + ".sql");
        try (Connection c = DriverManager.getConnection("jdbc:h2:" + new File(dir, db).getAbsolutePath(), user, password)) {
            if (script.exists()) {
                try (Reader r = new FileReader(script)) {
                    RunScript.execute(c, r);
                }
            }
        }
        database = Server.createTcpServer("-tcpPort", hostPort.substring(hostPort.lastIndexOf(':') + 1), "-baseDir",
            dir.getAbsolutePath(), "-ifExists").start();
        getLogger().logInfo("database " + db + " at " + url);
    }

    public synchronized void stop() {
        if (database != null) {
            database.stop();
            database = null;
        }
    }

    public DataSource createDataSource() {
        return (DataSource) Proxy.newProxyInstance(DataSource.class.getClassLoader(), new Class[] {DataSource.class},
            new Connections(driver, url, user, password));
    }

    /** The DataSource a lookup gives: getConnection through the driver, in the caller's JVM. */
    private record Connections(String driver, String url, String user, String password)
        implements InvocationHandler, Serializable {
        public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
            if (method.getDeclaringClass() == Object.class) {
                return method.invoke(this, args);
            }
            // Every DataSource method but getConnection throws here, and each call opens a new
            // connection without pooling. A real server's DataSource would answer methods such as
            // getLoginTimeout instead of throwing.
            if (!method.getName().equals("getConnection")) {
                throw new SQLFeatureNotSupportedException(method.getName());
            }
            Class.forName(driver);
            return args == null ? DriverManager.getConnection(url, user, password)
                : DriverManager.getConnection(url, (String) args[0], (String) args[1]);
        }
    }
}
