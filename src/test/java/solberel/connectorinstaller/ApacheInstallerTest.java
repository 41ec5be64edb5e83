/*
 * Runs the connector installer end to end for Apache. The compiled classes are packed into a jar
 * once for the class, and a server is started from a copied home with free loopback ports. Each
 * test launches the installer as a separate JVM through ci, which keeps the exit code and merged
 * output in fields for the assertions. Every test has its own temporary folder, which is also
 * jrun.home for the child, so wsconfig.properties and the numbered connector folders start empty,
 * and confDir gives each Apache configuration its own copy of /etc/apache2 with an httpd.conf made
 * from apache2.conf.
 */
package solberel.connectorinstaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import solberel.kernel.Server;
import solberel.util.RB;

/**
 * The Apache jobs as a user runs them: the installer in its own JVM from a jar, against Debian's
 * apache2 with private copies of /etc/apache2 and the stand-in server on loopback ports.
 */
public class ApacheInstallerTest
{
    /**
     * Lives for the whole class: holds the jar and the server home, which every test uses.
     */
    @ClassRule
    public static TemporaryFolder shared = new TemporaryFolder();

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Set once in startServer and read by every test.
     */
    private static File jar;
    private static int jndiPort;
    private static Server server;

    /**
     * Result of the most recent ci call: the child's exit status and its merged standard output
     * and error.
     */
    private int exitCode;
    private String out;

    @BeforeClass
    public static void startServer() throws Exception
    {
        // the installer extracts the connectors from the jar it runs from
        jar = new File(shared.getRoot(), "wsconfig.jar");
        // Directory of the compiled main classes, found through CIUtil's code source; each regular
        // file under it becomes a jar entry named by its path relative to that directory.
        Path classes = new File(CIUtil.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toPath();
        try (JarOutputStream o = new JarOutputStream(new FileOutputStream(jar)); Stream<Path> s = Files.walk(classes))
        {
            for (Path p : (Iterable<Path>) s.filter(Files::isRegularFile)::iterator)
            {
                o.putNextEntry(new JarEntry(classes.relativize(p).toString()));
                Files.copy(p, o);
            }
        }
        File home = shared.newFolder("server");
        // The copied home then gets three freshly chosen ports: the naming port, kept in jndiPort
        // because ci tells the installer to scan exactly that port, the control port and the proxy
        // service port.
        copy(new File("stubs/server-home").toPath(), home.toPath());
        File dir = new File(home, "servers/default");
        jndiPort = freePort();
        write(new File(dir, "SERVER-INF/jndi.properties"), "java.naming.provider.url=127.0.0.1:" + jndiPort + "\n");
        write(new File(dir, "local.properties"), "control.endpoint.main.port=" + freePort() + "\n");
        write(new File(dir, "SERVER-INF/jrun.xml"), "<server><service name=\"ProxyService\" class=\"solberel.kernel.ProxyService\">"
            + "<attribute name=\"port\">" + freePort() + "</attribute></service></server>");
        // Started once for the class and stopped in stopServer after the last test.
        server = Server.start(home, "default");
    }

    @AfterClass
    public static void stopServer()
    {
        server.stop();
    }

    /** A free loopback port below 32768: the installer reads the scanned ports as short. */
    private static int freePort() throws IOException
    {
        // Starts at a random port from 20000 to 31999 and walks upward until a bind on loopback
        // succeeds; the socket is closed on return, so the port is free when chosen but not
        // reserved.
        for (int p = 20000 + new Random().nextInt(12000); ; p++)
        {
            try (ServerSocket s = new ServerSocket(p, 1, InetAddress.getLoopbackAddress()))
            {
                return p;
            }
            catch (IOException e)
            {
            }
        }
    }

    private static void copy(Path from, Path to) throws IOException
    {
        try (Stream<Path> s = Files.walk(from))
        {
            // Files.walk yields a directory before its contents, so each target directory exists
            // before its files are copied.
            for (Path p : (Iterable<Path>) s::iterator)
            {
                Path t = to.resolve(from.relativize(p).toString());
                // createDirectories accepts existing folders and files are replaced, so a copy can
                // be laid over an earlier one, as the blank-name test does.
                if (Files.isDirectory(p))
                    Files.createDirectories(t);
                else
                    Files.copy(p, t, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
            }
        }
    }

    private static void write(File f, String text) throws IOException
    {
        Files.writeString(f.toPath(), text);
    }

    private static String read(File f) throws IOException
    {
        return Files.readString(f.toPath());
    }

    /** A private Apache configuration directory made from Debian's files, with its own httpd.conf. */
    private File confDir() throws IOException
    {
        File d = tmp.newFolder();
        // Requires /etc/apache2 on the test machine.
        copy(new File("/etc/apache2").toPath(), d.toPath());
        // The installer edits httpd.conf; making it a copy of apache2.conf gives a real
        // configuration whose original text the removal tests compare against.
        Files.copy(new File(d, "apache2.conf").toPath(), new File(d, "httpd.conf").toPath());
        return d;
    }

    private File wsconfig()
    {
        // Holds wsconfig.properties and one numbered folder per configuration, 1 for the first
        // install.
        return new File(tmp.getRoot(), "lib/wsconfig");
    }

    private void ci(String... args) throws Exception
    {
        // Child JVM: the jar is on the class path ahead of the test classes, and the port scan
        // starts at jndiPort with a count of 1, so the installer finds only this class's server.
        List<String> cmd = new ArrayList<>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-cp", jar + File.pathSeparator + System.getProperty("java.class.path"), "-Djrun.home=" + tmp.getRoot(),
            "-DWSConfig.PortScanStartPort=" + jndiPort, "-DWSConfig.PortScanCount=1", ConnectorInstaller.class.getName()));
        cmd.addAll(Arrays.asList(args));
        File o = tmp.newFile();
        // waitFor blocks until the child exits, so out holds its complete output and exitCode its
        // status.
        exitCode = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(o).start().waitFor();
        out = read(o);
    }

