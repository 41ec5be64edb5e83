package solberel.connectorinstaller.gui;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import solberel.connectorinstaller.ConnectorInstallerException;
import solberel.connectorinstaller.IISWebSites;
import solberel.connectorinstaller.WebServerInfo;
import solberel.util.RB;

/**
 * This class displays several advanced options so that user can configure them.  
 *
 * <P>
 * These options are: 
 * <UL>
 * <li>Display and configure the mappings.
 * <li>Set verbose logging.
 * <li>Set allocate API memory at startup.
 * <li>Set build of web server plug-in with apxs.
 * <li>Set the Apache bin file path and/or Apache script file path.
 * </UL>
 *
 *
 */
public class AdvDialog extends JDialog { 
    private static final String DIALOG_TITLE = RB.getString(AdvDialog.class, "Adv.DialogTitle");
    private static final String ADVANCED_PANEL_TITLE = RB.getString(AdvDialog.class, "Adv.AdvancedPanelTitle");
    private static final String IIS_PANEL_TITLE = RB.getString(AdvDialog.class, "Adv.IISPanelTitle");
    private static final String APACHE_PANEL_TITLE =RB.getString(AdvDialog.class, "Adv.ApachePanelTitle");

	private static final String APACHE_BIN_FILE_LABEL = RB.getString(AdvDialog.class, "Adv.ApacheBinFileLabel");
    private static final String APACHE_BIN_FILE_PROMPT = RB.getString(AdvDialog.class, "Adv.ApacheBinFilePrompt");
    private static final String APACHE_SCRIPT_FILE_LABEL = RB.getString(AdvDialog.class, "Adv.ApacheScriptFileLabel");
    private static final String APACHE_SCRIPT_FILE_PROMPT = RB.getString(AdvDialog.class, "Adv.ApacheScriptFilePrompt");
    private static final String FILE_DIALOG_TITLE = RB.getString(AddConfigDialog.class, "Adv.FileDialogTitle");
    private static final String FILE_DIALOG_BUTTON = RB.getString(AddConfigDialog.class, "Adv.FileDialogButton");
    
    private static final String FILTER_LABEL = RB.getString(AdvDialog.class, "Adv.FilterLabel");
    private static final String MAPPINGS_LABEL = RB.getString(AdvDialog.class, "Adv.MappingsLabel");
    private static final String ENABLEBUFFER_LABEL = RB.getString(AdvDialog.class, "Adv.enableBufferLabel");
    private static final String VERBOSE_LABEL = RB.getString(AdvDialog.class, "Adv.VerboseLabel");
    private static final String APIALLOC_LABEL = RB.getString(AdvDialog.class, "Adv.ApiallocLabel");
    private static final String APXS_LABEL = RB.getString(AdvDialog.class, "Adv.ApxsLabel");
    private static final String ADD_BUTTON = RB.getString(AdvDialog.class, "Adv.AddButton");
    private static final String DELETE_BUTTON = RB.getString(AdvDialog.class, "Adv.DeleteButton");
    private static final String OK_BUTTON = RB.getString(AdvDialog.class, "Adv.OkButton");
    private static final String CANCEL_BUTTON = RB.getString(AdvDialog.class, "Adv.CancelButton");
    private static final String APACHE_CHOOSE_FILE_BUTTON = RB.getString(AddConfigDialog.class, "Add.ChooseDirButton");

	private JRadioButton filterButton;
    private JRadioButton mappingsButton;

	private JTextField apacheBinPathFld;
	private JButton apacheBinChooseFileButton;
	private JTextField apacheScriptPathFld;
	private JButton apacheScriptChooseFileButton;

    private Vector extensionsVector = new Vector();
    private JList extensionsList = new JList(extensionsVector);
    private JScrollPane extensionsListScroll = new JScrollPane(extensionsList);
    private JTextField extensionsFld = new JTextField(12);
    private JCheckBox verboseCheckBox = new JCheckBox(VERBOSE_LABEL);
    private JCheckBox apiallocCheckBox = new JCheckBox(APIALLOC_LABEL);
    private JCheckBox apxsCheckBox = new JCheckBox(APXS_LABEL);
    private JCheckBox enableBufferCheckBox = new JCheckBox(ENABLEBUFFER_LABEL); 
    

