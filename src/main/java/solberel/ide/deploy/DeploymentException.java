package solberel.ide.deploy;

/**
 * A deployment the server refused or could not be asked for.
 */
public class DeploymentException extends Exception {

    public DeploymentException(String msg) {
        super(msg);
    }

    /** takes the message of the cause */
    public DeploymentException(Exception cause) {
        super(cause.getMessage(), cause);
    }
}
