/*
 * Checks that ArchiveManager works on a jar without holding it open, and that saving writes the
 * jar back whole: both entries keep their sizes, and the manager's source directory is gone
 * afterwards. user.home points at the temporary folder only while the manager is in use, and
 * finally restores it even when an assertion fails.
 */
package solberel.ide.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ArchiveManagerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void savedArchiveKeepsRootAndNestedEntries() throws Exception {
        File jar = tmp.newFile("app.jar");
        JarOutputStream jo = new JarOutputStream(new FileOutputStream(jar));
        // Each entry holds its own name as bytes, so its expected size is the name's length: 10
        // for readme.txt and 20 for the nested descriptor.
        for (String name : new String[] {"readme.txt", "META-INF/ejb-jar.xml"}) {
            jo.putNextEntry(new JarEntry(name));
            jo.write(name.getBytes());
        }
        jo.close();
        String home = System.getProperty("user.home");
        System.setProperty("user.home", tmp.getRoot().getPath());
        try {
            ArchiveManager mgr = new ArchiveManager();
            mgr.setArchive(jar);
            // The real path is used because the descriptor links under /proc/self/fd resolve to
            // canonical paths.
            assertFalse(openFiles().contains(jar.toPath().toRealPath()));
            // This is read before saving so that the check after the save can see the directory
            // was deleted.
            File scratch = mgr.getIntegrator().getSourceDirectory();
            mgr.saveArchive(jar);
            assertFalse(scratch.exists());
        } finally {
            System.setProperty("user.home", home);
        }
        JarFile saved = new JarFile(jar);
        assertEquals(2, saved.size());
        assertEquals(10, saved.getEntry("readme.txt").getSize());
        assertEquals(20, saved.getEntry("META-INF/ejb-jar.xml").getSize());
        saved.close();
    }

    /** The files this JVM holds open (Linux). */
    private static List<Path> openFiles() throws IOException {
        List<Path> open = new ArrayList<>();
        // Each entry is a link whose target is an open file; one closed between listing and
        // reading throws and is skipped.
        try (DirectoryStream<Path> fds = Files.newDirectoryStream(Paths.get("/proc/self/fd"))) {
            for (Path fd : fds)
                try { open.add(Files.readSymbolicLink(fd)); } catch (IOException closedMeanwhile) { }
        }
        return open;
    }
}