	private JButton okButton = new JButton(OK_BUTTON);
    private JButton cancelButton = new JButton(CANCEL_BUTTON);
    private JButton addExtensionButton = new JButton(ADD_BUTTON);
    private JButton deleteExtensionButton = new JButton(DELETE_BUTTON);

    JPanel iisMappingsPanel;

    private WebServerInfo wsInfo;
	private JFileChooser chooser;

    /**
     * AdvDialog constructor.
     *
     * @param owner  The Dialog that owns this dialog.
     * @param wsInfo  The webserver information that user chose.
     * @param chooser  The file and directory chooser.
     */
    public
    AdvDialog(Dialog owner, WebServerInfo wsInfo, JFileChooser chooser) {
        // The dialog is modal, so the owner stays blocked until close() disposes it.
        super(owner, true);
        this.setTitle(DIALOG_TITLE);
        // Closing the window only disposes it, so nothing is written back to wsInfo; only the OK
        // button stores values.
        this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        this.wsInfo = wsInfo;
  		this.chooser = chooser;
        
        Container contentPane = this.getContentPane();
        GridBagLayout rootGrid = new GridBagLayout();
        contentPane.setLayout(rootGrid);
        GridBagConstraints rootCons = new GridBagConstraints();
        rootCons.fill = GridBagConstraints.BOTH;
        rootCons.ipady =10;
        rootCons.ipadx =0;

        rootCons.gridy=0;
    
        JPanel advPanel = this.getAdvancedPropertiesPanel();
        rootCons.anchor = GridBagConstraints.EAST;
        rootGrid.setConstraints(advPanel, rootCons);
        contentPane.add(advPanel);
        // The IIS panel is shown only for IIS without ColdFusion, and the Apache panel only for
        // Apache, so for other servers only the advanced and button panels appear.
        if (wsInfo.getWebServer().equals("IIS")) {
    		if (!wsInfo.isColdFusion()){
            	JPanel iisPanel = this.getIISPropertiesPanel();
        		// This must follow getIISPropertiesPanel(), because that call assigns
        		// iisMappingsPanel; called earlier, it would get a null panel.
        		this.enableMappingsPanel(!wsInfo.getUseIISFilter());
        		rootCons.gridy++;
                rootCons.anchor = GridBagConstraints.EAST;
        		rootGrid.setConstraints(iisPanel, rootCons);
        		contentPane.add(iisPanel);
    		}
        }
        else if (wsInfo.getWebServer().equals("Apache")) {
            JPanel apachePanel = this.getApachePropertiesPanel();
        	rootCons.gridy++;
            rootCons.anchor = GridBagConstraints.EAST;
        	rootGrid.setConstraints(apachePanel, rootCons);
        	contentPane.add(apachePanel);
        }

        rootCons.fill = GridBagConstraints.BOTH;
        rootCons.ipady =10;
        rootCons.ipadx =0;
        JPanel buttonPanel = this.getButtonPanel();
        rootCons.gridy++;
        rootCons.anchor = GridBagConstraints.EAST;
        rootGrid.setConstraints(buttonPanel, rootCons);
        contentPane.add(buttonPanel);

        // Listeners are added after all panels are built, because the Apache fields and buttons
        // exist only once their panel is created and get listeners only when they are non-null.
        this.addUIListeners();
		
		// Enter presses OK unless the focused text field has its own action listener; the
		// extension and Apache path fields do, so Enter there adds an extension or moves focus
		// instead.
		this.getRootPane().setDefaultButton(okButton);
		this.pack();
    }

