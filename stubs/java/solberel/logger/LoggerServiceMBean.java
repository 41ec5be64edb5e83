// Stand-in for the application server's logging service interface.
package solberel.logger;

public interface LoggerServiceMBean {
    void logInfo(String msg);

    void logDebug(String msg);

    void logError(String msg, Throwable t);
}
