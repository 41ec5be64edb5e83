package solberel.connectorinstaller;

/**
 * Starting, stopping or restarting a web server failed. The configuration itself is done, so
 * callers may only report it.
 */
public class WebServerException extends Exception
{
    /**
     * @param webServer the web server (e.g. "Apache") the message concerns
     * @param message the localized message
     */
    public WebServerException(String webServer, String message)
    {
        super(message);
    }
}
