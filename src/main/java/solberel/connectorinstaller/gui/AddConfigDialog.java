/*
 * Modal Swing dialog that gathers a connector configuration into a WebServerInfo: a server host
 * and server name looked up through CIJndi, a web server type with either an install directory or
 * an IIS web site, and option check boxes. The constructors build three stacked panels and then
 * attach listeners. Edits to the host field re-query the server list, and every relevant edit
 * re-checks whether OK is enabled. OK starts AddConfigThread, which validates the input, asks for
 * credentials when authentication fails, checks the 64-bit application pool setting, and in add
 * mode installs the connector and adds the configuration to the owning ConfigFrame. The hostInfo
 * and wsInfo fields are the state shared between the event handlers and that thread.
 */
package solberel.connectorinstaller.gui;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.ListIterator;

import javax.naming.AuthenticationException;
import javax.naming.NoPermissionException;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import solberel.connectorinstaller.CIJndi;
import solberel.connectorinstaller.ConnectorInstallerException;
import solberel.connectorinstaller.IISWebSites;
import solberel.connectorinstaller.WebServerException;
import solberel.connectorinstaller.WebServerInfo;
import solberel.connectorinstaller.WebServerInstaller;
import solberel.connectorinstaller.WebServerState;
import solberel.connectorinstaller.WebSite;
import solberel.connectorinstaller.Win32Handler;
import solberel.util.RB;

/**
 * The constructor picks one of two modes. Add mode starts from a fresh WebServerInfo and installs
 * on OK. Edit mode preselects an existing WebServerInfo, and OK only validates, updates it and
 * closes.
 */
public class AddConfigDialog extends JDialog
{
/******************************************************************************
public class AddConfigDialog extends JDialog
******************************************************************************/
	String                    WINDOW_TITLE;

	/**
	 * These strings are looked up by key through RB once, when the class is loaded.
	 */
	private static final String    JRUN_PANEL_TITLE        = RB.getString(AddConfigDialog.class, "Add.JRunPanelTitle");
	private static final String    WEBSERVER_PANEL_TITLE   = RB.getString(AddConfigDialog.class, "Add.WebServerPanelTitle");

	private static final String    DIR_DIALOG_TITLE        = RB.getString(AddConfigDialog.class,"Add.DirDialogTitle");
	private static final String    DIR_DIALOG_BUTTON       = RB.getString(AddConfigDialog.class,"Add.DirDialogButton");

	private static final String    WEBSERVER_LABEL         = RB.getString(AddConfigDialog.class, "Add.WebServerLabel");
	private static final String    WEBSERVER_DIR_LABEL        = RB.getString(AddConfigDialog.class, "Add.WebServerDirLabel");
	private static final String    WEBSITE_LABEL          = RB.getString(AddConfigDialog.class, "Add.WebSiteLabel");
	private static final String    CFMX_LABEL             = RB.getString(AddConfigDialog.class, "Add.CfmxLabel");
	private static final String    JRUN_SERVER_HOST_LABEL  = RB.getString(AddConfigDialog.class, "Add.JRunServerHostLabel");
	private static final String    JRUN_SERVER_NAME_LABEL  = RB.getString(AddConfigDialog.class, "Add.JRunServerNameLabel");

	private static final String    HOST_PROMPT             = RB.getString(AddConfigDialog.class, "Add.HostPrompt");
	private static final String    IIS_PROMPT              = RB.getString(AddConfigDialog.class, "Add.IISPrompt");
	private static final String    APACHE_PROMPT           = RB.getString(AddConfigDialog.class, "Add.ApachePrompt");
	private static final String    IPLANET_PROMPT          = RB.getString(AddConfigDialog.class, "Add.NESPrompt");
	private static final String    WEB_SERVER_PROMPT       = RB.getString(AddConfigDialog.class, "Add.WebServerPrompt");

	private static final String    CHOOSE_DIR_BUTTON       = RB.getString(AddConfigDialog.class, "Add.ChooseDirButton");

	private static final String    OK_BUTTON               = RB.getString(AddConfigDialog.class, "Add.OkButton");
	private static final String    CANCEL_BUTTON           = RB.getString(AddConfigDialog.class, "Add.CloseButton");
	private static final String    ADVANCED_BUTTON         = RB.getString(AddConfigDialog.class, "Add.AdvancedButton");
	
	private static final String    W64_LABEL               = RB.getString(AddConfigDialog.class, "Add.W64Label");


