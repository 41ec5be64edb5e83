// Stand-in for the application server's proxy service: holds its settings (jrun.xml attributes
// interface, SSL, mapCheck, port, deactivated) and, once started while activated, listens on its port
// on 127.0.0.1.
package solberel.kernel;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

public class ProxyService extends ServiceAdapter implements ProxyServiceMBean {
    private String hosts = "*";
    private boolean ssl;
    private int mapCheck;
    private int port;
    private boolean deactivated = true;
    private ServerSocket socket;

    public String getInterface() {
        return hosts;
    }

    public void setInterface(String hosts) {
        this.hosts = hosts;
    }

    public boolean getSSL() {
        return ssl;
    }

    public void setSSL(boolean ssl) {
        this.ssl = ssl;
    }

    public int getMapCheck() {
        return mapCheck;
    }

    public void setMapCheck(int seconds) {
        mapCheck = seconds;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public boolean getDeactivated() {
        return deactivated;
    }

    public void setDeactivated(boolean deactivated) {
        this.deactivated = deactivated;
    }

    /** The first port from current on, of count ports, that is free or is this service's; 0 if none. */
    public synchronized int getAvailablePort(int current, int count) {
        for (int p = current; p < current + count; p++) {
            if (socket != null && socket.getLocalPort() == p) {
                return p;
            }
            try (ServerSocket s = new ServerSocket(p, 1, InetAddress.getLoopbackAddress())) {
                return p;
            } catch (IOException e) {
                // in use: try the next one
            }
        }
        return 0;
    }

    public synchronized void start() throws IOException {
        if (!deactivated && socket == null) {
            socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
            getLogger().logInfo("listening on 127.0.0.1:" + port);
        }
    }

    public synchronized void stop() throws IOException {
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }
}
