/*
 * Exercises JRun4Deployer and JRun4ServerManager against a server home that TestServerHome builds
 * once for the whole class, in a class-level temporary folder, and stops after the last test. The
 * tests deploy module directories, list and undeploy them by URL, and remove beans from a jar,
 * checking both a successful rewrite and a jar that cannot be rewritten. The two classes' main
 * methods also run in a child JVM given the same home and credentials through -D options.
 */
package solberel.ide.deploy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.CRC32;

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
    /**
     * These are the standard JNDI property names for the principal and the credentials.
     */
    private static final String USER = "java.naming.security.principal";
    private static final String PASSWORD = "java.naming.security.credentials";

    @BeforeClass
    public static void startServers() throws Exception {
        home = new TestServerHome(tmp.newFolder("home"));
        // The credentials are set in this JVM, and run passes the same values to the child JVM.
        System.setProperty(USER, "admin");
        System.setProperty(PASSWORD, "admin");
    }

    @AfterClass
    public static void stopServers() {
        home.stop();
    }

    /** The deployer on the home's server "default". */
    private static JRun4Deployer deployer() {
        // A new deployer is built on every call, so listing and undeploying see the server's state
        // rather than anything one deployer object kept.
        JRun4Deployer deployer = new JRun4Deployer();
        deployer.setServer(new JRunServer("default", new File(home.dir, "servers/default").getPath(), home.dir.getPath()));
        return deployer;
    }

    /** An EJB module directory holding one bean. */
    private static File module(File dir, String bean) throws Exception {
        // The descriptor is the bare minimum: one session bean with only its ejb-name.
        new File(dir, "META-INF").mkdirs();
        Files.writeString(new File(dir, "META-INF/ejb-jar.xml").toPath(),
            "<ejb-jar><enterprise-beans><session><ejb-name>" + bean + "</ejb-name></session></enterprise-beans></ejb-jar>");
        return dir;
    }

    @Test
    public void undeployingFromTheWatchedDirectoryDeletesTheModuleAlsoWhenItsPathHasASpace() throws Exception {
        // The module is created inside the server's own directory, in a folder whose name contains
        // a space.
        File dir = module(new File(home.dir, "servers/default/my modules/orders"), "Order");
        deployer().deploy(dir);
        // File.toURI percent-encodes the space as %20, so undeploy has to map the encoded URL back
        // to this directory before it can delete it.
        String url = dir.toURI().toURL().toString();
        assertTrue(url, Arrays.asList(deployer().listDeployedURLs()).contains(url));
        deployer().undeploy(url);
        assertFalse(dir.exists());
        assertFalse(Arrays.asList(deployer().listDeployedURLs()).contains(url));
    }

    @Test
    public void theMainsListTheServersWithTheirStatusAndTheDeployedBeans() throws Exception {
        deployer().deploy(module(tmp.newFolder("ledger"), "Ledger"));
        // The main prints the three servers of the home, each followed by its status, joined into
        // one line by run.
        assertEquals("default 0 member1 0 member2 0", run(JRun4ServerManager.class));
        // Ledger, the module deployed just before, must be the last thing the deployer's main
        // prints.
        assertTrue(run(JRun4Deployer.class).endsWith("Ledger"));
    }

    /** A jar at an absolute path with a manifest, a descriptor of two beans and a class entry stored as is. */
    private static File beansJar() throws Exception {
        // Each jar gets its own new folder, so afterwards the folder holds only this jar, which
        // the failure test counts.
        File jar = new File(tmp.newFolder(), "beans.jar");
        Manifest mf = new Manifest();
        mf.getMainAttributes().putValue("Manifest-Version", "1.0");
        mf.getMainAttributes().putValue("Created-By", "shop");
        JarOutputStream jo = new JarOutputStream(new FileOutputStream(jar), mf);
        jo.putNextEntry(new JarEntry("META-INF/ejb-jar.xml"));
        jo.write(("<ejb-jar><enterprise-beans><session><ejb-name>Order</ejb-name></session>"
            + "<session><ejb-name>Ledger</ejb-name></session></enterprise-beans></ejb-jar>").getBytes());
        byte[] data = "shop/Ledger.class data".getBytes();
        JarEntry cls = new JarEntry("shop/Ledger.class");
        // A STORED entry needs its size and CRC set before putNextEntry, or JarOutputStream
        // refuses it.
        cls.setMethod(JarEntry.STORED);
        cls.setSize(data.length);
        CRC32 crc = new CRC32();
        crc.update(data);
        cls.setCrc(crc.getValue());
        jo.putNextEntry(cls);
        jo.write(data);
        jo.close();
        return jar;
    }

    @Test
    public void removingABeanRewritesTheDescriptorAndKeepsTheManifestAndClasses() throws Exception {
        File jar = beansJar();
        assertEquals(1, deployer().removeBeans(jar.getAbsolutePath(), new String[] {"Order"}));
        // The jar is reopened after the removal; the manifest attribute and the class bytes must
        // survive unchanged, and the descriptor must keep only Ledger.
        try (JarFile saved = new JarFile(jar)) {
            assertEquals("shop", saved.getManifest().getMainAttributes().getValue("Created-By"));
            assertEquals("shop/Ledger.class data", new String(saved.getInputStream(saved.getEntry("shop/Ledger.class")).readAllBytes()));
            String dd = new String(saved.getInputStream(saved.getEntry("META-INF/ejb-jar.xml")).readAllBytes());
            assertTrue(dd, dd.contains("Ledger") && !dd.contains("Order"));
        }
    }

    @Test
    public void aJarThatCannotBeRewrittenIsKeptAndTheRemovalFails() throws Exception {
        File jar = beansJar();
        byte[] bytes = Files.readAllBytes(jar.toPath());
        // ISO-8859-1 maps each byte to one character, so string indexes equal byte offsets; the
        // full string with " data" appears only in the entry's contents, and +5 lands inside it
        // without touching any size field.
        String latin = new String(bytes, "ISO-8859-1");
        bytes[latin.lastIndexOf("shop/Ledger.class data") + 5] = 'X'; // the stored data no longer matches its checksum
        Files.write(jar.toPath(), bytes);
        try {
            deployer().removeBeans(jar.getAbsolutePath(), new String[] {"Order"});
            fail("the removal was reported as done");
        } catch (DeploymentException expected) {
        }
        // The file must still hold exactly the damaged bytes, and its folder must contain only the
        // jar, with no temporary or partial copy left behind.
        assertArrayEquals(bytes, Files.readAllBytes(jar.toPath()));
        assertEquals(1, jar.getParentFile().list().length);
    }

    /** Runs the class's main in a JVM of its own, as a user does; its output, lines joined by spaces. */
    private static String run(Class<?> main) throws Exception {
        // The child JVM uses this JVM's classpath; stderr is discarded, so only the main's
        // standard output is compared.
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-Djrun.home=" + home.dir, "-D" + USER + "=admin", "-D" + PASSWORD + "=admin",
            "-cp", System.getProperty("java.class.path"), main.getName())
            .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        // All output is read before waitFor, so a full pipe cannot block the child; trimming and
        // collapsing whitespace turn its lines into one space-separated string.
        String out = new String(p.getInputStream().readAllBytes()).trim().replaceAll("\\s+", " ");
        p.waitFor();
        return out;
    }
}