	private       JLabel           webServerLbl     = new JLabel(WEBSERVER_LABEL);
	/**
	 * Built in getWebServerPanel from wsInfo's supported list, so it is null until the panels are
	 * built.
	 */
	private       JComboBox        webServerCombo;
	private       JLabel           webServerDirLbl     = new JLabel(WEBSERVER_DIR_LABEL);
	private       JTextField       webServerDirFld     = new JTextField(25);
	private       JButton          chooseDirButton  = new JButton(CHOOSE_DIR_BUTTON);
	private       JLabel           webSiteLbl       = new JLabel(WEBSITE_LABEL);
	/**
	 * Created only when "IIS" is a supported web server. Other methods test it for null, except
	 * the "IIS" branch of AddConfigThread, where "IIS" being selected implies it exists.
	 */
	private       JComboBox        webSiteCombo;
	private       JCheckBox        cfmxCheckBox     = new JCheckBox(CFMX_LABEL);
	private       JCheckBox        w64CheckBox      = new JCheckBox(W64_LABEL);
	private       JButton          advanceButton    = new JButton(ADVANCED_BUTTON);

	private       JLabel           jrunServerHostLbl  = new JLabel(JRUN_SERVER_HOST_LABEL);
	/**
	 * The add constructor queries this default host first.
	 */
	private       JTextField       jrunServerHostFld  = new JTextField("localhost", 20);
	private       JLabel           jrunServerNameLbl  = new JLabel(JRUN_SERVER_NAME_LABEL);
	/**
	 * Disabled after a failed lookup when there is no earlier host, and enabled after each
	 * successful lookup; setOkButtonEnabled requires it enabled.
	 */
	private       JComboBox        jrunServerNameCombo   = new JComboBox();

	private       JButton          okButton     = new JButton(OK_BUTTON);
	private       JButton          cancelButton   = new JButton(CANCEL_BUTTON);

	/**
	 * Decides the window title, whether a new WebServerInfo is created, and whether OK installs
	 * the connector.
	 */
	private       boolean          isAdd       = true;
	private       JPanel           jrunPanel;
	private       JPanel           webServerPanel;
	private       JPanel           buttonsPanel;
	private       TitledBorder     webServerBorder;

	/**
	 * Shared with AdvDialog, so both start browsing at "/" and keep the last folder visited.
	 */
	private       JFileChooser     chooser         = new JFileChooser("/");
	/**
	 * The configuration being built or edited. The check box listeners write into it at once, not
	 * on OK.
	 */
	private       WebServerInfo    wsInfo;
	private       ConfigFrame      frame;
	/**
	 * The last host whose server list loaded; it is null until the first success and is compared
	 * with the field text to skip repeat lookups.
	 */
	private       CIJndi           hostInfo;

	/**
	 * Registry value cached after the first read, so later OK presses on a 64-bit platform skip
	 * the registry.
	 */
	private String IISWebRoot;

   public AddConfigDialog(ConfigFrame frame)
   {
   /***************************************************************************
   public AddConfigDialog(ConfigFrame frame)
   ***************************************************************************/
		super(frame, true);
		// initDialog creates the fresh WebServerInfo before the panels read it.
		initDialog(frame, true);
		try
		{
			// Fills the server name combo for the default host. With false, an empty host field is
			// ignored silently; a failed lookup is shown, but the dialog still opens.
			getJRunServerProperties(false);
		}
		catch (Exception e)
		{
			CIGuiUtil.showMessage(this, e.getLocalizedMessage());
		}
      boolean okEnabled;
      // Enter triggers OK only when the form is already complete; otherwise Enter activates
      // Cancel.
      okEnabled = setOkButtonEnabled();
      if (okEnabled)
   		getRootPane().setDefaultButton(okButton);
      else
   		getRootPane().setDefaultButton(cancelButton);
	}

   public AddConfigDialog(ConfigFrame frame, WebServerInfo wsInfo)
   {
   /***************************************************************************
   public AddConfigDialog(ConfigFrame frame, WebServerInfo wsInfo)
   ***************************************************************************/
		super(frame, true);
		// Must be set before initDialog, because getWebServerPanel reads it to fill and preselect
		// the web server combo. No host lookup runs in this mode.
		this.wsInfo = wsInfo;
		initDialog(frame, false);
	}