    private void install(File dir, String... more) throws Exception
    {
        // Arguments every install shares: the Apache program, host, the server "default" and its
        // credentials; tests append options such as -norestart.
        List<String> args = new ArrayList<>(Arrays.asList("-ws", "Apache", "-dir", dir.getPath(), "-bin", "/usr/sbin/apache2",
            "-host", "localhost", "-server", "default", "-username", "admin", "-password", "admin"));
        args.addAll(Arrays.asList(more));
        ci(args.toArray(new String[0]));
        // Every install has to succeed, so later steps in a test start from a known configuration.
        assertSuccess("CISuccess.Install", dir);
    }

    private void assertSuccess(String key, File dir) throws IOException
    {
        assertEquals(out, 0, exitCode);
        // The expected text is formatted from the installer's own bundle with the server name and
        // the canonical directory, so it matches however the temporary path resolves.
        assertTrue(out, out.contains(RB.getString(ConnectorInstaller.class, key, new String[] {"Apache", dir.getCanonicalPath()})));
    }

    @Test
    public void installEditsHttpdConfAndStartsProxyService() throws Exception
    {
        File dir = confDir();
        // The extra flags must show up as JRunConfig lines in the module block.
        install(dir, "-map", ".jsp,.cfm", "-norestart", "-a", "-l", "-v");

        String conf = read(new File(dir, "httpd.conf"));
        File connector = new File(wsconfig(), "1/mod_jrun22.so");
        assertTrue(conf, conf.contains("LoadModule jrun_module " + connector.getPath() + "\n<IfModule mod_jrun22.c>\n"
            + "    JRunConfig Verbose true\n    JRunConfig Apialloc true\n"));
        // The handler line also lists .jws, which was not passed with -map.
        assertTrue(conf, conf.contains("    AddHandler jrun-handler .jsp .jws .cfm\n</IfModule>\n"));
        assertTrue(connector.isFile() && new File(wsconfig(), "1/README.txt").isFile());
        // wsconfig.properties records configuration 1's server as the host followed by the quoted
        // server name.
        assertTrue(read(new File(wsconfig(), "wsconfig.properties")).contains("1.srv=localhost,\"default\""));
        // The Bootstrap line names the proxy port; connecting to it fails unless the proxy service
        // is listening.
        Matcher m = Pattern.compile("JRunConfig Bootstrap 127.0.0.1:(\\d+)").matcher(conf);
        assertTrue(conf, m.find());
        new Socket(InetAddress.getLoopbackAddress(), Integer.parseInt(m.group(1))).close();
    }

    @Test
    public void removeGivesBackHttpdConf() throws Exception
    {
        File dir = confDir();
        // Text before the install, expected back exactly after removal.
        String before = read(new File(dir, "httpd.conf"));
        install(dir, "-norestart");
        ci("-r", "-ws", "Apache", "-dir", dir.getPath(), "-norestart");
        assertSuccess("CISuccess.Remove", dir);
        assertEquals(before, read(new File(dir, "httpd.conf")));
        // Removal also deletes the numbered connector folder.
        assertFalse(new File(wsconfig(), "1").exists());
    }

    @Test
    public void removeWithoutHttpdConfStillDropsTheConfiguration() throws Exception
    {
        File dir = confDir();
        install(dir, "-norestart");
        // With httpd.conf gone removal has nothing to edit, yet it must still succeed and drop
        // configuration 1 from wsconfig.properties.
        new File(dir, "httpd.conf").delete();
        ci("-r", "-ws", "Apache", "-dir", dir.getPath(), "-norestart");
        assertSuccess("CISuccess.Remove", dir);
        assertFalse(new File(wsconfig(), "1").exists());
        assertFalse(read(new File(wsconfig(), "wsconfig.properties")).contains("1="));
    }

