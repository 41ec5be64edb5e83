package solberel.connectorinstaller;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Date;

import solberel.kernel.JRun;

/**
 * Static helpers of the connector installer: the log file, running programs, extracting
 * connectors from the installer's jar, and the paths the installer works in.
 */
public class CIUtil
{
    private static boolean debugEnabled = false;
    private static boolean logToStdOut = false;
    private static PrintWriter log;

    static void setDebugEnabled(boolean enabled)
    {
        debugEnabled = enabled;
    }

    /**
     * Opens (appends to) wsconfig.log in the JRun directory and writes the header. With
     * logToStdOut the messages are also shown on the console.
     */
    static void createLogger(boolean toStdOut, String header)
    {
        logToStdOut = toStdOut;
        try
        {
            log = new PrintWriter(new FileWriter(new File(getJRunDir(), CIConstants.DEFAULT_LOG_FILENAME), true), true);
            log.println();
            log.println(new Date() + " " + header);
        }
        catch (IOException e)
        {
            log = null;
        }
    }

    private static synchronized void write(String level, String msg, Throwable t)
    {
        if (log != null)
        {
            log.println(level + ": " + msg);
            if (t != null)
                t.printStackTrace(log);
        }
        if (logToStdOut)
        {
            if (level.equals("ERROR"))
                System.err.println(msg);
            else
                System.out.println(msg);
            if (t != null && debugEnabled)
                t.printStackTrace();
        }
    }

    public static void logDebug(String msg)
    {
        logDebug(msg, null);
    }

    public static void logDebug(String msg, Throwable t)
    {
        if (debugEnabled)
            write("DEBUG", msg, t);
    }

    public static void logInfo(String msg)
    {
        write("INFO", msg, null);
    }

    public static void logWarning(String msg)
    {
        write("WARNING", msg, null);
    }

    public static void logError(String msg)
    {
        write("ERROR", msg, null);
    }

    public static void logError(String msg, Throwable t)
    {
        write("ERROR", msg, t);
    }

    /**
     * Closes the log and ends the program.
     */
    public static void exit(int code)
    {
        if (log != null)
            log.close();
        System.exit(code);
    }

    private static File getCodeSource()
    {
        try
        {
            return new File(CIUtil.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        }
        catch (Exception e)
        {
            return new File(CIConstants.DEFAULT_JAR_FILE).getAbsoluteFile();
        }
    }

    /**
     * The name of the jar the installer runs from, wsconfig.jar when it does not run from a jar.
     */
    static String getJarFilename()
    {
        File f = getCodeSource();
        return f.isFile() ? f.getName() : CIConstants.DEFAULT_JAR_FILE;
    }

    /**
     * The directory of the jar the installer runs from.
     */
    static String getJarDir()
    {
        File f = getCodeSource();
        return f.isFile() ? f.getParent() : f.getPath();
    }

    /**
     * The installer's own directory, created if absent: lib/wsconfig under the application
     * server's root directory, or wsconfig beside the jar when no root directory is known. It
     * holds wsconfig.properties, wsconfig.log and one numbered directory per configuration.
     */
    static String getJRunDir()
    {
        String root = JRun.getRootDirectory();
        File dir = (root != null) ? new File(root + File.separator + "lib", CIConstants.JRUN_DIR)
                                  : new File(getJarDir(), CIConstants.JRUN_DIR);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * Puts the path in double quotes when it holds a blank.
     */
    static String quotePath(String path)
    {
        if (path.indexOf(' ') != -1 && !path.startsWith("\""))
            return "\"" + path + "\"";
        return path;
    }

    static String unquotePath(String path)
    {
        return unquoteString(path);
    }

    /**
     * Strips one surrounding pair of double quotes.
     */
    static String unquoteString(String s)
    {
        if (s != null && s.length() >= 2 && s.startsWith("\"") && s.endsWith("\""))
            return s.substring(1, s.length() - 1);
        return s;
    }

    /**
     * The canonical path with the platform's separators.
     */
    static String getPath(File f)
    {
        try
        {
            return f.getCanonicalPath();
        }
        catch (IOException e)
        {
            return f.getAbsolutePath();
        }
    }

    /**
     * Copies the file to <path>.bak before it is edited.
     */
    static void backupFile(String path) throws IOException
    {
        File f = new File(path);
        if (f.isFile())
        {
            Files.copy(f.toPath(), new File(path + ".bak").toPath(), StandardCopyOption.REPLACE_EXISTING);
            logDebug("backed up " + path + " to " + path + ".bak");
        }
    }

    static void deleteDir(File dir)
    {
        if (dir == null)
            return;
        File[] list = dir.listFiles();
        if (list != null)
            for (int i = 0; i < list.length; i++)
                deleteDir(list[i]);
        dir.delete();
    }

    static int exec(String cmd) throws IOException
    {
        return exec(cmd, true);
    }

    /**
     * Runs the command through the shell. Returns -1 when the program file does not exist, 0 when
     * not waiting, otherwise the exit code; the output is logged.
     */
    static int exec(String cmd, boolean wait) throws IOException
    {
        String prog = cmd.startsWith("\"") ? cmd.substring(1, Math.max(1, cmd.indexOf('"', 1)))
                                           : cmd.trim().split(" ")[0];
        if (!new File(prog).exists())
            return -1;

        logDebug("exec: " + cmd);
        String[] shell = (File.separatorChar == '\\') ? new String[] {"cmd", "/c", cmd}
                                                      : new String[] {"sh", "-c", cmd};
        ProcessBuilder pb = new ProcessBuilder(shell).redirectErrorStream(true);
        if (!wait)
        {
            pb.redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            return 0;
        }
        Process p = pb.start();
        BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()));
        String line;
        while ((line = r.readLine()) != null)
            logDebug(line);
        r.close();
        try
        {
            return p.waitFor();
        }
        catch (InterruptedException e)
        {
            throw new InterruptedIOException(cmd);
        }
    }

    /**
     * Extracts a connector from the installer's jar. An existing file is left as it is unless
     * force is set and its time differs from the jar entry's.
     *
     * @return true if the file was written
     */
    static boolean extractConnector(String resource, String destPath, boolean force) throws IOException
    {
        JarUtils jar = new JarUtils(getJarDir() + File.separator + getJarFilename());
        File dest = new File(destPath);
        if (dest.exists() && (!force || jar.getLastModified(resource) == dest.lastModified()))
        {
            logDebug("kept " + destPath);
            return false;
        }
        jar.extractToFile(resource, destPath);
        logDebug("extracted " + resource + " to " + destPath);
        return true;
    }

    static void makeExecutable(String path)
    {
        new File(path).setExecutable(true, false);
    }

    /**
     * Lets everyone, including the web server's user, read, write and enter the directory.
     */
    static void makeExecutableAndWritable(String dir)
    {
        File f = new File(dir);
        f.setReadable(true, false);
        f.setWritable(true, false);
        f.setExecutable(true, false);
    }
}