	private void initDialog(ConfigFrame frame, boolean isAdd)
	{
	/***************************************************************************
	private void initDialog(ConfigFrame frame, boolean isAdd)
	***************************************************************************/
		this.frame = frame;
		this.isAdd = isAdd;
		if (isAdd)
		{
			WINDOW_TITLE = RB.getString(this, "Add.WindowTitle");
			wsInfo = new WebServerInfo();
                        // Only add mode presets this: for a non-ColdFusion configuration the
                        // filter flag is on unless IISWebSites.isIIS6() is true.
                        if (!wsInfo.isColdFusion()) {
                           boolean bEnable = !IISWebSites.isIIS6();
                           wsInfo.setUseIISFilter(bEnable);
                        }
		}
		else
			WINDOW_TITLE = RB.getString(this, "Edit.WindowTitle");
		setTitle(WINDOW_TITLE);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		Container contentPane = getContentPane();
		GridBagLayout rootGrid = new GridBagLayout();
		contentPane.setLayout(rootGrid);
		GridBagConstraints rootCons = new GridBagConstraints();

		// One constraints object is reused; gridy 1 to 3 stacks the panels, and BOTH stretches
		// them to a common width.
		rootCons.fill = GridBagConstraints.BOTH;
		rootCons.ipady = 10;
		rootCons.ipadx = 0;

		jrunPanel = getJRunPanel();
		rootCons.gridy = 1;
		rootCons.anchor = GridBagConstraints.EAST;
		rootGrid.setConstraints(jrunPanel, rootCons);
		contentPane.add(jrunPanel);

		webServerPanel = getWebServerPanel();
		rootCons.gridy = 2;
		rootGrid.setConstraints(webServerPanel, rootCons);
		contentPane.add(webServerPanel);

		buttonsPanel = getButtonsPanel();
		rootCons.gridy = 3;
		rootGrid.setConstraints(buttonsPanel, rootCons);
		contentPane.add(buttonsPanel);
		pack();
		// Runs after the panels exist, because the focus chain depends on whether
		// getWebServerPanel created webSiteCombo.
		setTabOrder();

		// Listeners are attached last, so the combo selections made while building fire no
		// handlers and no warning dialogs.
		addUIListeners();
	}

	private JPanel getJRunPanel()
	{
	/***************************************************************************
	private JPanel getJRunPanel()
	***************************************************************************/
		JPanel jrunPanel = new JPanel();
		CIGuiUtil.SetTitledBorder(jrunPanel, JRUN_PANEL_TITLE);
		jrunServerHostLbl.setToolTipText(HOST_PROMPT);

		jrunPanel.setLayout( new GridBagLayout() );

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.NONE;

		// Two rows share one grid: labels sit in column 1 anchored east and inputs in column 2
		// anchored west, so the inputs line up.
		gbc.gridx = 1;
		gbc.gridy = 1;
		gbc.anchor = GridBagConstraints.EAST;
		gbc.insets = new Insets(10, 10, 10, 10);
		jrunPanel.add(jrunServerHostLbl, gbc);

		gbc.gridx = 2;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(10, 0, 10, 10);
		jrunPanel.add(jrunServerHostFld, gbc);


		gbc.gridx = 1;
		gbc.gridy = 2;
		gbc.insets = new Insets(0, 10, 10, 10);
		jrunPanel.add(jrunServerNameLbl, gbc);

		gbc.gridx = 2;
		gbc.insets = new Insets(0, 0, 10, 10);
		jrunPanel.add(jrunServerNameCombo, gbc);

		return jrunPanel;
	}

