package solberel.ide.deploy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import solberel.ide.controller.JRun4ServerManager;
import solberel.ide.model.JRunServer;
import solberel.kernel.TestServerHome;

/** The deployer and the server manager against the stand-in server's home, its servers in this JVM. */
public class JRun4DeployerTest {
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();
    private static TestServerHome home;
    private static final String USER = "java.naming.security.principal";
    private static final String PASSWORD = "java.naming.security.credentials";

    @BeforeClass
    public static void startServers() throws Exception {
        home = new TestServerHome(tmp.newFolder("home"));
        System.setProperty(USER, "admin");
        System.setProperty(PASSWORD, "admin");
    }

    @AfterClass
    public static void stopServers() {
        home.stop();
    }

    /** The deployer on the home's server "default". */
    private static JRun4Deployer deployer() {
        JRun4Deployer deployer = new JRun4Deployer();
        deployer.setServer(new JRunServer("default", new File(home.dir, "servers/default").getPath(), home.dir.getPath()));
        return deployer;
    }

    /** An EJB module directory holding one bean. */
    private static File module(File dir, String bean) throws Exception {
        new File(dir, "META-INF").mkdirs();
        Files.writeString(new File(dir, "META-INF/ejb-jar.xml").toPath(),
            "<ejb-jar><enterprise-beans><session><ejb-name>" + bean + "</ejb-name></session></enterprise-beans></ejb-jar>");
        return dir;
    }

    @Test
    public void undeployingFromTheWatchedDirectoryDeletesTheModuleAlsoWhenItsPathHasASpace() throws Exception {
        File dir = module(new File(home.dir, "servers/default/my modules/orders"), "Order");
        deployer().deploy(dir);
        String url = dir.toURI().toURL().toString();
        assertTrue(url, Arrays.asList(deployer().listDeployedURLs()).contains(url));
        deployer().undeploy(url);
        assertFalse(dir.exists());
        assertFalse(Arrays.asList(deployer().listDeployedURLs()).contains(url));
    }

    @Test
    public void theMainsListTheServersWithTheirStatusAndTheDeployedBeans() throws Exception {
        deployer().deploy(module(tmp.newFolder("ledger"), "Ledger"));
        assertEquals("default 0 member1 0 member2 0", run(JRun4ServerManager.class));
        assertTrue(run(JRun4Deployer.class).endsWith("Ledger"));
    }

    /** Runs the class's main in a JVM of its own, as a user does; its output, lines joined by spaces. */
    private static String run(Class<?> main) throws Exception {
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-Djrun.home=" + home.dir, "-D" + USER + "=admin", "-D" + PASSWORD + "=admin",
            "-cp", System.getProperty("java.class.path"), main.getName())
            .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        String out = new String(p.getInputStream().readAllBytes()).trim().replaceAll("\\s+", " ");
        p.waitFor();
        return out;
    }
}
