// Stand-in for the application server's admin service: the MBean DefaultDomain:service=JRunAdminService
// of each server (see solberel.kernel.Server), and Client, what a JNDI lookup of the admin service
// returns to the caller: it reaches the server's MBeans through the server's JMX connector.
package solberel.kernel.agents;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.Map;
import java.util.Set;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanServer;
import javax.management.MBeanServerConnection;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.QueryExp;
import javax.management.ReflectionException;
import javax.management.remote.JMXConnector;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import solberel.kernel.Server;

public class JRunAdminService implements JRunAdminServiceMBean {
    public static final ObjectName NAME = objectName("DefaultDomain:service=JRunAdminService");

    private final Server server;
    private final MBeanServer mbeanServer;

    public JRunAdminService(Server server, MBeanServer mbeanServer) {
        this.server = server;
        this.mbeanServer = mbeanServer;
    }

    private static ObjectName objectName(String name) {
        try {
            return new ObjectName(name);
        } catch (MalformedObjectNameException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public Object invoke(ObjectName name, String operation, Object[] params, String[] signature)
        throws InstanceNotFoundException, MBeanException, ReflectionException {
        return mbeanServer.invoke(name, operation, params, signature);
    }

    public Set queryMBeans(ObjectName name, QueryExp query) {
        return mbeanServer.queryMBeans(name, query);
    }

    public MBeanInfo getMBeanInfo(ObjectName name) throws Exception {
        return mbeanServer.getMBeanInfo(name);
    }

    public Object getAttribute(ObjectName name, String attribute) throws Exception {
        return mbeanServer.getAttribute(name, attribute);
    }

    public String getServerName() {
        return server.getName();
    }

    public int serverStatus() {
        return 1;
    }

    /** Sets an attribute of a service in the server's SERVER-INF/jrun.xml, for the next start. */
    public synchronized void setOfflineServiceProperty(String serverName, String servicePath, String property,
        String value) throws Exception {
        File serverDir = Server.servers(server.getHome()).get(serverName);
        if (serverDir == null) {
            throw new IllegalArgumentException("no server " + serverName);
        }
        File xml = new File(serverDir, "SERVER-INF/jrun.xml");
        Document doc = Server.parse(xml);
        for (Element service : Server.children(doc.getDocumentElement(), "service")) {
            if (service.getAttribute("name").equals(servicePath)) {
                Element attribute = null;
                for (Element a : Server.children(service, "attribute")) {
                    if (a.getAttribute("name").equals(property)) {
                        attribute = a;
                    }
                }
                if (attribute == null) {
                    attribute = doc.createElement("attribute");
                    attribute.setAttribute("name", property);
                    service.appendChild(attribute);
                }
                attribute.setTextContent(value);
                TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(xml));
                return;
            }
        }
        throw new IllegalArgumentException("no service " + servicePath + " in " + xml);
    }

    /** The admin service as a JNDI lookup returns it: calls go over the server's JMX connector. */
    public static class Client implements JRunAdminServiceMBean, Serializable {
        private final JMXConnector connector;
        private final String principal;
        private final String credentials;
        private transient MBeanServerConnection connection;

        public Client(JMXConnector connector, String principal, String credentials) {
            this.connector = connector;
            this.principal = principal;
            this.credentials = credentials;
        }

        private synchronized MBeanServerConnection connection() throws IOException {
            if (connection == null) {
                connector.connect(Map.of(JMXConnector.CREDENTIALS, new String[] {principal, credentials}));
                connection = connector.getMBeanServerConnection();
            }
            return connection;
        }

        public Object invoke(ObjectName name, String operation, Object[] params, String[] signature)
            throws InstanceNotFoundException, MBeanException, ReflectionException {
            try {
                return connection().invoke(name, operation, params, signature);
            } catch (IOException e) {
                throw new MBeanException(e, "no connection to the server");
            }
        }

        public Set queryMBeans(ObjectName name, QueryExp query) throws IOException {
            return connection().queryMBeans(name, query);
        }

        public MBeanInfo getMBeanInfo(ObjectName name) throws Exception {
            return connection().getMBeanInfo(name);
        }

        public Object getAttribute(ObjectName name, String attribute) throws Exception {
            return connection().getAttribute(name, attribute);
        }

        public String getServerName() throws Exception {
            return (String) connection().getAttribute(NAME, "ServerName");
        }

        public int serverStatus() {
            try {
                return (Integer) connection().invoke(NAME, "serverStatus", null, null);
            } catch (Exception e) {
                return 0;
            }
        }

        public void setOfflineServiceProperty(String serverName, String servicePath, String property, String value)
            throws Exception {
            String s = String.class.getName();
            connection().invoke(NAME, "setOfflineServiceProperty", new Object[] {serverName, servicePath, property, value},
                new String[] {s, s, s, s});
        }
    }
}
