/*
 * Collects a user name and password in a modal dialog. The constructor fills both fields from the
 * given values. OK clears the cancelled flag and disposes; Cancel or closing the window only
 * disposes. Because the dialog is modal, a caller's setVisible(true) returns only after disposal,
 * so isCancelled and the getters are read afterwards.
 */
package solberel.connectorinstaller.gui;

import java.awt.Dialog;
import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import solberel.util.RB;

/**
 * Modal dialog asking for the user name and password of an application server.
 */
class AuthDialog extends JDialog
{
    private JTextField userFld = new JTextField(20);
    private JPasswordField passwordFld = new JPasswordField(20);
    /**
     * Starts true so that Cancel and the window's close button, which never touch it, both count
     * as cancelling.
     */
    private boolean cancelled = true;

    AuthDialog(Dialog owner, String serverName, String user, String password)
    {
        super(owner, RB.getString(AuthDialog.class, "Auth.WindowTitle", serverName), true);
        userFld.setText(user);
        passwordFld.setText(password);

        JPanel panel = new JPanel(new GridLayout(3, 2, 10, 10));
        panel.setBorder(new EmptyBorder(10, 10, 10, 10));
        panel.add(new JLabel(RB.getString(this, "Auth.UserLabel")));
        panel.add(userFld);
        panel.add(new JLabel(RB.getString(this, "Auth.PasswordLabel")));
        panel.add(passwordFld);
        JButton okButton = new JButton(RB.getString(this, "Add.OkButton"));
        JButton cancelButton = new JButton(RB.getString(this, "Adv.CancelButton"));
        okButton.addActionListener(e -> { cancelled = false; dispose(); });
        cancelButton.addActionListener(e -> dispose());
        panel.add(okButton);
        panel.add(cancelButton);
        getContentPane().add(panel);
        getRootPane().setDefaultButton(okButton);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        pack();
    }

    boolean isCancelled()
    {
        return cancelled;
    }

    String getUserName()
    {
        return userFld.getText();
    }

    String getPassword()
    {
        // Builds the String from the field's char array; an empty field gives an empty string, not
        // null.
        return new String(passwordFld.getPassword());
    }
}