	private JPanel getWebServerPanel()
	{
	/***************************************************************************
	private JPanel getWebServerPanel()
	***************************************************************************/
		JPanel webServerPanel = new JPanel(true);

		webServerBorder = CIGuiUtil.SetTitledBorder(webServerPanel, WEBSERVER_PANEL_TITLE);
		webServerBorder.setTitleColor(CIGuiUtil.getJRunLightColor());


		webServerPanel.setLayout( new GridBagLayout() );
		GridBagConstraints gbc = new GridBagConstraints();

		// Items are display strings from wsInfo; setWebServer maps the chosen one back to a web
		// server code.
		webServerCombo = new JComboBox(wsInfo.getSupportedWebServers());
		// Edit mode opens on the passed configuration's own web server.
		if (!isAdd)
			webServerCombo.setSelectedItem(wsInfo.getWebServerDisplay());
		else if (webServerCombo.getItemCount() > 0)
			webServerCombo.setSelectedIndex(0);
		// Called directly because the combo listener is not attached yet. A failure is ignored so
		// the panel still builds.
		try
		{
			setWebServer();
		} catch (Exception e) {}

		// The web site row exists only when "IIS" is a supported choice.
		if (wsInfo.isSupportedWebServer("IIS"))
		{
			webSiteCombo = new JComboBox();
			try
			{
				// Adds each configurable site's name. Any lookup failure leaves the list empty,
				// and the placeholder below is used instead.
				IISWebSites webSites = new IISWebSites(true);
				ListIterator iter = webSites.getConfigurable().listIterator();
				while(iter.hasNext())
				{
					WebSite site = (WebSite)iter.next();
					webSiteCombo.addItem(site.getSiteName());
				}
			} catch (Exception e) {}

			if (webSiteCombo.getItemCount() > 0)
				webSiteCombo.setSelectedIndex(0);
			else
			{
				// The placeholder keeps the item count above zero but is disabled, which
				// setOkButtonEnabled treats as no usable site.
				webSiteCombo.addItem(RB.getString(AddConfigDialog.class, "Add.NoWebSitesGuiTag"));
				webSiteCombo.setEnabled(false);
			}
		}

		// *****
		// Web Server Combo Box
		// *****
		gbc.gridx = 1;
		gbc.gridy = 1;
		gbc.anchor = GridBagConstraints.EAST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(10, 10, 10, 10);
		webServerPanel.add(webServerLbl, gbc);
		gbc.gridx = 2;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(10, 0, 10, 0);
		webServerPanel.add(webServerCombo, gbc);

		// *****
		// Web Server Directory Field and Browse Button
		// *****
		gbc.gridx = 1;
		gbc.gridy = 2;
		gbc.anchor = GridBagConstraints.EAST;
		gbc.insets = new Insets(0, 10, 10, 10);
		webServerPanel.add(webServerDirLbl, gbc);
		gbc.gridx = 2;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(0, 0, 10, 0);
		webServerPanel.add(webServerDirFld, gbc);
		chooseDirButton.setMargin(new Insets(0, 0, 0, 0));
		gbc.gridx = 3;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.insets = new Insets(0, 5, 10, 10);
		webServerPanel.add(chooseDirButton, gbc);

		// *****
		// Web Server Web Site
		// *****
		
		if (webSiteCombo != null)
		{
			// gridy++ makes the rows relative. With the site row present, the site is row 3, the
			// ColdFusion box row 4, the 64-bit box row 5 and Advanced row 6; each optional row
			// that is skipped moves the later rows up one.
			gbc.gridx = 1;
			gbc.gridy++;
			gbc.anchor = GridBagConstraints.EAST;
			gbc.insets = new Insets(0, 10, 10, 10);
			webServerPanel.add(webSiteLbl, gbc);
			gbc.gridx = 2;
			gbc.anchor = GridBagConstraints.WEST;
			gbc.insets = new Insets(0, 0, 10, 0);
			webServerPanel.add(webSiteCombo, gbc);
		}

		// *****
		// ColdFusion System?
		// *****
		cfmxCheckBox.setSelected(wsInfo.isColdFusion());
		cfmxCheckBox.setBackground(CIGuiUtil.getJRunColor());
		gbc.gridx = 1;
		gbc.gridy++;
		// gridwidth 2 stays in effect for every remaining row.
		gbc.gridwidth = 2;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.insets = new Insets(0, 10, 10, 10);
		webServerPanel.add(cfmxCheckBox, gbc);
		
		// *****
		// 64-bit Platform?
		// *****
		boolean is64bit = (-1 != wsInfo.getPlatform().indexOf("64")) ? true : false ;
		boolean isNotMacOSX = !wsInfo.getOSName().equalsIgnoreCase("Mac OS X") ? true : false ;
					
		if(is64bit & isNotMacOSX) {
			gbc.gridx = 1;
			gbc.gridy++;
			gbc.gridwidth = 2;
			gbc.anchor = GridBagConstraints.CENTER;
			gbc.insets = new Insets(0, 10, 10, 10);
			webServerPanel.add(w64CheckBox, gbc);
		}

		// *****
		// Advanced Button
		// *****
		gbc.gridx = 2;
		gbc.gridy++;
		gbc.gridwidth = 2;
		gbc.anchor = GridBagConstraints.EAST;
		gbc.insets = new Insets(0, 10, 10, 10);
		webServerPanel.add(advanceButton, gbc);

		return webServerPanel;
	}

	private JPanel getButtonsPanel()
	{
	/***************************************************************************
	private JPanel getButtonsPanel()
	***************************************************************************/
		JPanel buttonsPanel = new JPanel();
		buttonsPanel.add(okButton);
		buttonsPanel.add(cancelButton);
		return buttonsPanel;
	}

	private void setTabOrder()
	{
	/***************************************************************************
	private void setTabOrder()
	***************************************************************************/
		jrunServerHostFld.setNextFocusableComponent(jrunServerNameCombo);
		jrunServerNameCombo.setNextFocusableComponent(webServerCombo);
		webServerCombo.setNextFocusableComponent(webServerDirFld);
		webServerDirFld.setNextFocusableComponent(chooseDirButton);
		if (webSiteCombo != null)
		{
			chooseDirButton.setNextFocusableComponent(webSiteCombo);
			webSiteCombo.setNextFocusableComponent(advanceButton);
		}
		else
		{
			chooseDirButton.setNextFocusableComponent(advanceButton);
		}
		advanceButton.setNextFocusableComponent(okButton);
		okButton.setNextFocusableComponent(cancelButton);
		cancelButton.setNextFocusableComponent(jrunServerHostFld);
	}

