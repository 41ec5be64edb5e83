// Stand-in for the application server itself: runs servers of a server home (lib/servers.xml) in this
// JVM, each with its MBean server (default domain DefaultDomain) holding the services that its
// SERVER-INF/jrun.xml lists and the admin service, its JNDI port (SERVER-INF/jndi.properties; RMI
// registry with the naming service and the JMX connector, on 127.0.0.1) and its control port
// (local.properties, answers 42 to 3). Users and passwords are in lib/users.properties.
// Usage: java solberel.kernel.Server <server home> [server ...]   (no server named: all of them)
package solberel.kernel;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.management.remote.JMXAuthenticator;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;
import javax.management.remote.rmi.RMIConnectorServer;
import javax.naming.AuthenticationException;
import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.ServiceUnavailableException;
import javax.security.auth.Subject;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import jrun.naming.NamingService;
import jrun.sql.management.DataSourceService;
import solberel.cluster.ClusterManager;
import solberel.kernel.agents.JRunAdminService;
import solberel.logger.Logger;

public class Server {
    /** The cluster name of a server that is in no cluster. */
    public static final String NO_CLUSTER = "JRUN_DISABLED_DOMAIN";

    private final File home;
    private final String name;
    private final File dir;
    private final Logger logger;
    private final MBeanServer mbeanServer = MBeanServerFactory.newMBeanServer();
    private final Map<String, ServiceMBean> services = new LinkedHashMap<>();
    private Registry registry;
    private JMXConnectorServer connector;
    private NamingService naming;
    private ServerSocket control;

    private Server(File home, String name, File dir) {
        this.home = home;
        this.name = name;
        this.dir = dir;
        this.logger = new Logger(name);
    }

