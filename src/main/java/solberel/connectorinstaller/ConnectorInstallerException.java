package solberel.connectorinstaller;

/**
 * A failure of the connector installer; the message is already localized.
 */
public class ConnectorInstallerException extends Exception
{
    public ConnectorInstallerException(String msg)
    {
        super(msg);
    }
}