	private void setWebServer() throws ConnectorInstallerException
	{
	/***************************************************************************
	private void setWebServer() throws ConnectorInstallerException
	***************************************************************************/
		String wsCode = wsInfo.getSelectedWebServer(webServerCombo.getSelectedItem());
		wsInfo.setWebServer(wsCode);
		webServerLbl.setToolTipText(WEB_SERVER_PROMPT);
		boolean isIIS = false;
		if (wsCode.equals("IIS"))
		{
			webSiteLbl.setToolTipText(IIS_PROMPT);
			isIIS = true;
		}
		else if (wsCode.equals("Apache"))
		{
			webServerDirLbl.setToolTipText(APACHE_PROMPT);
			webServerDirFld.setToolTipText(APACHE_PROMPT);
			chooseDirButton.setToolTipText(APACHE_PROMPT);
		}
		else if (wsCode.equals("iPlanet") || wsCode.equals("NES"))
		{
			webServerDirLbl.setToolTipText(IPLANET_PROMPT);
			webServerDirFld.setToolTipText(IPLANET_PROMPT);
			chooseDirButton.setToolTipText(IPLANET_PROMPT);
		}
		// Exactly one input names the target: the directory controls for non-IIS servers, the web
		// site combo for "IIS".
		webServerDirLbl.setEnabled(!isIIS);
		CIGuiUtil.setTextEnable(webServerDirFld, !isIIS);
		chooseDirButton.setEnabled(!isIIS);
		if (webSiteCombo != null)
		{
			webSiteLbl.setEnabled(isIIS);
			// the placeholder of an empty site list stays disabled
			webSiteCombo.setEnabled(isIIS && !RB.getString(AddConfigDialog.class,
				"Add.NoWebSitesGuiTag").equals(webSiteCombo.getItemAt(0)));
		}
	}

