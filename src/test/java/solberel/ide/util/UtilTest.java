/*
 * Checks small helpers directly: file copying, the server home checks on a null home, reading an
 * element's text, and the argument that stopping a server passes to bin/jrun. Each test works in
 * its own folder from the TemporaryFolder rule.
 */
package solberel.ide.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import solberel.kernel.TestServerHome;

public class UtilTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** backups of files not yet written, and filling a project from an extracted archive */
    @Test
    public void copyFileSkipsMissingSourceAndCopyDirectoryFillsItsFirstArgument() throws Exception {
        File missing = new File(tmp.getRoot(), "Missing.java");
        File backup = new File(tmp.getRoot(), "Missing_bak.java");
        // The source does not exist, so copyFile must return without creating the backup.
        Util.copyFile(missing, backup);
        assertFalse(backup.exists());

        File scratch = tmp.newFolder("scratch");
        new File(scratch, "META-INF").mkdirs();
        FileWriter w = new FileWriter(new File(scratch, "META-INF/ejb-jar.xml"));
        w.write("<ejb-jar/>");
        w.close();
        File project = tmp.newFolder("project");
        // The target comes first: the scratch tree is copied into project.
        Util.copyDirectory(project, scratch, false);
        // 10 is the length of <ejb-jar/>, so the whole file arrived.
        assertEquals(10, new File(project, "META-INF/ejb-jar.xml").length());
    }

    /** the server home checks run with jrun.home unset */
    @Test
    public void serverHomeChecksTakeAnUnsetHome() {
        assertFalse(Util.isJRun4x(null));
        assertFalse(Util.isJRun3Home(null));
        assertNotNull(Util.getJarDir("jrunwizard.jar"));
    }

    /** a comment or a nested element within an element's text */
    @Test
    public void elementContentIsItsTextOnly() throws Exception {
        // The element's text is ad, then a comment, then min, then a nested b holding s.
        org.w3c.dom.Element e = DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new ByteArrayInputStream("<role-name>ad<!-- who -->min<b>s</b></role-name>".getBytes()))
            .getDocumentElement();
        // The comment's text is left out and the nested element's text is kept, giving admins.
        assertEquals("admins", ParserUtils.getElementContent(e));
    }

    /** stopping a server hands its home to bin/jrun as it is */
    @Test
    public void stopPassesTheServerHomeToTheLauncher() throws Exception {
        // The space in the folder name checks that the home reaches the script as one argument.
        File home = tmp.newFolder("server home");
        File jrun = new File(home, "bin/jrun");
        jrun.getParentFile().mkdirs();
        FileWriter w = new FileWriter(jrun);
        // The script writes its second argument, with no newline, to jrundir in the home folder.
        w.write("#!/bin/sh\nprintf '%s' \"$2\" > \"$(dirname \"$0\")/../jrundir\"\n");
        w.close();
        jrun.setExecutable(true);
        File server = new File(home, "servers/default");
        server.mkdirs();
        w = new FileWriter(new File(server, "local.properties"));
        // The server's local.properties names its control port, taken from freePorts.
        w.write("control.endpoint.main.port=" + TestServerHome.freePorts(1)[0] + "\n");
        w.close();
        JRunStartUtils.stop("default", server.getPath(), home.getPath());
        // The file must hold the home path exactly, space included.
        assertEquals(home.getPath(), new String(Files.readAllBytes(new File(home, "jrundir").toPath())));
    }
}
