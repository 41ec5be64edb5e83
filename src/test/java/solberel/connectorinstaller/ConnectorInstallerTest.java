/*
 * Runs ConnectorInstaller and JarUtils as separate JVM processes, each with a fresh temp
 * jrun.home, and keeps the exit code, stdout and stderr in fields for the assertions. Tests that
 * need recorded configurations first write wsconfig.properties under that home. The -list option
 * then prints each entry as a display name, " : " and the canonical directory.
 */
package solberel.connectorinstaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The command line, run as a user runs it: in its own JVM, with jrun.home in a temp directory.
 */
public class ConnectorInstallerTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private int exitCode;
    private String out, err;

    private void run(String mainClass, String... args) throws Exception
    {
        // The child uses the same java executable and classpath as the test JVM, so it sees the
        // compiled classes; headless mode keeps it from needing a display.
        List<String> cmd = new ArrayList<>(Arrays.asList(
            new File(System.getProperty("java.home"), "bin/java").getPath(), "-Djava.awt.headless=true",
            "-Djrun.home=" + tmp.getRoot(), "-cp", System.getProperty("java.class.path"), mainClass));
        cmd.addAll(Arrays.asList(args));
        File o = tmp.newFile(), e = tmp.newFile();
        // Output goes to files rather than pipes, so the child cannot stall on a full pipe buffer
        // while waitFor blocks. Both files are read only after the child exits.
        exitCode = new ProcessBuilder(cmd).redirectOutput(o).redirectError(e).start().waitFor();
        out = Files.readString(o.toPath());
        err = Files.readString(e.toPath());
    }

    private void ci(String... args) throws Exception
    {
        run("solberel.connectorinstaller.ConnectorInstaller", args);
    }

    private File writeConfig() throws Exception
    {
        File wsDir = tmp.newFolder("apache");
        File dir = new File(tmp.getRoot(), "lib/wsconfig");
        dir.mkdirs();
        // Records configuration 1 with its directory set to the new folder, plus a 1.srv line
        // naming localhost and "default".
        Files.writeString(new File(dir, "wsconfig.properties").toPath(),
            "1=Apache," + wsDir + ",\"\",\"\",\"\",false\n1.srv=localhost,\"default\"\n");
        return wsDir;
    }

    @Test
    public void helpPrintsUsageAndExits1() throws Exception
    {
        ci("-h");
        assertEquals(1, exitCode);
        // Help exits with 1, not 0, and writes its usage text to stdout.
        assertTrue(out, out.contains("-ws <web server>") && out.contains("-info") && out.contains("wsconfig.jar"));
    }

    @Test
    public void infoPrintsVersion() throws Exception
    {
        ci("-info");
        assertEquals(0, exitCode);
        // The version line on stderr is matched loosely as words ending in a parenthesized build,
        // so the check does not depend on the actual version.
        assertTrue(err, err.trim().matches("\\S+ .+ \\S+ \\(Build \\S+\\)"));
    }

    @Test
    public void listWithoutConfigurations() throws Exception
    {
        ci("-list");
        assertEquals(0, exitCode);
        assertTrue(err, err.contains("No web server configurations were found."));
    }

    @Test
    public void listShowsRecordedConfigurations() throws Exception
    {
        File wsDir = writeConfig();
        ci("-list");
        assertEquals(0, exitCode);
        // -list prints canonical paths, so the expected text canonicalizes the temp folder, which
        // can differ from its given path behind a symlink.
        assertEquals("Apache : " + wsDir.getCanonicalPath(), out.trim());
    }

    @Test
    public void unsupportedWebServer() throws Exception
    {
        ci("-ws", "Nope", "-dir", "somewhere");
        assertEquals(1, exitCode);
        assertTrue(err, err.contains("The web server Nope is not supported."));
    }

    @Test
    public void removeAndListTogetherAreRejected() throws Exception
    {
        ci("-r", "-list");
        assertEquals(1, exitCode);
        assertTrue(err, err.contains("-remove and -list cannot be used together"));
    }

    @Test
    public void optionsFromPropertyFile() throws Exception
    {
        File wsDir = writeConfig();
        File f = tmp.newFile("opts.properties");
        // Options are given as property keys named like the flags without their dash. The expected
        // output is the same as in the plain -list test.
        Files.writeString(f.toPath(), "list=true\nws=apache\n");
        ci("-f", f.getPath());
        assertEquals(0, exitCode);
        assertEquals("Apache : " + wsDir.getCanonicalPath(), out.trim());
    }

    @Test
    public void jarUtilsExtractsEntry() throws Exception
    {
        File jar = tmp.newFile("c.jar");
        try (JarOutputStream j = new JarOutputStream(new FileOutputStream(jar)))
        {
            j.putNextEntry(new ZipEntry("connectors/a.txt"));
            j.write("connector".getBytes());
        }
        File dest = new File(tmp.getRoot(), "a.txt");
        // Calls main in-process with the jar, the entry name and the destination. The later run
        // then checks, in its own JVM, that a lone jar argument gives the usage line on stderr and
        // exit code 1.
        JarUtils.main(new String[] {jar.getPath(), "connectors/a.txt", dest.getPath()});
        assertEquals("connector", Files.readString(dest.toPath()));

        run("solberel.connectorinstaller.JarUtils", jar.getPath());
        assertEquals(1, exitCode);
        assertTrue(err, err.startsWith("usage: java JarUtils"));
    }
}