    @Test
    public void twoConfigurationsListedThenUninstalled() throws Exception
    {
        File one = confDir(), two = confDir();
        String before = read(new File(one, "httpd.conf"));
        install(one, "-norestart");
        install(two, "-norestart");
        ci("-list", "-ws", "Apache");
        // -list prints one line per configuration in install order, with canonical paths.
        assertEquals("Apache : " + one.getCanonicalPath() + "\nApache : " + two.getCanonicalPath() + "\n", out);
        // -u without -ws or -dir removes every configuration; a success message for each directory
        // must appear.
        ci("-u", "-norestart");
        assertSuccess("CISuccess.Remove", one);
        assertSuccess("CISuccess.Remove", two);
        assertEquals(before, read(new File(one, "httpd.conf")));
        assertEquals(before, read(new File(two, "httpd.conf")));
    }

    @Test
    public void upgradeExtractsAChangedConnectorOnly() throws Exception
    {
        File dir = confDir();
        install(dir, "-norestart");
        File connector = new File(wsconfig(), "1/mod_jrun22.so");
        long time = connector.lastModified();
        // Time 0 makes the file differ from its jar entry; the upgrade must extract it again,
        // bringing back the original time, and a later upgrade of all configurations finds nothing
        // to change.
        connector.setLastModified(0);
        ci("-upgrade", "-ws", "Apache", "-dir", dir.getPath(), "-norestart");
        assertSuccess("CISuccess.Upgrade", dir);
        assertEquals(time, connector.lastModified());
        ci("-upgrade", "-norestart");
        assertSuccess("CISuccess.NoUpgrade", dir);
    }

    @Test
    public void coldFusionRemoveKeepsEarlierFilesBlock() throws Exception
    {
        File dir = confDir();
        File conf = new File(dir, "httpd.conf");
        // A Files block placed before anything the installer writes must survive removal
        // unchanged, even though the -coldfusion install adds its own Files block.
        write(conf, "<Files \".ht*\">\n    Require all denied\n</Files>\n" + read(conf));
        String before = read(conf);
        install(dir, "-coldfusion", "-cfwebroot", tmp.newFolder().getPath(), "-norestart");
        assertTrue(read(conf).contains("<Files ~ \".hbmxml$\">"));
        ci("-r", "-ws", "Apache", "-dir", dir.getPath(), "-norestart");
        assertSuccess("CISuccess.Remove", dir);
        assertEquals(before, read(conf));
    }

    @Test
    public void coldFusionInstallAddsIndexAndAliasesOutsideModuleBlocks() throws Exception
    {
        File dir = confDir();
        File conf = new File(dir, "httpd.conf");
        // Existing dir_module and mime_module blocks are put in front; the install must extend
        // DirectoryIndex in place and put the Alias lines outside these blocks, just before the
        // settings section.
        write(conf, "<IfModule dir_module>\n    DirectoryIndex index.html\n</IfModule>\n"
            + "<IfModule mime_module>\n    AddType application/x-gzip .tgz\n</IfModule>\n" + read(conf));
        File cfroot = tmp.newFolder();
        install(dir, "-coldfusion", "-cfwebroot", cfroot.getPath(), "-norestart");
        String text = read(conf);
        assertTrue(text, text.contains("DirectoryIndex index.html index.cfm\n"));
        assertTrue(text, text.contains("Alias /cfdocs/ \"" + cfroot + "/cfdocs/\"\n# JRun Settings\n"));
    }

    @Test
    public void stoppedApacheWithScriptInADirectoryWithABlankIsNotRestarted() throws Exception
    {
        // The control script lies in a directory whose name has a blank; with Apache not running,
        // the install must end with exit code 0 and no restart error.
        File dir = tmp.newFolder("web 1");
        copy(confDir().toPath(), dir.toPath());
        copy(new File("stubs/apache/apachectl").toPath(), new File(dir, "apachectl").toPath());
        ci("-ws", "Apache", "-dir", dir.getPath(), "-bin", "/usr/sbin/apache2", "-host", "localhost", "-server", "default",
            "-username", "admin", "-password", "admin", "-script", new File(dir, "apachectl").getPath());
        assertEquals(out, 0, exitCode);
        assertFalse(out, out.contains(RB.getString(ApacheInstaller.class, "ConnectorInstaller.RestartServiceErr", "Apache")));
    }

