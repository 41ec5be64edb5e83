package solberel.ide.model;

/**
 * Platform constants shared by the wizard's controller, generators and panels.
 */
public interface Constants {

    /** platform file separator */
    public static final String FILE_SEP = System.getProperty("file.separator");

    /** platform line separator */
    public static final String NEWLINE = System.getProperty("line.separator");
}
