// Stand-in for the management interface of the application server's data-source service.
package jrun.sql.management;

import solberel.kernel.ServiceMBean;

public interface DataSourceServiceMBean extends ServiceMBean {
    String getDriver();

    void setDriver(String driver);

    String getUrl();

    void setUrl(String url);

    String getUser();

    void setUser(String user);

    String getPassword();

    void setPassword(String password);

    String getJndiName();

    void setJndiName(String jndiName);
}
