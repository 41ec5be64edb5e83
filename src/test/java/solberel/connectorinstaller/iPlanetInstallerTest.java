/*
 * Builds wsconfig.jar from the compiled classes and runs the installer from it in new JVMs that
 * scan TestServerHome's ports, working on copies of the two layouts under stubs. The tests run in
 * name order and share state on disk: later tests depend on what a_ installed. Configurations are
 * numbered in install order, 1 for the iplanet copy and 2 for the nes copy. They are recorded in a
 * wsconfig folder beside the jar.
 */
package solberel.connectorinstaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.spi.ToolProvider;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runners.MethodSorters;

import solberel.kernel.TestServerHome;
import solberel.util.RB;

/**
 * Runs the installer as its users do (java -cp wsconfig.jar:... -ws iPlanet|NES -dir <config dir>)
 * on copies of the stand-in iPlanet and NES layouts: install, list, upgrade, remove, in that order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class iPlanetInstallerTest {
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();
    private static TestServerHome home;
    private static File jar, iplanet, nes;

    @BeforeClass
    public static void setUp() throws Exception {
        home = new TestServerHome(tmp.newFolder("home"));
        File dir = tmp.newFolder("installer");
        jar = new File(dir, "wsconfig.jar");
        File classes = new File(CIUtil.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        // The jar tool packs the whole classes directory into the jar, so the installer folder
        // holds only the jar at first.
        ToolProvider.findFirst("jar").get().run(System.out, System.err,
            "cf", jar.getPath(), "-C", classes.getPath(), ".");
        iplanet = copy("stubs/iplanet-server");
        nes = copy("stubs/nes-server");
    }

    @AfterClass
    public static void tearDown() {
        home.stop();
    }

    private static File copy(String layout) throws Exception {
        // Each copy gets just the listed config, log and start/stop files, with their attributes
        // so start and stop stay executable. The config folder is returned as the -dir argument.
        File to = tmp.newFolder(new File(layout).getName());
        for (String f : new String[] {"config/obj.conf", "config/magnus.conf", "config/mime.types", "logs/errors", "start", "stop"}) {
            new File(to, f).getParentFile().mkdirs();
            Files.copy(new File(layout, f).toPath(), new File(to, f).toPath(),
                java.nio.file.StandardCopyOption.COPY_ATTRIBUTES);
        }
        return new File(to, "config");
    }

    /** Runs the installer in a new JVM; returns its exit code followed by its output. */
    private static String run(String... args) throws Exception {
        // The port scan settings are passed as -D options because the child JVM does not share
        // this JVM's properties. The jar comes ahead of the test classpath.
        List<String> cmd = new ArrayList<>(Arrays.asList(
            new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-DWSConfig.PortScanStartPort=" + home.jndiPort,
            "-DWSConfig.PortScanCount=" + home.servers.size(), "-cp",
            jar + File.pathSeparator + System.getProperty("java.class.path"),
            ConnectorInstaller.class.getName()));
        cmd.addAll(Arrays.asList(args));
        // Reading all the merged output before waitFor keeps the child from stalling on a full
        // pipe. The exit code comes first, followed by a newline, so tests check it with
        // startsWith.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        return p.waitFor() + "\n" + out;
    }

    private static String read(File dir, String name) throws Exception {
        return Files.readString(new File(dir, name).toPath());
    }

    private static WebServerInfo info(String ws, File dir) throws Exception {
        WebServerInfo info = new WebServerInfo();
        info.setWebServer(ws);
        info.setWebServerDirectory(dir.getPath());
        return info;
    }

    private static String display(String ws, File dir) throws Exception {
        // Builds the expected list line through WebServerInfo, so it follows the same display name
        // and directory format the installer prints.
        return info(ws, dir).getWebServerDisplay() + " : " + info(ws, dir).formatWebServerDir();
    }

    @Test
    public void a_installWritesTheConnectorLinesAndTheEntry() throws Exception {
        for (File dir : new File[] {iplanet, nes}) {
            String ws = (dir == iplanet) ? "iPlanet" : "NES";
            String out = run("-ws", ws, "-dir", dir.getPath(), "-host", "localhost", "-server", "default",
                "-username", "admin", "-password", "admin");
            assertTrue(out, out.startsWith("0\n"));
            // The connector path is the jar's folder, wsconfig, the configuration number and the
            // library name. The numbers depend on the iplanet copy being installed first.
            String connector = new File(jar.getParentFile(), "wsconfig/" + ((dir == iplanet) ? 1 : 2)
                + "/libjrun_nsapi.so").getPath();
            String magnus = read(dir, "magnus.conf");
            assertTrue(magnus, magnus.contains("Init fn=\"load-modules\" shlib=\"" + connector
                + "\" funcs=\"jruninit,jrunfilter,jrunservice\"\nInit fn=\"jruninit\" "));
            // Only the bootstrap host is checked, because the port depends on where the servers
            // were started.
            assertTrue(magnus, magnus.contains(" bootstrap=\"127.0.0.1:"));
            String obj = read(dir, "obj.conf");
            assertTrue(obj, obj.contains("<Object name=\"default\">\nNameTrans fn=\"jrunfilter\"\nService fn=\"jrunservice\"\n"));
        }
        String props = read(new File(jar.getParentFile(), "wsconfig"), "wsconfig.properties");
        assertTrue(props, props.contains("1=iPlanet,") && props.contains("2=NES,"));
    }

    @Test
    public void b_listShowsBothConfigurations() throws Exception {
        String out = run("-list");
        assertTrue(out, out.contains(display("iPlanet", iplanet)) && out.contains(display("NES", nes)));
    }

    @Test
    public void c_upgradeReportsItsResult() throws Exception {
        File connector = new File(jar.getParentFile(), "wsconfig/1/libjrun_nsapi.so");
        connector.setLastModified(connector.lastModified() - 60000);
        String out = run("-upgrade", "-ws", "iPlanet", "-dir", iplanet.getPath());
        // The expected success message is built with the same display name and directory that the
        // installer formats.
        assertTrue(out, out.contains(RB.getString(ConnectorInstaller.class, "CISuccess.Upgrade",
            info("iPlanet", iplanet).getWebServerDisplay(), info("iPlanet", iplanet).formatWebServerDir())));
        assertTrue(read(iplanet, "magnus.conf"), read(iplanet, "magnus.conf").contains(" bootstrap=\"127.0.0.1:"));
    }

    @Test
    public void d_removeLeavesTheConfigFilesAsTheyWere() throws Exception {
        for (File dir : new File[] {iplanet, nes}) {
            String out = run("-r", "-ws", (dir == iplanet) ? "iPlanet" : "NES", "-dir", dir.getPath());
            assertTrue(out, out.startsWith("0\n"));
            // Removal must restore obj.conf and magnus.conf exactly, so each is compared with the
            // untouched file in the stubs layout.
            File layout = new File((dir == iplanet) ? "stubs/iplanet-server/config" : "stubs/nes-server/config");
            assertEquals(read(layout, "obj.conf"), read(dir, "obj.conf"));
            assertEquals(read(layout, "magnus.conf"), read(dir, "magnus.conf"));
        }
    }

    @Test
    public void e_aConfigDirWithoutObjConfGivesTheError() throws Exception {
        // A fresh empty folder has no obj.conf, so the install exits with 1 and the
        // invalid-config-dir message built from the path and the display name.
        File dir = tmp.newFolder("empty");
        String out = run("-ws", "iPlanet", "-dir", dir.getPath(), "-host", "localhost", "-server", "default",
            "-username", "admin", "-password", "admin");
        assertTrue(out, out.startsWith("1\n") && out.contains(RB.getString(iPlanetInstaller.class,
            "ConnectorInstaller.InvalidConfigDir", dir.getPath(), info("iPlanet", dir).getWebServerDisplay())));
    }
}