    @Test(timeout = 60000)
    public void unwritableConnectorDirectoryIsAnError() throws Exception
    {
        // A plain file named wsconfig stands where the connector directory has to go, so creating
        // it must fail.
        new File(tmp.newFolder("lib"), "wsconfig").createNewFile();
        // Set in this JVM because createJRunWsDir runs in-process here; cleared in finally so
        // later tests are not affected.
        System.setProperty("jrun.home", tmp.getRoot().getPath());
        try
        {
            WebServerInstaller.createObject(new WebServerInfo("Apache", confDir().getPath())).createJRunWsDir();
            fail();
        }
        catch (ConnectorInstallerException e)
        {
            // The error message has to name the path that could not be used.
            assertTrue(e.getMessage(), e.getMessage().contains(new File(tmp.getRoot(), "lib/wsconfig").getPath()));
        }
        finally
        {
            System.clearProperty("jrun.home");
        }
    }

    @Test
    public void apxsBuildLoadsInApacheRestartedThroughRecordedScript() throws Exception
    {
        File dir = confDir();
        for (String f : new String[] {"apachectl", "httpd"})
            copy(new File("stubs/apache", f).toPath(), new File(dir, f).toPath());
        // apxs is linked from the system so the connector can be built with -apxs.
        Files.createSymbolicLink(new File(dir, "apxs").toPath(), new File("/usr/bin/apxs").toPath());
        // A private Listen port lets this Apache start without clashing with other servers.
        write(new File(dir, "ports.conf"), "Listen 127.0.0.1:" + freePort() + "\n");
        String ctl = new File(dir, "apachectl").getPath();
        // Apache runs before the install, so the restart has a running server to signal.
        assertEquals(0, new ProcessBuilder(ctl, "start").inheritIO().start().waitFor());
        try
        {
            String restarted = RB.getString(ApacheInstaller.class, "ConnectorInstaller.RestartService", "Apache");
            install(dir, "-apxs", "-bin", new File(dir, "httpd").getPath(), "-script", ctl);
            assertTrue(out, out.contains(restarted));
            // configtest must still pass with the edited configuration.
            assertEquals(0, new ProcessBuilder(ctl, "configtest").inheritIO().start().waitFor());
            // The restart shows up as a SIGHUP in this Apache's error log.
            assertTrue(read(new File(dir, "logs/error.log")).contains("SIGHUP"));

            // the control script recorded at install serves the later jobs
            new File(wsconfig(), "1/mod_jrun22.so").delete();
            ci("-upgrade", "-ws", "Apache", "-dir", dir.getPath());
            assertSuccess("CISuccess.Upgrade", dir);
            // The default control script path must not appear in the output.
            assertTrue(out, out.contains(restarted) && !out.contains("/usr/sbin/apachectl"));
            ci("-r", "-ws", "Apache", "-dir", dir.getPath());
            assertSuccess("CISuccess.Remove", dir);
            assertTrue(out, out.contains(restarted) && !out.contains("/usr/sbin/apachectl"));
        }
        finally
        {
            // Stops the started Apache by the pid it wrote, even when an assertion failed.
            ProcessHandle.of(Long.parseLong(read(new File(dir, "run/apache2.pid")).trim())).ifPresent(ProcessHandle::destroy);
        }
    }

    @Test
    public void wrongDirAndUnknownServerFail() throws Exception
    {
        File dir = confDir();
        // Without httpd.conf the directory is rejected as an Apache configuration and the
        // installer exits with 1.
        new File(dir, "httpd.conf").delete();
        ci("-ws", "Apache", "-dir", dir.getPath(), "-bin", "/usr/sbin/apache2", "-host", "localhost", "-norestart",
            "-username", "admin", "-password", "admin");
        assertEquals(1, exitCode);
        assertTrue(out, out.contains(RB.getString(ApacheInstaller.class, "ConnectorInstaller.InvalidConfigDir",
            dir.getCanonicalPath(), "Apache")));
        // An unknown server name ends with the installer's separate no-server exit code.
        ci("-ws", "Apache", "-dir", dir.getPath(), "-host", "localhost", "-server", "nosuch", "-norestart");
        assertEquals(ConnectorInstaller.NO_SERVER_ERROR_EXIT, exitCode);
    }

    @Test
    public void missingServerProgramIsAnError() throws Exception
    {
        // An empty directory holds no server program, so the version check throws with the
        // BadApacheBinPath message.
        WebServerInstaller installer = WebServerInstaller.createObject(new WebServerInfo("Apache", tmp.newFolder().getPath()));
        try
        {
            installer.isValidVersion();
            fail();
        }
        catch (ConnectorInstallerException e)
        {
            assertEquals(RB.getString(ApacheInstaller.class, "CI.BadApacheBinPath"), e.getMessage());
        }
    }
}
