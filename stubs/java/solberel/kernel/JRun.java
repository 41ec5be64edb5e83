// Stand-in for the application server's kernel class JRun: its root directory and, through
// resources.properties beside it, the product name and version texts.
package solberel.kernel;

public class JRun
{
    /**
     * The server's root directory: the jrun.home system property, or null if it is not set.
     */
    public static String getRootDirectory()
    {
        return System.getProperty("jrun.home");
    }
}