	private void addUIListeners()
	{
	/***************************************************************************
	private void addUIListeners()
	***************************************************************************/
		okButton.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					// Each press starts a new AddConfigThread, so the lookups and the install run
					// off the event thread.
					new AddConfigThread().start();
				}
			}
		);
		cancelButton.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					// Closes without calling the frame. Changes the check boxes or AdvDialog made
					// are already in wsInfo.
					dispose();
				}
			}
		);
		advanceButton.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					// AdvDialog gets the same wsInfo and chooser, so its settings go into the
					// configuration this dialog submits.
					AdvDialog dlg = new AdvDialog(AddConfigDialog.this, wsInfo, chooser);
					dlg.setLocationRelativeTo(AddConfigDialog.this);
					dlg.setVisible(true);
				}
			}
		);
		chooseDirButton.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
					chooser.setDialogTitle(DIR_DIALOG_TITLE);
					chooser.setForeground(CIGuiUtil.getJRunColor());
					int returnVal = chooser.showDialog(AddConfigDialog.this, DIR_DIALOG_BUTTON);
					if (returnVal == JFileChooser.APPROVE_OPTION)
					{
						File file = chooser.getSelectedFile();
						// Only an existing directory is accepted; any other pick leaves the field
						// unchanged.
						if (file.isDirectory())
						{
							webServerDirFld.setText(file.getAbsolutePath());
							setOkButtonEnabled();
						}
					}
				}
			}
		);
		cfmxCheckBox.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					// Written to wsInfo immediately, so the value at OK time is the box's last
					// state.
					wsInfo.setColdFusion(cfmxCheckBox.isSelected());
				}
			});
		w64CheckBox.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					// The 64-bit box sets the setWS32 flag; AddConfigThread can also set that flag
					// to true after its app-pool check.
					wsInfo.setWS32( w64CheckBox.isSelected() );
				}
			});
		webServerDirFld.addFocusListener(
			new FocusListener()
			{
				public void focusGained(FocusEvent evt)
				{	}

				public void focusLost(FocusEvent evt)
				{
					// Temporary focus losses, such as switching to another window, are ignored;
					// only a permanent move re-checks OK.
					if (evt.isTemporary()) return;
					setOkButtonEnabled();
				}
			}
		);
		webServerDirFld.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					setOkButtonEnabled();
				}
			}
		);
		webServerCombo.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent evt)
				{
					try
					{
						// The enabled inputs are updated first, so the OK check sees the new web
						// server's directory or site state.
						setWebServer();
						setOkButtonEnabled();
					}
					catch (Exception e)
					{
						CIGuiUtil.showWarningMessage(AddConfigDialog.this, e);
					}
				}
			}
		);
		jrunServerHostFld.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent evt)
				{
					try
					{
						// Enter re-queries the server list; an unchanged host returns early in
						// getJRunServerProperties without a lookup.
						getJRunServerProperties(false);
						setOkButtonEnabled();
					}
					catch (Exception e)
					{
						CIGuiUtil.showWarningMessage(AddConfigDialog.this, e);
					}
				}
			}
		);
		jrunServerHostFld.addFocusListener(
			new FocusListener()
			{
				public void focusGained(FocusEvent evt)
				{	}

				public void focusLost(FocusEvent evt)
				{
					// Temporary focus losses do not start a host lookup; a permanent move does.
					if (evt.isTemporary()) return;
					try
					{
						getJRunServerProperties(false);
						setOkButtonEnabled();
					}
					catch (Exception e)
					{
						CIGuiUtil.showWarningMessage(AddConfigDialog.this, e);
					}
				}
			}
		);
	}

	/**
	 * The && operators bind tighter than ||, so the target clause reads as (directory enabled and
	 * non-empty) or (site combo present and enabled). Example: host "localhost", server combo
	 * enabled and "Apache" with "/opt/httpd" gives true; switching to "IIS" disables the directory
	 * field, so the result then depends on the site combo.
	 */
	private boolean setOkButtonEnabled()
	{
	/***************************************************************************
	private boolean setOkButtonEnabled()
	***************************************************************************/
		boolean enabled = false;
		if  (jrunServerHostFld.getText().length() > 0  &&  jrunServerNameCombo.isEnabled()
		&&  webServerCombo.getItemCount() > 0
		&&  (webServerDirFld.isEnabled() && webServerDirFld.getText().length() > 0
		||   webSiteCombo != null && webSiteCombo.isEnabled())  )
		{
			enabled = true;
		}
		okButton.setEnabled(enabled);
		return enabled;
	}

	private void getJRunServerProperties(boolean noHostException)
	throws ConnectorInstallerException, Exception
	{
	/***************************************************************************
	private void getJRunServerProperties(boolean noHostException)
	throws ConnectorInstallerException, Exception
	***************************************************************************/
		if (hostInfo != null
		&&  jrunServerHostFld.getText() != null
		&&  hostInfo.hostsEqual(jrunServerHostFld.getText()))
		{
			// Same host as the last successful lookup: the current server list and selection are
			// kept.
			return;
		}


		// An empty field is restored to the previous host, if there is one.
		if (jrunServerHostFld.getText().length() == 0)
		{
			if (hostInfo != null) // Host was previously set to something.
				jrunServerHostFld.setText(hostInfo.getHost());

			// Only AddConfigThread passes true, where an empty host must stop the submission.
			if (noHostException) {
				throw new ConnectorInstallerException(RB.getString(this, "CIGui.NoHost"));
			} else return;
		}

		ArrayList       serverList        = null;
		CIJndi          newHostInfo       = null;
		try
		{
			// The frame shows busy during the lookup; finally clears it even when the lookup
			// throws.
			frame.setBusy(true);
			newHostInfo = new CIJndi(jrunServerHostFld.getText());
			serverList = newHostInfo.getServers();
		}
		catch (Exception e)
		{
			// Setting back the text field.
			if (hostInfo == null) {
				// With no earlier host, clearing the field and disabling the server combo keeps OK
				// disabled.
				jrunServerHostFld.setText("");
				jrunServerNameCombo.setEnabled(false);
			} else {
				// Otherwise the old host text comes back, matching the server list still in the
				// combo.
				jrunServerHostFld.setText(hostInfo.getHost());
			}
			throw e;
		}
		finally
		{
			frame.setBusy(false);
		}
		// hostInfo is replaced only after getServers succeeds, so a failed lookup never discards a
		// working host.
		hostInfo = newHostInfo;
		jrunServerNameCombo.removeAllItems();
		// Example: servers ["admin", "default", "samples"] fill the combo and select index 1. With
		// no "default", the combo keeps the selection JComboBox gives its first added item.
		for (int i=0; i < serverList.size(); i++)
		{
			jrunServerNameCombo.addItem(serverList.get(i));
			if (serverList.get(i).equals("default"))
			   jrunServerNameCombo.setSelectedIndex(i);
		}
		jrunServerNameCombo.setEnabled(true);
	}

	private boolean setJRunServerProperties()
	throws AuthenticationException, Exception
	{
	/***************************************************************************
	private boolean setJRunServerProperties()
	throws AuthenticationException, Exception
	***************************************************************************/
		if (jrunServerHostFld.getText().length() == 0)
			throw new ConnectorInstallerException(RB.getString(this, "CIGui.NoHost"));
		// A negative index means the combo is empty, for example after no lookup has succeeded.
		if (jrunServerNameCombo.getSelectedIndex() < 0)
			throw new ConnectorInstallerException(RB.getString(this, "CIGui.NoServer"));

		// Retries the same server until it is accepted. Each authentication failure prompts for
		// credentials; cancelling the prompt returns false, which makes AddConfigThread stop
		// without a message.
		while(true)
		{
			String server = (String) jrunServerNameCombo.getSelectedItem();
			try
			{
				hostInfo.setSelectedServerFromList(server);
				return true;
			}
			catch (AuthenticationException ae)
			{
				if (promptForCredentials() == false) return false;
			}
			catch (NoPermissionException nope)
			{
				String user = hostInfo.getPrincipal();
				// Reset the credentials before reporting the missing permission.
				hostInfo.setCredentials();
				throw new ConnectorInstallerException(RB.getString(this, "Add.NoJNDIPermission", user, server));
			}
		}
	}

	private boolean promptForCredentials()
	{
	/***************************************************************************
	private boolean promptForCredentials()
	***************************************************************************/
		// AddConfigThread calls this, so the dialog is made and shown on the event thread.
		AuthDialog[] shown = new AuthDialog[1];
		// The one-element array carries the dialog out of the lambda, because a captured local
		// must be effectively final.
		CIGuiUtil.onEventThread(() -> {
		AuthDialog dlg = new AuthDialog(this, hostInfo.credentialsForServer, hostInfo.getPrincipal(), hostInfo.getCredentials());
		dlg.setLocationRelativeTo(this);
		dlg.setVisible(true);
		shown[0] = dlg;
		});
		// Read after onEventThread returns; a cancelled dialog leaves the credentials in hostInfo
		// as they were.
		AuthDialog dlg = shown[0];
		if (dlg.isCancelled()) return false;
		// The new credentials take effect for the next setSelectedServerFromList attempt in the
		// loop.
		hostInfo.setCredentials(dlg.getUserName(), dlg.getPassword());
		return true;
	}

  /**
   * Scans the process output line by line. The first line that mentions Enable32BitAppOnWin64 and
   * contains "true" or "false" in any case decides the result. "true" is tested first, so a line
   * holding both words gives true. Example: "Enable32BitAppOnWin64 : True" gives true. No matching
   * line, or a read error, gives false.
   */
  private boolean readEnable32BitAppOnWin64( InputStream is ){


		 boolean result = false ;
		 InputStreamReader isr = null ;
		 BufferedReader br = null ;
		 try {
			 isr = new InputStreamReader( is );
			 br = new BufferedReader( isr );
			 String line;
			 while( (line = br.readLine()) != null ){

				 if(  line.indexOf("Enable32BitAppOnWin64") != -1 && line.toLowerCase().indexOf("true") != -1 )
				 {
					 result = true ;
					 break ;
				 }
				 else if(  line.indexOf("Enable32BitAppOnWin64") != -1 && line.toLowerCase().indexOf("false") != -1  )
				 {
					 result = false ;
					 break ;
				 }


			 }

		 }catch (IOException e) {
		        e.printStackTrace();
		    }
		 finally {
			 // Closing the BufferedReader also closes the InputStreamReader and the stream it
			 // wraps.
			 try { if (br != null) br.close(); } catch (IOException e) {}
		 }

     return result ;
}



