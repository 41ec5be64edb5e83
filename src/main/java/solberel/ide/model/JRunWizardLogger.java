package solberel.ide.model;

/**
 * Receives the progress and error messages of long running wizard jobs (deployment).
 */
public interface JRunWizardLogger {

    public void logMessage(String msg);

    public void logWarning(String msg);

    public void logError(String msg);

    public void logException(Throwable t);

    public void logException(String msg, Throwable t);
}
