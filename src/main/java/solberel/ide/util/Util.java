package solberel.ide.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

import solberel.ide.model.Constants;

/**
 * Static helpers of the EJB Wizard: strings, files and jars, the server home and Swing states.
 */
public class Util implements Constants {

    /** the names of the java.sql.Types constants */
    public static final String[] SQLTYPES;

    private static final int[] SQLTYPECODES;

    static {
        Field[] fields = Types.class.getFields();
        SQLTYPES = new String[fields.length];
        SQLTYPECODES = new int[fields.length];
        for (int i = 0; i < fields.length; i++) {
            SQLTYPES[i] = fields[i].getName();
            try {
                SQLTYPECODES[i] = fields[i].getInt(null);
            } catch (IllegalAccessException e) {
                debug(e);
            }
        }
    }

    /** the java.sql.Types name of a type code, e.g. "VARCHAR"; null for an unknown code */
    public static String getSQLType(int type) {
        for (int i = 0; i < SQLTYPECODES.length; i++)
            if (SQLTYPECODES[i] == type)
                return SQLTYPES[i];
        return null;
    }

    /** prints the trace when the system property jrunwizard.debug is true */
    public static void debug(Throwable t) {
        if (Boolean.getBoolean("jrunwizard.debug"))
            t.printStackTrace();
    }

    // strings

    public static boolean isNullString(String s) {
        return s == null || s.trim().length() == 0;
    }

    public static String checkNullString(String s) {
        return s == null ? "" : s;
    }

    public static boolean isNullArray(Object[] array) {
        return array == null || array.length == 0;
    }

    /** the part after the last delimiter ("a.b.Foo" gives "Foo"), or the whole string */
    public static String getLastSubString(String s, String delim) {
        if (s == null)
            return "";
        return s.substring(s.lastIndexOf(delim) + 1);
    }

    /** the part before the last delimiter ("a.b.Foo" gives "a.b"), or "" */
    public static String getFirstSubString(String s, String delim) {
        if (s == null || s.lastIndexOf(delim) < 0)
            return "";
        return s.substring(0, s.lastIndexOf(delim));
    }

    public static String firstLetterUpperCase(String s) {
        if (isNullString(s))
            return s;
        return s.substring(0, 1).toUpperCase() + s.substring(1);
    }

    /** replaces every occurrence of find, taken literally */
    public static String replaceString(String src, String find, String repl) {
        if (src == null)
            return null;
        return src.replace(find, repl);
    }

