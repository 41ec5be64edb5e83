package solberel.ide.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.io.FileWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UtilTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** backups of files not yet written, and filling a project from an extracted archive */
    @Test
    public void copyFileSkipsMissingSourceAndCopyDirectoryFillsItsFirstArgument() throws Exception {
        File missing = new File(tmp.getRoot(), "Missing.java");
        File backup = new File(tmp.getRoot(), "Missing_bak.java");
        Util.copyFile(missing, backup);
        assertFalse(backup.exists());

        File scratch = tmp.newFolder("scratch");
        new File(scratch, "META-INF").mkdirs();
        FileWriter w = new FileWriter(new File(scratch, "META-INF/ejb-jar.xml"));
        w.write("<ejb-jar/>");
        w.close();
        File project = tmp.newFolder("project");
        Util.copyDirectory(project, scratch, false);
        assertEquals(10, new File(project, "META-INF/ejb-jar.xml").length());
    }

    /** the server home checks run with jrun.home unset */
    @Test
    public void serverHomeChecksTakeAnUnsetHome() {
        assertFalse(Util.isJRun4x(null));
        assertFalse(Util.isJRun3Home(null));
        assertNotNull(Util.getJarDir("jrunwizard.jar"));
    }
}