    public static void main(String[] args) throws Exception {
        File home = new File(args[0]).getAbsoluteFile();
        List<String> names = new ArrayList<>(servers(home).keySet());
        if (args.length > 1) {
            names = List.of(args).subList(1, args.length);
        }
        List<Server> started = new ArrayList<>();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> started.forEach(Server::stop)));
        try {
            for (String n : names) {
                started.add(start(home, n));
            }
        } catch (Exception e) {
            // the servers started so far stop through the shutdown hook
            e.printStackTrace();
            System.exit(1);
        }
    }

    /** Starts the named server of the home; it runs until stop(). */
    public static Server start(File home, String name) throws Exception {
        // Lets callers invoke getters and setters of the services by name, as the admin service's users do.
        System.setProperty("jmx.invoke.getters", "true");
        if (System.getProperty("java.rmi.server.hostname") == null) {
            System.setProperty("java.rmi.server.hostname", "127.0.0.1");
        }
        File dir = servers(home).get(name);
        if (dir == null) {
            throw new IllegalArgumentException("no server " + name + " in " + new File(home, "lib/servers.xml"));
        }
        Server server = new Server(home, name, dir);
        server.start();
        return server;
    }

    /** Server names and directories from lib/servers.xml, in file order. */
    public static Map<String, File> servers(File home) throws Exception {
        Map<String, File> servers = new LinkedHashMap<>();
        for (Element e : children(parse(new File(home, "lib/servers.xml")).getDocumentElement(), "server")) {
            String d = text(e, "directory").replace("{jrun.home}", home.getAbsolutePath());
            servers.put(text(e, "name"), new File(d));
        }
        return servers;
    }

    public static Document parse(File xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml);
    }

    public static List<Element> children(Element parent, String tag) {
        List<Element> list = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && n.getNodeName().equals(tag)) {
                list.add((Element) n);
            }
        }
        return list;
    }

    private static String text(Element parent, String tag) {
        return children(parent, tag).get(0).getTextContent().trim();
    }

    private static Properties load(File file) throws IOException {
        Properties props = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            props.load(in);
        }
        return props;
    }

    private void start() throws Exception {
        Properties serverProperties = new Properties();
        serverProperties.setProperty("jrun.rootdir", home.getAbsolutePath());
        serverProperties.setProperty("jrun.server.name", name);
        serverProperties.setProperty("jrun.server.rootdir", dir.getAbsolutePath());
        // The services of SERVER-INF/jrun.xml: each is made with its class's public no-argument
        // constructor, gets its attributes through set<Attribute>, is registered as
        // DefaultDomain:service=<name>, then all are initialised and started in file order.
        Element config = parse(new File(dir, "SERVER-INF/jrun.xml")).getDocumentElement();
        for (Element s : children(config, "service")) {
            Object service = Class.forName(s.getAttribute("class")).getConstructor().newInstance();
            if (service instanceof ServiceAdapter) {
                ((ServiceAdapter) service).logger = new Logger(s.getAttribute("name"));
                ((ServiceAdapter) service).serverProperties = serverProperties;
            }
            for (Element a : children(s, "attribute")) {
                setAttribute(service, a.getAttribute("name"), a.getTextContent().trim());
            }
            mbeanServer.registerMBean(service, new ObjectName("DefaultDomain:service=" + s.getAttribute("name")));
            services.put(s.getAttribute("name"), (ServiceMBean) service);
        }
        mbeanServer.registerMBean(new JRunAdminService(this, mbeanServer), JRunAdminService.NAME);
        for (ServiceMBean s : services.values()) {
            s.init();
        }
        for (ServiceMBean s : services.values()) {
            s.start();
        }

        String url = load(new File(dir, "SERVER-INF/jndi.properties")).getProperty(Context.PROVIDER_URL);
        int port = Integer.parseInt(url.substring(url.lastIndexOf(':') + 1));
        Properties users = load(new File(home, "lib/users.properties"));
        RMIServerSocketFactory loopback = new LoopbackSockets();
        registry = LocateRegistry.createRegistry(port, null, loopback);
        JMXAuthenticator authenticator = credentials -> {
            String[] c = credentials instanceof String[] ? (String[]) credentials : new String[2];
            try {
                login(users, c[0], c[1]);
            } catch (AuthenticationException e) {
                throw new SecurityException(e.getMessage());
            }
            return new Subject();
        };
        connector = JMXConnectorServerFactory.newJMXConnectorServer(new JMXServiceURL("service:jmx:rmi://127.0.0.1:" + port),
            Map.of(RMIConnectorServer.RMI_SERVER_SOCKET_FACTORY_ATTRIBUTE, loopback,
                JMXConnectorServer.AUTHENTICATOR, authenticator), mbeanServer);
        connector.start();
        naming = (n, principal, credentials) -> lookup(users, n, principal, credentials);
        registry.bind(NamingService.NAME, UnicastRemoteObject.exportObject(naming, port, null, loopback));

        String controlPort = load(new File(dir, "local.properties")).getProperty("control.endpoint.main.port");
        control = new ServerSocket("{default}".equals(controlPort) ? 53000 : Integer.parseInt(controlPort), 50,
            InetAddress.getLoopbackAddress());
        ServerSocket socket = control;
        new Thread(() -> answerControlPort(socket), name + " control port").start();
        logger.logInfo("server " + name + " started: JNDI 127.0.0.1:" + port + ", control port " + control.getLocalPort());
    }

    /** Sets an attribute read from jrun.xml through the service's set<Attribute> method. */
    private static void setAttribute(Object service, String attribute, String value) throws Exception {
        String setter = "set" + Character.toUpperCase(attribute.charAt(0)) + attribute.substring(1);
        for (Method m : service.getClass().getMethods()) {
            if (m.getName().equals(setter) && m.getParameterCount() == 1) {
                Class<?> type = m.getParameterTypes()[0];
                m.invoke(service, type == int.class || type == Integer.class ? Integer.valueOf(value)
                    : type == boolean.class || type == Boolean.class ? Boolean.valueOf(value) : value);
                return;
            }
        }
        throw new NoSuchMethodException(service.getClass().getName() + "." + setter);
    }

    private static void login(Properties users, String user, String password) throws AuthenticationException {
        if (user == null || password == null || !password.equals(users.getProperty(user))) {
            throw new AuthenticationException("user name or password is not valid");
        }
    }

    private Object lookup(Properties users, String n, String principal, String credentials) throws NamingException {
        if (principal != null) {
            login(users, principal, credentials);
        }
        if (n.equals("jrun.server.cluster.name")) {
            ClusterManager cluster = service(ClusterManager.class);
            return (cluster == null ? NO_CLUSTER : cluster.getClusterName()) + "/" + name;
        }
        if (n.equals("jrun:service/JRunAdminService") || n.equals("jrun:service/" + name + "/JRunAdminService")) {
            // The admin service is for known users only.
            login(users, principal, credentials);
            try {
                return new JRunAdminService.Client(connector.toJMXConnector(null), principal, credentials);
            } catch (IOException e) {
                NamingException ne = new ServiceUnavailableException("the admin service of " + name + " is not reachable");
                ne.setRootCause(e);
                throw ne;
            }
        }
        if (n.equals("jrun:service/" + name + "/JRunServer-Domain/ClusterManager") && service(ClusterManager.class) != null) {
            return service(ClusterManager.class);
        }
        for (ServiceMBean s : services.values()) {
            if (s instanceof DataSourceService && n.equals(((DataSourceService) s).getJndiName())) {
                return ((DataSourceService) s).createDataSource();
            }
        }
        throw new NameNotFoundException(n + " is not bound in server " + name);
    }

    private <T> T service(Class<T> type) {
        for (ServiceMBean s : services.values()) {
            if (type.isInstance(s)) {
                return type.cast(s);
            }
        }
        return null;
    }

    private static void answerControlPort(ServerSocket control) {
        while (!control.isClosed()) {
            try (Socket s = control.accept()) {
                s.setSoTimeout(1000);
                if (new DataInputStream(s.getInputStream()).readInt() == 3) {
                    DataOutputStream out = new DataOutputStream(s.getOutputStream());
                    out.writeInt(42);
                    out.flush();
                }
            } catch (IOException e) {
                // a closed control port ends the loop; a bad request is dropped
            }
        }
    }

    public String getName() {
        return name;
    }

    public File getHome() {
        return home;
    }

    /** Closes the ports, then stops and destroys the services in reverse order. */
    public synchronized void stop() {
        if (control == null) {
            return;
        }
        try {
            control.close();
            connector.stop();
            UnicastRemoteObject.unexportObject(naming, true);
            UnicastRemoteObject.unexportObject(registry, true);
        } catch (IOException e) {
            logger.logError("closing the ports of " + name, e);
        }
        control = null;
        List<ServiceMBean> list = new ArrayList<>(services.values());
        Collections.reverse(list);
        for (ServiceMBean s : list) {
            try {
                s.stop();
                s.destroy();
            } catch (Exception e) {
                logger.logError("stopping a service of " + name, e);
            }
        }
        logger.logInfo("server " + name + " stopped");
    }

    /** Server sockets on 127.0.0.1; all instances are equal, so the registry and the exported objects share one port. */
    private record LoopbackSockets() implements RMIServerSocketFactory {
        public ServerSocket createServerSocket(int port) throws IOException {
            return new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        }
    }
}