    public static String arrayToString(String[] array, char sep) {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < array.length; i++) {
            if (i > 0)
                buf.append(sep);
            buf.append(array[i]);
        }
        return buf.toString();
    }

    /** pads a border title */
    public static String appendTitleSpaces(String title) {
        return " " + title + " ";
    }

    /**
     * True for the 3.x CMP SQL env-entries: ejipt.&lt;method&gt;SQL and its .source, .params,
     * .paramTypes and .fields entries.
     */
    public static boolean matchJRunEnvEntry(String envName) {
        return envName != null && envName.matches("ejipt\\.[^.]+SQL(\\.(source|params|paramTypes|fields))?");
    }

    // server home

    /** true when home is a 4.x server home (it has lib/servers.xml) */
    public static boolean isJRun4x(String home) {
        return home != null && new File(home + FILE_SEP + "lib" + FILE_SEP + "servers.xml").isFile();
    }

    /** true when home is a 3.x server home (it has lib/jvms.properties) */
    public static boolean isJRun3Home(String home) {
        return home != null && new File(home + FILE_SEP + "lib" + FILE_SEP + "jvms.properties").isFile();
    }

    /** the directory of that jar on the class path, or "" when it is not there */
    public static String getJarDir(String jarName) {
        StringTokenizer st = new StringTokenizer(System.getProperty("java.class.path"), File.pathSeparator);
        while (st.hasMoreTokens()) {
            File entry = new File(st.nextToken());
            if (entry.getName().equals(jarName) && entry.getAbsoluteFile().getParent() != null)
                return entry.getAbsoluteFile().getParent();
        }
        return "";
    }

    // files

    /** copies src over dst; does nothing when src does not exist */
    public static void copyFile(File src, File dst) throws IOException {
        if (!src.exists())
            return;
        InputStream in = new FileInputStream(src);
        OutputStream out = new FileOutputStream(dst);
        try {
            copy(in, out);
        } finally {
            in.close();
            out.close();
        }
    }

    /** copies until the end of in; neither stream is closed */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1)
            out.write(buf, 0, n);
        out.flush();
    }

    /**
     * Copies the contents of the directory src into dst, subdirectories included. Existing files
     * are replaced only when overwrite is true.
     */
    public static void copyDirectory(File dst, File src, boolean overwrite) throws IOException {
        File[] files = src.listFiles();
        if (files == null)
            return;
        dst.mkdirs();
        for (int i = 0; i < files.length; i++) {
            File target = new File(dst, files[i].getName());
            if (files[i].isDirectory())
                copyDirectory(target, files[i], overwrite);
            else if (overwrite || !target.exists())
                copyFile(files[i], target);
        }
    }

    /** deletes the directory with everything in it */
    public static boolean deleteDirectory(File dir) {
        File[] files = dir.listFiles();
        if (files != null)
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory())
                    deleteDirectory(files[i]);
                else
                    files[i].delete();
            }
        return dir.delete();
    }

    /** adds the files, directories recursed, as entries named relative to base */
    public static void copyJarEntries(JarOutputStream jo, File[] files, File base) throws IOException {
        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) {
                copyJarEntries(jo, files[i].listFiles(), base);
            } else {
                addJarEntry(jo, files[i], entryName(files[i], base));
            }
        }
    }

    private static String entryName(File file, File base) {
        String path = file.getAbsolutePath();
        String basePath = base.getAbsolutePath() + File.separator;
        if (path.startsWith(basePath))
            return path.substring(basePath.length()).replace(File.separatorChar, '/');
        return file.getName();
    }

    private static void addJarEntry(JarOutputStream jo, File file, String name) throws IOException {
        jo.putNextEntry(new JarEntry(name));
        InputStream in = new FileInputStream(file);
        try {
            copy(in, jo);
        } finally {
            in.close();
        }
        jo.closeEntry();
    }

    /** the file name without its extension */
    public static String getName(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    public static int getUniqueFileHashCode(File file) {
        return Math.abs(file.getAbsolutePath().hashCode());
    }

    /**
     * Writes the ejb jar: the files as entries relative to outputDir, the metaInfFiles under
     * META-INF.
     */
    public static void packageEjbJar(String jarPath, File outputDir, Vector files, Vector metaInfFiles)
        throws Exception {
        JarOutputStream jo = new JarOutputStream(new FileOutputStream(jarPath));
        try {
            Iterator iter = files.iterator();
            while (iter.hasNext()) {
                File file = (File) iter.next();
                addJarEntry(jo, file, entryName(file, outputDir));
            }
            iter = metaInfFiles.iterator();
            while (iter.hasNext()) {
                File file = (File) iter.next();
                addJarEntry(jo, file, "META-INF/" + file.getName());
            }
        } finally {
            jo.close();
        }
    }

    // Swing

    public static void centerWindow(Window w) {
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension size = w.getSize();
        w.setLocation(Math.max(0, (screen.width - size.width) / 2), Math.max(0, (screen.height - size.height) / 2));
    }

    /** enables or disables the container and everything in it */
    public static void setUIState(Container c, boolean enable) {
        setUIState(c, enable, true);
    }

    /** enables or disables the container, and everything in it when recursive */
    public static void setUIState(Container c, boolean enable, boolean recursive) {
        c.setEnabled(enable);
        if (!recursive)
            return;
        Component[] children = c.getComponents();
        for (int i = 0; i < children.length; i++) {
            if (children[i] instanceof Container)
                setUIState((Container) children[i], enable, true);
            else
                children[i].setEnabled(enable);
        }
    }

    /** enables a field, making a text field editable or read-only with it */
    public static void setTextEnable(JComponent c, boolean enable) {
        c.setEnabled(enable);
        if (c instanceof JTextComponent)
            ((JTextComponent) c).setEditable(enable);
    }

    /** enables a label and its control together */
    public static void setControlEnable(JComponent label, JComponent control, boolean enable) {
        label.setEnabled(enable);
        control.setEnabled(enable);
    }
}
