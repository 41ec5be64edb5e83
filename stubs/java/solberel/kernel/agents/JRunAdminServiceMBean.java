// Stand-in for the application server's admin service interface: remote access to the server's MBeans
// plus the server's name, status and offline service configuration (SERVER-INF/jrun.xml).
package solberel.kernel.agents;

import java.util.Set;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.ObjectName;
import javax.management.QueryExp;
import javax.management.ReflectionException;

public interface JRunAdminServiceMBean {
    Object invoke(ObjectName name, String operation, Object[] params, String[] signature)
        throws InstanceNotFoundException, MBeanException, ReflectionException;

    Set queryMBeans(ObjectName name, QueryExp query) throws Exception;

    MBeanInfo getMBeanInfo(ObjectName name) throws Exception;

    Object getAttribute(ObjectName name, String attribute) throws Exception;

    String getServerName() throws Exception;

    /** 1 when the server is running. */
    int serverStatus();

    void setOfflineServiceProperty(String serverName, String servicePath, String property, String value)
        throws Exception;
}
