package solberel.connectorinstaller;

/**
 * No application server was found or the one asked for does not exist; the installer then exits
 * with NO_SERVER_ERROR_EXIT.
 */
public class NoServerException extends ConnectorInstallerException
{
    public NoServerException(String msg)
    {
        super(msg);
    }
}