/******************************************************************************
	private class AddConfigThread extends Thread
*******************************************************************************/
	private class AddConfigThread extends Thread
	{
	/*******************************************************************
	private class AddConfigThread extends Thread
	*******************************************************************/
		public void run()
		{
			// The steps run in order: require a host, select the server with credentials, validate
			// the directory, set the target, then install. Any exception ends in the catch below
			// and leaves the dialog open.
			try
			{
				// With true, an empty host becomes an error; an unchanged non-empty host is a
				// no-op.
				getJRunServerProperties(true);
				if (setJRunServerProperties() == false)
					return;

				// Only a non-IIS target has this field enabled. A path that is not an existing
				// directory puts focus back in the field and disables OK until the next edit
				// re-checks it.
				if (webServerDirFld.isEnabled()
				&&  !(new File(webServerDirFld.getText())).isDirectory())
				{
					webServerDirFld.requestFocus();
					okButton.setEnabled(false);
					throw new ConnectorInstallerException(
							RB.getString(AddConfigDialog.this,
							"CIGui.DirNotFound",
							webServerDirFld.getText()));
				}
				if (wsInfo.getWebServer().equals("IIS"))
				    {
					// For "IIS", the directory slot holds the selected site name instead of a
					// path.
					wsInfo.setWebServerDirectory((String) webSiteCombo.getSelectedItem());

					// Check if IIS Application Pool is set to run as 32-bit W64 App
					if(wsInfo.getPlatform().equals("intel-win64"))
					  {
						        // Reads the web root path from the registry and derives the
						        // AdminScripts folder from its parent. Example: C:\inetpub\wwwroot
						        // gives C:\inetpub\AdminScripts.
						        String pathWWWRoot = "PathWWWRoot";
						        String InetStp = "SOFTWARE\\Microsoft\\InetStp";
						        boolean status = false ;

						        if( null == IISWebRoot) {
						        Win32Handler handler = new Win32Handler();
						        IISWebRoot = handler.getRegString(InetStp, pathWWWRoot);
						        }

					            File dir = new File( IISWebRoot );
					            String inetpub= dir.getParent();
					            String adminScript = inetpub.concat("\\AdminScripts");
					            String[] command ;
					            Process proc ;

					            if( null != adminScript ){

					            	try {
					            		  // Queries the application-pool setting with the admin
					            		  // script. The output is read before waitFor so the
					            		  // process cannot stall on a full output pipe. Any
					            		  // failure leaves status false, and no prompt follows.
					            		  command = new String[] { "cscript", adminScript + "\\adsutil.vbs", "GET", "W3SVC/AppPools/Enable32BitAppOnWin64" };
							              proc = Runtime.getRuntime().exec( command );
							              InputStream is = proc.getInputStream();
							              status = readEnable32BitAppOnWin64( is );
							              proc.waitFor();

							              }catch (Exception e) {

							            	    e.printStackTrace();
							            	  }

							           // When 32-bit mode is on, confirming marks wsInfo as
							           // 32-bit. Declining brings the frame forward and ends this
							           // attempt without installing, and the dialog stays open.
							           if(status)
							             {
				            	            String msg = RB.getString(AddConfigDialog.this, "CIGui.IISRunnningAs32");
								            boolean ret = CIGuiUtil.showConfirmationMessage(AddConfigDialog.this, msg);
								            if(ret)
								            	wsInfo.setWS32( true );
								            else
								            {
								            	frame.show();
								            	return;
								            }

							            }

					           }

					   }

				    }
				else
					wsInfo.setWebServerDirectory(webServerDirFld.getText());

				if (wsInfo.isColdFusion())
				{
					// For ColdFusion on "IIS", the filter prefix and the filter flag are both on
					// exactly when isIIS6() is false.
					if (wsInfo.getWebServer().equals("IIS"))
					{
						boolean bEnable = !IISWebSites.isIIS6();
						wsInfo.setFilterPrefix(bEnable);
						wsInfo.setUseIISFilter(bEnable);
                  	}
              	}
				// Built from the completed wsInfo and the host whose server was just selected.
				WebServerInstaller installer = WebServerInstaller.createObject(wsInfo, hostInfo);
				WebServerState state = installer.getStateWS();
				// The prompt depends on the state: stopped, unknown or started. A disabled server
				// gets no prompt and is never restarted.
				String msg = "";
				if (state.isStopped())
					msg = RB.getString(AddConfigDialog.this, "Add.WebServerStopped");
				else if (state.isUnknown())
					msg = RB.getString(AddConfigDialog.this, "Add.WebServerUnknown");
				else if (!state.isDisabled())
					msg = RB.getString(AddConfigDialog.this, "Add.WebServerStarted");

				boolean bRestart;
				// bRestart holds the user's answer to the restart confirmation.
				if (state.isDisabled())
					bRestart = false;
				else
					bRestart = CIGuiUtil.showConfirmationMessage(AddConfigDialog.this,msg);

				frame.setBusy(true);
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				Exception caughtException = null;
				// Only add mode installs and adds the configuration; edit mode goes straight to
				// closing.
				if (isAdd)
				{
					try
					{
						installer.installConnector(bRestart);
					}
					catch (WebServerException e)
					{
						// An install failure is stored rather than thrown, so the configuration is
						// still added to the frame and the warning appears after the dialog
						// closes.
						caughtException = e;
					}
					frame.addConfig(wsInfo, hostInfo.getHostName(), hostInfo.getName(), true);
				}
				dispose();
				frame.setBusy(false);
				// At most one notice is shown: the install failure, otherwise the disabled-server
				// message.
				if (caughtException != null)
				{
					CIGuiUtil.showWarningMessage(AddConfigDialog.this, caughtException);
				}
				else if (state.isDisabled())
				{
					CIGuiUtil.showMessage(AddConfigDialog.this, RB.getString(AddConfigDialog.this, "Add.WebServerDisabled"));
				}
			}
			catch (Exception e)
			{
				// On failure the cursor and the frame's busy state are reset, and the dialog stays
				// open so the input can be corrected.
				setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				frame.setBusy(false);
				CIGuiUtil.showWarningMessage(AddConfigDialog.this, e);
			}
		}
	}
}
