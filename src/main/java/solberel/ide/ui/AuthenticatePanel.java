package solberel.ide.ui;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import solberel.ide.controller.Authenticator;
import solberel.ide.ui.layout.FormPanel;
import solberel.util.RB;

/**
* Queries the user for a username and password.
*/
public class AuthenticatePanel extends FormPanel implements Authenticator {

	private JLabel usernameLbl = new JLabel(RB.getString(AuthenticatePanel.class, "UI_AUTHENTICATE_LBL_USERNAME"));
	private JTextField usernameFld = new JTextField(20);
	private JLabel passwordLbl = new JLabel(RB.getString(AuthenticatePanel.class, "UI_AUTHENTICATE_LBL_PASSWORD"));
	private JPasswordField passwordFld = new JPasswordField(20);

	/**
	* Creates a new AuthenticatePanel.
	*/
	public AuthenticatePanel()
	{
		super(4,4,4,4);
		add(usernameLbl, usernameFld, 1, 1);
		add(passwordLbl, passwordFld, 2, 1);
	}

	/**
	* Displays the login dialog; the fields are cleared if it is cancelled.
	*/
	public void loadCredentials()
	{
		// Clearing first keeps earlier credentials out of the dialog.
		usernameFld.setText("");
		passwordFld.setText("");
		UtilityDialog dlg = new UtilityDialog(RB.getString(AuthenticatePanel.class, "UI_AUTHENTICATE_TITLE"), this, JOptionPane.OK_CANCEL_OPTION);
		if(dlg.isCancelled())
		{
			// After a cancel both fields are empty, so both getters return null.
			usernameFld.setText("");
			passwordFld.setText("");
		}
	}

	/**
	* Returns user username if provided.
	* @return username the administrator's username
	*/
	public String getUserName()
	{
		// An empty entry is returned as null. Callers cannot tell an empty entry from a cancelled
		// one.
		if(usernameFld.getText().length() <= 0) return null;
		return usernameFld.getText();
	}

	/**
	* Returns administrator's password if provided.
	* @return password the administrator's password
	*/
	public String getPassword()
	{
		if(passwordFld.getText().length() <= 0) return null;
		return passwordFld.getText();
	}

	/**
	* Notify the user of the authentication failure.
	* @param success true if successfully authenticated
	*/
	public void setAuthenticationResult(boolean success)
	{
		// Success shows nothing. Only a failure opens an error dialog.
		if(!success)
		{
			JOptionPane.showMessageDialog(JRunWizard.getJRunWizard(), RB.getString(AuthenticatePanel.class, "UI_AUTHENTICATE_ERROR"), RB.getString(AuthenticatePanel.class, "UI_AUTHENTICATE_TITLE"), JOptionPane.ERROR_MESSAGE);
		}
	}

}
