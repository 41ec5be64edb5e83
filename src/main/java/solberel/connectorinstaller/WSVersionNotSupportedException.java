package solberel.connectorinstaller;

/**
 * The web server's version is not supported; the installer then exits with BAD_WS_VERSION_EXIT.
 */
public class WSVersionNotSupportedException extends ConnectorInstallerException
{
    public WSVersionNotSupportedException(String msg)
    {
        super(msg);
    }
}