	/**
     * Create a Panel that contains the basic advanced properties (for both IIS and Apache)
     * and appropriate UI fields and/or selection elements.
     * 
     * @return  The panel that contains the basic advanced properties.
     */
    private JPanel
    getAdvancedPropertiesPanel() {
        JPanel advPanel = new JPanel();
        CIGuiUtil.SetTitledBorder(advPanel, ADVANCED_PANEL_TITLE);
        advPanel.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        verboseCheckBox.setSelected(wsInfo.getVerboseLogging());
        verboseCheckBox.setBackground(CIGuiUtil.getJRunColor());
        gbc.gridx = 1;
        gbc.gridy = 1;
        gbc.gridwidth = 3;
		gbc.weightx=100;
		gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill=GridBagConstraints.NONE;
		gbc.insets = new Insets(0, 20, 0, 10);
        advPanel.add(verboseCheckBox, gbc);
        
		apiallocCheckBox.setSelected(wsInfo.getApialloc());
        apiallocCheckBox.setBackground(CIGuiUtil.getJRunColor());
        gbc.gridy = gbc.gridy+1;
        advPanel.add(apiallocCheckBox, gbc);
		
		// The apxs option is shown only for Apache on systems whose file separator is '/'.
		if (wsInfo.getWebServer().equals("Apache") && File.separatorChar == '/') {
			apxsCheckBox.setSelected(wsInfo.getApacheApxs());
			apxsCheckBox.setBackground(CIGuiUtil.getJRunColor());
            gbc.gridy = gbc.gridy+1;
			advPanel.add(apxsCheckBox, gbc);
        }

		if(wsInfo.getWebServer().equals("IIS")) {
            // The buffer option is shown only for IIS major version 6 or later with ColdFusion.
            if (IISWebSites.getIISMajorVer() >= 6) {
                if (wsInfo.isColdFusion()) {
                    enableBufferCheckBox.setSelected(wsInfo.isBufferEnabled());
                    enableBufferCheckBox.setBackground(CIGuiUtil.getJRunColor());
					gbc.gridy = gbc.gridy + 1;
                    advPanel.add(enableBufferCheckBox, gbc);
                }
            }
		}
        
        return advPanel;
    }

    /**
     * Create a Panel that contains the basic properties for IIS server and
     * appropriate UI fields and/or selection elements.
     *
     * @return  The panel that contains the basic properties for IIS server.
     */
    private JPanel
    getIISPropertiesPanel() {
        JPanel iisPanel = new JPanel();
        CIGuiUtil.SetTitledBorder(iisPanel, IIS_PANEL_TITLE);
        iisPanel.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();

        // show the radio buttons indicating Filter/Mappings
        JPanel radioPanel = this.getIISRadioButtons();
        gbc.gridx = 1;
        gbc.gridy = 1;
        gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill=GridBagConstraints.NONE;
		gbc.insets = new Insets(0, 20, 5, 0);
        iisPanel.add(radioPanel, gbc);
		
        // show the extensions and file types
        iisMappingsPanel = this.getIISMappingsPanel();
        gbc.gridy = 2;
		gbc.insets = new Insets(0, 0, 0, 0);
        iisPanel.add(iisMappingsPanel, gbc);
        
        return iisPanel;
    }

    private JPanel
	getIISRadioButtons() {
		JPanel radioPanel = new JPanel();
        // The Filter button exists only below IIS 6; otherwise filterButton stays null, so every
        // use below is guarded by filterOption.
        boolean filterOption = (IISWebSites.getIISMajorVer() < 6);
		// display Filter option only for IIS versions before 6
		if (filterOption) {
			filterButton = new JRadioButton(FILTER_LABEL);
			// The action command is what RadioListener parses: "true" means use the filter,
			// "false" means use mappings.
			filterButton.setActionCommand("true");
			filterButton.setSelected(wsInfo.getUseIISFilter());
			filterButton.setBackground(CIGuiUtil.getJRunColor());
		}

		mappingsButton = new JRadioButton(MAPPINGS_LABEL);
		mappingsButton.setActionCommand("false");
		mappingsButton.setSelected(!wsInfo.getUseIISFilter());
		mappingsButton.setBackground(CIGuiUtil.getJRunColor());
		
		ButtonGroup group = new ButtonGroup();
		if (filterOption) {
			group.add(filterButton);
		}
		group.add(mappingsButton);

		RadioListener myListener = new RadioListener();
		if (filterOption) {
			filterButton.addActionListener(myListener);
		}
		mappingsButton.addActionListener(myListener);

        radioPanel.setLayout(new GridLayout(0,1));
		if (filterOption) {
			radioPanel.add(filterButton);
		}
		radioPanel.add(mappingsButton);

		return radioPanel;
	}

