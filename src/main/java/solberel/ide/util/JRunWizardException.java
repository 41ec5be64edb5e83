package solberel.ide.util;

/**
 * An error of a wizard job, with a message for the user.
 */
public class JRunWizardException extends Exception {

    public JRunWizardException(String msg) {
        super(msg);
    }
}
