/*
 * Checks CIJndi against the servers that TestServerHome starts under one temp folder for the whole
 * class. Setup sets the port scan start to that home's jndiPort and the scan count to its number
 * of servers. Teardown stops the servers and clears both properties. All tests share these
 * servers, so configuration files that one test changes stay changed for the next.
 */
package solberel.connectorinstaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import javax.naming.AuthenticationException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import solberel.kernel.TestServerHome;
import solberel.util.RB;

public class CIJndiTest {
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();
    private static TestServerHome home;

    @BeforeClass
    public static void startServers() throws Exception {
        home = new TestServerHome(tmp.newFolder("home"));
        System.setProperty("WSConfig.PortScanStartPort", String.valueOf(home.jndiPort));
        System.setProperty("WSConfig.PortScanCount", String.valueOf(home.servers.size()));
    }

    @AfterClass
    public static void stopServers() {
        home.stop();
        System.clearProperty("WSConfig.PortScanStartPort");
        System.clearProperty("WSConfig.PortScanCount");
    }

    @Test
    public void listsStandaloneServersAndClusters() throws Exception {
        // A standalone server is listed by its bare name, and a cluster by its name, a space and
        // the localized display tag. Comparing sets ignores the order that getServers returns.
        String tag = RB.getString(CIJndi.class, "CIJndi.ClusterDisplayTag");
        assertEquals(new HashSet(Arrays.asList("default", "cluster1 " + tag)),
            new HashSet(new CIJndi("localhost").getServers()));
    }

    @Test
    public void selectingAServerActivatesItsProxyServiceOnlineAndOffline() throws Exception {
        CIJndi jndi = new CIJndi("localhost");
        jndi.setCredentials("admin", "admin");
        jndi.setSelectedServer("default");
        String url = jndi.getProxyServerUrl();
        // The port is everything after the first colon of the proxy URL. Opening a socket on it
        // throws unless something is listening there.
        new Socket("127.0.0.1", Integer.parseInt(url.substring(url.indexOf(':') + 1))).close();
        String config = Files.readString(new File(home.dir, "servers/default/SERVER-INF/jrun.xml").toPath());
        // The socket proves the running service is up; this proves the server's stored
        // configuration was switched on too.
        assertTrue(config, config.contains("<attribute name=\"deactivated\">false</attribute>"));
    }

    @Test
    public void selectingAClusterSetsUpEveryMember() throws Exception {
        CIJndi jndi = new CIJndi("localhost");
        jndi.setCredentials("admin", "admin");
        jndi.setSelectedCluster("cluster1");
        assertEquals("cluster1", jndi.getName());
        for (String member : new String[] {"member1", "member2"}) {
            String config = Files.readString(new File(home.dir, "servers/" + member + "/SERVER-INF/jrun.xml").toPath());
            assertTrue(config, config.contains("<attribute name=\"deactivated\">false</attribute>"));
        }
    }

    @Test(expected = AuthenticationException.class)
    public void aWrongPasswordIsRefused() throws Exception {
        CIJndi jndi = new CIJndi("localhost");
        jndi.setCredentials("admin", "wrong");
        jndi.setSelectedServer("default");
    }

    @Test(expected = NoServerException.class)
    public void aHostWithoutServersGivesNoServer() throws Exception {
        // Raising the start by the number of servers takes them out of the scanned range. The
        // finally block restores the start port, whether or not the constructor throws, so the
        // other tests still find the servers.
        System.setProperty("WSConfig.PortScanStartPort", String.valueOf(home.jndiPort + home.servers.size()));
        try {
            new CIJndi("localhost");
        } finally {
            System.setProperty("WSConfig.PortScanStartPort", String.valueOf(home.jndiPort));
        }
    }
}
