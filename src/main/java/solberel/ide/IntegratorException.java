package solberel.ide;

/**
 * An error of the Integrator, such as a project directory that cannot be created.
 */
public class IntegratorException extends Exception {

    public IntegratorException(String msg) {
        super(msg);
    }
}
