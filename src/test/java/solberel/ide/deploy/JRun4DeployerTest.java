package solberel.ide.deploy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import solberel.ide.controller.Authenticator;
import solberel.ide.controller.JRun4ServerManager;
import solberel.ide.controller.JRunLookupManager;
import solberel.ide.controller.JRunWizardManager;
import solberel.ide.model.JRunServer;
import solberel.ide.model.JRunWizardLogger;
import solberel.kernel.TestServerHome;
import solberel.util.RB;

/** The deployer and the server manager against the stand-in server's home, its servers in this JVM. */
public class JRun4DeployerTest {
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();
    private static TestServerHome home;
    private static final String USER = "java.naming.security.principal";
    private static final String PASSWORD = "java.naming.security.credentials";

    private final List<String> log = new ArrayList<>();
    private final JRunWizardLogger logger = (JRunWizardLogger) java.lang.reflect.Proxy.newProxyInstance(
        JRunWizardLogger.class.getClassLoader(), new Class[] {JRunWizardLogger.class}, (p, m, a) -> log.add((String) a[0]));

    @BeforeClass
    public static void startServers() throws Exception {
        home = new TestServerHome(tmp.newFolder("home"));
        System.setProperty(USER, "admin");
        System.setProperty(PASSWORD, "admin");
    }

    @AfterClass
    public static void stopServers() {
        home.stop();
        System.clearProperty(USER);
        System.clearProperty(PASSWORD);
    }

    private JRun4Deployer deployer(String server) {
        JRun4Deployer deployer = new JRun4Deployer();
        deployer.setServer(new JRunServer(server, new File(home.dir, "servers/" + server).getPath(), home.dir.getPath()));
        deployer.setLogger(logger);
        return deployer;
    }

    /** An EJB module holding one bean, as a directory or a jar. */
    private static File module(File file, String bean, boolean jar) throws Exception {
        String xml = "<ejb-jar><enterprise-beans><session><ejb-name>" + bean + "</ejb-name></session></enterprise-beans></ejb-jar>";
        if (!jar) {
            new File(file, "META-INF").mkdirs();
            Files.writeString(new File(file, "META-INF/ejb-jar.xml").toPath(), xml);
            return file;
        }
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(file))) {
            out.putNextEntry(new JarEntry("META-INF/ejb-jar.xml"));
            out.write(xml.getBytes("UTF-8"));
        }
        return file;
    }

    @Test
    public void deploysAJarListsItAndUndeploysIt() throws Exception {
        File jar = module(tmp.newFile("beans.jar"), "Account", true);
        String url = "file://localhost/" + jar.getPath();
        JRun4Deployer deployer = deployer("member1");
        deployer.deploy(url);
        assertTrue(Arrays.asList(deployer.listDeployedURLs()).contains(url));
        assertEquals(RB.getString(deployer, "DEPLOYER_DEPLOYCOMPLETE_MSG"), log.get(1));
        assertEquals(0, deployer("member2").listDeployedURLs().length);

        deployer.undeploy(url);
        assertFalse(Arrays.asList(deployer.listDeployedURLs()).contains(url));
        assertEquals(RB.getString(deployer, "DEPLOYER_UNDEPLOYCOMPLETE_MSG"), log.get(log.size() - 1));
        assertTrue(jar.exists());
    }

    @Test
    public void undeployingFromTheWatchedDirectoryDeletesTheModuleAlsoWhenItsPathHasASpace() throws Exception {
        File dir = module(new File(home.dir, "servers/default/my modules/orders"), "Order", false);
        JRun4Deployer deployer = deployer("default");
        deployer.deploy(dir);
        String url = dir.toURI().toURL().toString();
        assertTrue(url, Arrays.asList(deployer.listDeployedURLs()).contains(url));
        deployer.undeploy(url);
        assertFalse(dir.exists());
        assertFalse(Arrays.asList(deployer.listDeployedURLs()).contains(url));
    }

    @Test
    public void deployingToAServerThatIsNotRunningGivesTheConnectionError() throws Exception {
        File dir = tmp.newFolder("stopped");
        new File(dir, "SERVER-INF").mkdirs();
        Files.writeString(new File(dir, "SERVER-INF/jndi.properties").toPath(),
            Files.readString(new File(home.dir, "servers/member2/SERVER-INF/jndi.properties").toPath())
                .replace(String.valueOf(home.jndiPort + 2), String.valueOf(home.jndiPort + 3)));
        JRun4Deployer deployer = new JRun4Deployer();
        deployer.setServer(new JRunServer("stopped", dir.getPath(), home.dir.getPath()));
        deployer.setLogger(logger);
        try {
            deployer.deploy("file://localhost/" + module(tmp.newFile("b.jar"), "B", true).getPath());
            fail();
        } catch (DeploymentException e) {
            assertEquals(RB.getString(deployer, "DEPLOYER_ADMINSERVICE_CONNECTION_ERROR", "stopped"), e.getMessage());
            assertEquals(RB.getString(deployer, "DEPLOYER_DEPLOYFAILED_MSG"), log.get(1));
        }
    }

    @Test
    public void aWrongStoredPasswordAsksTheUserAndTheRightOneIsKept() throws Exception {
        List<Object> asked = new ArrayList<>();
        System.setProperty(PASSWORD, "wrong");
        JRunLookupManager lookup = JRunWizardManager.getJRunWizardManager().getLookupManager();
        Authenticator user = lookup.getAuthenticator();
        lookup.setAuthenticator(new Authenticator() {
            public void loadCredentials() {
                asked.add("login");
            }

            public String getUserName() {
                return "admin";
            }

            public String getPassword() {
                return "admin";
            }

            public void setAuthenticationResult(boolean result) {
                asked.add(result);
            }
        });
        try {
            deployer("member2").listDeployedURLs();
            assertEquals(Arrays.asList("login", true), asked);
            assertEquals("admin", System.getProperty(PASSWORD));
        } finally {
            lookup.setAuthenticator(user);
            System.setProperty(PASSWORD, "admin");
        }
    }

    @Test
    public void theMainsListTheServersWithTheirStatusAndTheDeployedBeans() throws Exception {
        deployer("default").deploy("file://localhost/" + module(tmp.newFile("main.jar"), "Ledger", true).getPath());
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
