/*
 * A file chooser that lists only directories and files whose names end in .jar, in any letter
 * case.
 */
package solberel.ide.ui;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

/**
 * Chooses an EJB archive (a jar file) to open.
 */
public class ArchiveFileChooser extends JFileChooser {

    public ArchiveFileChooser() {
        setFileSelectionMode(FILES_ONLY);
        setFileFilter(new FileFilter() {
            public boolean accept(File f) {
                // Directories pass the filter so that the user can still browse into them.
                return f.isDirectory() || f.getName().toLowerCase().endsWith(".jar");
            }

            public String getDescription() {
                return "*.jar";
            }
        });
    }
}
