package solberel.ide.controller;

/**
 * Asks the user for the server's user name and password when the stored ones are refused.
 */
public interface Authenticator {

    /** gets the user name and password, e.g. from a dialog */
    public void loadCredentials();

    public String getUserName();

    public String getPassword();

    /** tells whether the server accepted the credentials */
    public void setAuthenticationResult(boolean result);
}
