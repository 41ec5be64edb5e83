// Stand-in for the application server's service base class: no-op lifecycle, the server's logger and
// the server properties (jrun.rootdir = server home, jrun.server.name, jrun.server.rootdir), which the
// stand-in kernel (Server) fills in before init().
package solberel.kernel;

import java.util.Properties;

import solberel.logger.Logger;

public class ServiceAdapter implements ServiceMBean {
    Logger logger = new Logger("service");
    Properties serverProperties = new Properties();

    public void init() throws Exception {
    }

    public void start() throws Exception {
    }

    public void stop() throws Exception {
    }

    public void destroy() throws Exception {
    }

    public Logger getLogger() {
        return logger;
    }

    public Properties getServerProperties() {
        return serverProperties;
    }
}
