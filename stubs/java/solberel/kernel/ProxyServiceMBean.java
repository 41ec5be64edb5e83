// Stand-in for the management interface of the application server's proxy service (the port that web
// server connectors talk to).
package solberel.kernel;

public interface ProxyServiceMBean extends ServiceMBean {
    String getInterface();

    void setInterface(String hosts);

    boolean getSSL();

    void setSSL(boolean ssl);

    int getMapCheck();

    void setMapCheck(int seconds);

    int getPort();

    void setPort(int port);

    boolean getDeactivated();

    void setDeactivated(boolean deactivated);

    int getAvailablePort(int current, int count);
}