    /**
     * Listens to the Filter/Mappings radio buttons.
     * Enables the mappings panel when the mappings button is selected and
     * disables it when the filter button is selected.
     */
	class RadioListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
            // The command is "true" or "false" as set on the buttons, so choosing the filter
            // disables the mappings panel.
            boolean useFilter = (new Boolean(e.getActionCommand())).booleanValue();
            AdvDialog.this.enableMappingsPanel(!useFilter);
		}
	}

    /**
     * Create a Panel that will let the user view and edit the extensions.
     *
     * @return  The panel that contains the extensions.
     */
    private JPanel
    getIISMappingsPanel() {
        JPanel iisMappingsPanel = new JPanel();
        iisMappingsPanel.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx=1;
        gbc.gridwidth=1;
		gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill=GridBagConstraints.BOTH;
        gbc.gridy=2;
        gbc.gridheight = 2;
		gbc.insets = new Insets(0, 20, 10, 20);
        iisMappingsPanel.add(extensionsListScroll, gbc);
        gbc.gridy=4;
        gbc.gridwidth=1;
        gbc.gridheight=1;
		gbc.insets = new Insets(0, 20, 0, 0);
        iisMappingsPanel.add(extensionsFld, gbc); 

        gbc.gridx=2;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.fill=GridBagConstraints.NONE;
		gbc.insets = new Insets(0, 10, 0, 0);
        iisMappingsPanel.add(addExtensionButton, gbc);
        
        gbc.gridx=3;
		gbc.insets = new Insets(0, 10, 0, 20);
        iisMappingsPanel.add(deleteExtensionButton, gbc);

        // The list was built on the initial empty vector, so after the vector is replaced
        // setListData must be called again or the list stays empty.
        this.extensionsVector = wsInfo.getAllMappingsVector();
        this.extensionsList.setListData(extensionsVector);
        
        return iisMappingsPanel;
    }

    /**
     * Create a Panel that contains the basic properties for Apache server and
     * appropriate UI fields and/or selection elements.
     *
     * @return  The panel that contains the basic properties for Apache server.
     */
    private JPanel
    getApachePropertiesPanel() {
        JPanel apachePanel = new JPanel();
        CIGuiUtil.SetTitledBorder(apachePanel, APACHE_PANEL_TITLE);
        apachePanel.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();

        gbc.fill=GridBagConstraints.NONE;
		gbc.gridx=1;
		gbc.gridy=1;
        
        //-- show apache bin dir field and choose dir button --
        JLabel apacheBinDirLbl = new JLabel(APACHE_BIN_FILE_LABEL);
        apacheBinDirLbl.setToolTipText(APACHE_BIN_FILE_PROMPT);
        this.apacheBinPathFld = new JTextField(25);
        apacheBinPathFld.setText(wsInfo.getApacheBinPath());
        apacheBinPathFld.setToolTipText(APACHE_BIN_FILE_PROMPT);
		
		this.apacheBinChooseFileButton = new JButton(APACHE_CHOOSE_FILE_BUTTON);
		apacheBinChooseFileButton.setToolTipText(APACHE_BIN_FILE_PROMPT);
		
		gbc.anchor = GridBagConstraints.EAST;
		gbc.insets=new Insets(0, 10, 10, 10);
        apachePanel.add(apacheBinDirLbl, gbc);
        gbc.gridx=2;
        gbc.anchor = GridBagConstraints.WEST;
		gbc.insets=new Insets(0, 0, 10, 0);
        apachePanel.add(apacheBinPathFld, gbc);
        apacheBinChooseFileButton.setMargin(new Insets(0, 0, 0, 0));
		gbc.gridx =3;
        gbc.weightx=0;
        gbc.insets=new Insets(0, 5, 10, 10);
        apachePanel.add(apacheBinChooseFileButton, gbc);

		//-- show apache script dir field and choose dir button -- 
        if (File.separatorChar == '/') {
        	gbc.gridx =1;
			gbc.gridy++;
        	JLabel apacheScriptDirLbl = new JLabel(APACHE_SCRIPT_FILE_LABEL);
        	apacheScriptDirLbl.setToolTipText(APACHE_SCRIPT_FILE_PROMPT );
        	
			this.apacheScriptPathFld = new JTextField(25);
			apacheScriptPathFld.setText(wsInfo.getApacheScriptPath());
        	apacheScriptPathFld.setToolTipText(APACHE_SCRIPT_FILE_PROMPT);
			
			this.apacheScriptChooseFileButton = new JButton(APACHE_CHOOSE_FILE_BUTTON);
			apacheScriptChooseFileButton.setToolTipText(APACHE_SCRIPT_FILE_PROMPT);

			gbc.anchor = GridBagConstraints.EAST;
			gbc.insets=new Insets(0, 10, 10, 10);
        	apachePanel.add(apacheScriptDirLbl, gbc);
        	gbc.gridx=2;
        	gbc.anchor = GridBagConstraints.WEST;
			gbc.insets=new Insets(0, 0, 10, 0);
        	apachePanel.add(apacheScriptPathFld, gbc);
        	apacheScriptChooseFileButton.setMargin(new Insets(0, 0, 0, 0));
			gbc.gridx =3;
        	gbc.weightx=0;
        	gbc.insets=new Insets(0, 5, 10, 10);
        	apachePanel.add(apacheScriptChooseFileButton, gbc);
        }
		
        return apachePanel;
    }

    /**
     * Create a Panel which lays out the buttons displayed at the bottom of the dialog.
     * 
     * @return  The panel that lays out the button displayed at the bottom of the dialog.
     */
    private JPanel
    getButtonPanel() {
        JPanel buttonPanel = new JPanel();
		buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        
        return buttonPanel;
    }

    /**
     * Add appropriate listener for the dialog.
     */
    private void
    addUIListeners() {
        this.addWindowListener(new WindowAdapter() {
        	public void windowClosing(WindowEvent we) {
            AdvDialog.this.close();
        	}
        });

        //----this listener listens on the ok button----
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                AdvDialog.this.wsInfo.setApialloc(AdvDialog.this.apiallocCheckBox.isSelected());
				AdvDialog.this.wsInfo.setVerboseLogging(AdvDialog.this.verboseCheckBox.isSelected());
				// The apxs and buffer boxes are stored even when not shown; a hidden box is never
				// preselected, so it stores false.
				AdvDialog.this.wsInfo.setApacheApxs(AdvDialog.this.apxsCheckBox.isSelected());
                AdvDialog.this.wsInfo.setEnableBuffer(AdvDialog.this.enableBufferCheckBox.isSelected()); 
                
                if (!AdvDialog.this.wsInfo.isColdFusion()) {
                    // The list's enabled state carries the Filter/Mappings choice, since
                    // enableMappingsPanel keeps it in step with the radio buttons.
                    boolean useFilter = !AdvDialog.this.extensionsList.isEnabled();
                    AdvDialog.this.wsInfo.setFilterPrefix(false);
                    AdvDialog.this.wsInfo.setUseIISFilter(useFilter);
                    if (!useFilter) {
                        // Mappings are written back only when mappings are chosen; choosing the
                        // filter leaves the stored mappings as they were.
                        AdvDialog.this.wsInfo.setMappingsVector(AdvDialog.this.extensionsVector);
                    }
                }                

				// The checkbox and mapping values above are already stored in wsInfo, so a
				// rejected path keeps the dialog open without undoing them.
				if (! AdvDialog.this.setApacheBinPath()) return;
                if (! AdvDialog.this.setApacheScriptPath()) return;

				AdvDialog.this.close();
            }
        });

        //----this listener listens on the cancel button---
        cancelButton.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent ae) {
            	AdvDialog.this.close();
        	}
        });

        //----this listener listens on the addExtension button----
        addExtensionButton.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent ae) {
				AdvDialog.this.addExtension();
        	}
        });

		//----this listener listens on the deleteExtension button----
		deleteExtensionButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				if(AdvDialog.this.extensionsList.isSelectionEmpty()){
					AdvDialog.this.showMessage(RB.getString(AdvDialog.class, "CIGui.SelectionEmpty"));
				}else{
					// A list with one entry is never deleted from; a warning is shown instead.
					if (AdvDialog.this.extensionsVector.size() > 1){
						// Removing from the highest index down keeps the lower indices still to be
						// checked in place; with indices 1 and 3 selected, removing 3 first leaves
						// index 1 pointing at the same entry.
						for	(int i = AdvDialog.this.extensionsVector.size();i>0;i--){
							if (AdvDialog.this.extensionsList.isSelectedIndex(i-1)){
								AdvDialog.this.extensionsVector.remove(i-1);
							}
						}
						// An entry equal to the text in the field is also removed, even if it was
						// not selected; for example, typing ".jsp" removes ".jsp".
						if	(AdvDialog.this.extensionsVector.contains(AdvDialog.this.extensionsFld.getText())){
							AdvDialog.this.extensionsVector.removeElement(AdvDialog.this.extensionsFld.getText());
						}
						AdvDialog.this.extensionsList.setListData(AdvDialog.this.extensionsVector);
					}else{
						AdvDialog.this.showWarningMessage(RB.getString(AdvDialog.class, "CIGui.NoEmptyList"));
					}
				}
				// The field is cleared in every case, including when only a message was shown.
				AdvDialog.this.extensionsFld.setText(null);
			}
		});
		
		//----this listener listens on the extensionsFld----
		extensionsFld.addActionListener( new ActionListener() {
        	public void actionPerformed(ActionEvent e) {
            	AdvDialog.this.addExtension();
        	}
		});

		if (apacheBinPathFld != null) {
			//----this listener listens on the apacheBinPathFld----
			apacheBinPathFld.addActionListener( new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					// Enter moves focus from the bin path to the script path when it is shown, and
					// otherwise to OK.
					if (AdvDialog.this.apacheScriptPathFld != null) {
						AdvDialog.this.apacheScriptPathFld.requestFocus();
					} else {
						AdvDialog.this.okButton.requestFocus();
					}
				}
			});
		}

		if (apacheBinChooseFileButton != null) {
			//----this listener listens on the apacheBinChooseFileButton----
			apacheBinChooseFileButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					// The chooser is passed in rather than owned here, so its mode and title are
					// set again before every use.
					chooser.setFileSelectionMode (JFileChooser.FILES_ONLY);
					chooser.setDialogTitle(FILE_DIALOG_TITLE);
					chooser.setForeground (CIGuiUtil.getJRunColor());
					int returnVal = chooser.showDialog(AdvDialog.this, FILE_DIALOG_BUTTON);
					// On cancel or error the field keeps its current text.
					if(returnVal == JFileChooser.APPROVE_OPTION) {
						// set the file path
						AdvDialog.this.apacheBinPathFld.setText(chooser.getSelectedFile().getAbsolutePath());
					}
				}
			});
		}

		if (apacheScriptPathFld != null) {
			//----this listener listens on the apacheScriptPathFld----
			apacheScriptPathFld.addActionListener( new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					AdvDialog.this.okButton.requestFocus();
				}
			});
		}

		if (apacheScriptChooseFileButton != null) {
			//----this listener listens on the apacheScriptChooseFileButton----
			apacheScriptChooseFileButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					chooser.setFileSelectionMode (JFileChooser.FILES_ONLY);
					chooser.setDialogTitle(FILE_DIALOG_TITLE);
					chooser.setForeground (CIGuiUtil.getJRunColor());
					int returnVal = chooser.showDialog(AdvDialog.this, FILE_DIALOG_BUTTON);
					if(returnVal == JFileChooser.APPROVE_OPTION) {
						// set the file path
						AdvDialog.this.apacheScriptPathFld.setText(chooser.getSelectedFile().getAbsolutePath());
					}
				}
			});
		}
    }

    /**
     * Enable or disable the mappings panel and the extensions list.
     *
     * @param enabled  True or false
     */
	private void
	enableMappingsPanel(boolean enabled){
        // The list's background is set explicitly so that a disabled list looks inactive.
        CIGuiUtil.setUIState(this.iisMappingsPanel, enabled);
		this.extensionsList.setEnabled(enabled);
		if (enabled) {
			this.extensionsList.setBackground(Color.white);
		}
		else {
			this.extensionsList.setBackground(SystemColor.control);
		}
	}
	
    /**
     * Displays a warning message in this dialog.
     * 
     * @param message  The warning message to be displayed in this dialog.
     */
    private void
	showWarningMessage(String message) {
        // A null message is replaced by a generic error text before it is shown.
        if (message == null) {
            message = RB.getString(this, "CIGui.UnknownError");
        }
		JOptionPane.showMessageDialog(this, message,
                                      RB.getString(this, "CIGui.Warning"),
                                      JOptionPane.WARNING_MESSAGE);
    }

    /**
     * Display an information message in this dialog.
     * 
     * @param message  The information message to be displayed in this dialog.
     */
    void
	showMessage(String message) {
		JOptionPane.showMessageDialog(this, message);
    }

    /**
     * Close advance dialog
     */
    private void
    close() {
        this.dispose();
    }

    /**
     * Add the input extension in the input extension text field to the extensionsVector
     * vector which contains extension vectors and display them in the extension list.
     */
    private void
    addExtension() {
        String ext = this.extensionsFld.getText();
        // An extension must start with "."; empty text fails this check and shows the warning.
        if (! ext.startsWith(".")) {
            this.showWarningMessage(RB.getString(AdvDialog.class, "CIGui.NotValidExt", ext));
        }
        else if (! extensionsVector.contains(ext)) { 
            extensionsVector.add(extensionsFld.getText());
			extensionsList.setListData(extensionsVector);
        }
        else {
            this.showWarningMessage(RB.getString(AdvDialog.class, "CIGui.InList", ext));
        }
        // The field is cleared whether or not the extension was added.
        extensionsFld.setText(null);
    }

    /**
     * Set apache bin path and warns invalid user input. 
     * If the apache bin path fld is not displayed, then return true.
     *
     * @return  True or false.
     */
    private boolean
    setApacheBinPath() {
		// A null field means the row was not shown, so nothing is set and the call counts as
		// success.
		if (apacheBinPathFld != null) {
			try {
				wsInfo.setApacheBinPath(this.apacheBinPathFld.getText());
			} catch(ConnectorInstallerException e) {
				// Focus returns to the rejected field so the user can correct it while the dialog
				// stays open.
				apacheBinPathFld.requestFocus();
				CIGuiUtil.showWarningMessage(this, e);
				return false;
			}
		}
        return true;
    }

    /**
     * Set apache script path and warn invalid user input. 
     * If the apache script path fld is not displayed, then return true.
     *
     * @return  True or false.
     */
    private boolean
    setApacheScriptPath() {
        // A null field means the script row was not shown, so nothing is set and the call counts
        // as success.
        if (apacheScriptPathFld != null) {
            try {
                wsInfo.setApacheScriptPath(apacheScriptPathFld.getText());
            } catch(ConnectorInstallerException e) {
                apacheScriptPathFld.requestFocus();
                CIGuiUtil.showWarningMessage(this, e);
                return false;
            }
        }
        return true;
    }
}
