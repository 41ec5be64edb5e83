/*
 * Builds the Swing form for editing one enterprise bean's general settings and copies them between
 * the form and an EJBean. The main panel holds package, EJB name and description; two modal-style
 * dialogs show a panel for bean class and interface names and a panel for the security identity.
 * setBean loads a bean into the widgets and records it as currentBean. saveDD validates the form
 * and writes it back into that same bean, and isModified compares the two. The wizard manager
 * answers whether a bean exists, is unique, or is local, remote or message-driven.
 */
package solberel.ide.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.StringTokenizer;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import solberel.ide.controller.JRunWizardManager;
import solberel.ide.model.EJBProject;
import solberel.ide.model.EJBean;
import solberel.ide.model.JRunMessageDrivenBean;
import solberel.ide.model.SecurityIdentity;
import solberel.ide.ui.layout.FormPanel;
import solberel.ide.util.Util;
import solberel.util.RB;

/**
 * Form panel that also fulfils the descriptor UI contract (setBean, saveDD, isModified, clear,
 * hasRequiredFields) so the wizard can drive it like its other panels.
 */
public class EJBGeneralPanel extends FormPanel implements DDUIInterface {
	private JRunWizardManager wizmgr = null;
	
	private final static String ADVANCEDTITLE 
			= RB.getString(EJBGeneralPanel.class, "UI_EJBGENERAL_DLG_ADVANCED");

	private final static String SECURITYTITLE 
			= RB.getString(EJBGeneralPanel.class, "UI_EJBGENERAL_DLG_SECURITY");

	private JRunWizardLabel packageLbl = new JRunWizardLabel(
			RB.getString(EJBGeneralPanel.class, "UI_EJBGENERAL_LBL_PACKAGE"), 
			                    JRunWizard.getHelpProperty("TIP_PACKAGE"));

	private JRunWizardLabel ejbNameLbl = new JRunWizardLabel(
			RB.getString(EJBGeneralPanel.class, "UI_EJBGENERAL_LBL_EJBNAME"),
				                        JRunWizard.getHelpProperty("TIP_EJBNAME"));

	private JRunWizardLabel ejbBeanLbl = new JRunWizardLabel(
			RB.getString(EJBGeneralPanel.class, "UI_EJBGENERAL_LBL_BEANNAME"), 
				                        JRunWizard.getHelpProperty("TIP_BEANNAME"));

	private JLabel homeIntLbl = new JLabel(
				RB.getString(EJBGeneralPanel.class, "UI_EJBGENERAL_LBL_HOME"),
    	                        SwingConstants.RIGHT);

	private JLabel remoteIntLbl = new JLabel(
				RB.getString(EJBGeneralPanel.class, "UI_EJBGENERAL_LBL_REMOTE"),
    	                        SwingConstants.RIGHT);

	private JLabel beanDescLbl = new JLabel(
	        RB.getString(EJBGeneralPanel.class, "UI_EJBGENERAL_LBL_BEANDESC"), 
    	                        SwingConstants.RIGHT);

    private JTextField packageFld = new JTextField(20);

	private FocusTextField ejbNameFld = new FocusTextField(20);

    private JCheckBox localBeanChk = new JCheckBox(RB.getString(EJBGeneralPanel.class, 
    	                            "UI_EJBGENERAL_CHK_LOCAL"));

    private JCheckBox remoteBeanChk = new JCheckBox(RB.getString(EJBGeneralPanel.class, 
    	                            "UI_EJBGENERAL_CHK_REMOTE"));

    private JTextField ejbBeanFld = new JTextField(20);

    private JTextField homeIntFld = new JTextField(20);

    private JTextField remoteIntFld = new JTextField(20);

    private JTextField ejbDescFld = new JTextField(20);	
    private DescriptionButton descBtn = null;
	
    private JLabel localLbl = new JLabel(RB.getString(EJBGeneralPanel.class, 
                                                    "UI_EJBGENERAL_LBL_LOCAL"));
    private JLabel localHomeLbl = new JLabel(RB.getString(EJBGeneralPanel.class, 
    	                                            "UI_EJBGENERAL_LBL_LOCALHOME"));
    
	private JTextField localFld = new JTextField(20);
    private JTextField localHomeFld = new JTextField(20);

	private JLabel securityIdentityLbl = new JLabel(RB.getString(BeanPropertiesPanel.class,
                                                            "UI_BEANPROPS_LBL_SECIDENTITY"));

    private JRadioButton callerIdentityBtn = new JRadioButton(
                                  RB.getString(BeanPropertiesPanel.class,
                                           "UI_BEANPROPS_RAD_CALLERIDENTITY"));
    private JRadioButton runAsBtn = new JRadioButton(RB.getString(BeanPropertiesPanel.class,
                                                           "UI_BEANPROPS_RAD_RUNAS"));
    private JTextField runAsRoleFld = new JTextField(15);
    /**
     * Shares the ButtonGroup with the two security radios; selecting it, as clear() does, leaves
     * neither visible choice selected.
     */
    private JRadioButton dummyBtn = new JRadioButton("");

    /**
     * Content of the security dialog, built once in the constructor and reused each time
     * securityBtn is pressed.
     */
    private FormPanel secPanel = null;
    
    private JButton securityBtn = new JButton(RB.getString(BeanPropertiesPanel.class,
                                                               "UI_BEANPROPS_BTN_SECURITY"));    
    private PopupButton packagePopupBtn = null;
    
    /** This is the reference to the wizard ui interface
     */
	private JRunWizardUI wizardui = null;
    
	/**
	 * Content of the "Bean Objects" dialog; its fields stay live between openings, so their text
	 * persists while this panel lives.
	 */
	private FormPanel advancedPnl = new FormPanel(16, 16, 16, 16);

	private JButton advancedBtn = new JButton("Bean Objects");
		
	/**
	 * Comma-separated package names, shared with the JVM through the "packages" system property so
	 * the popup lists packages saved earlier in the same run.
	 */
	String packages = "";
	
	/**
	 * Layout positions use post-increment, so for the main panel the package label, field and
	 * popup go to row 1, the name to row 2, the description and its button to row 3, then
	 * advancedBtn at row 4, col 2 and securityBtn at row 4, col 3.
	 */
	public EJBGeneralPanel(JRunWizardUI wizardui, JRunWizardManager wizmgr) {
		super(16, 16, 16, 16);

		this.wizardui = wizardui;
		this.wizmgr = wizmgr;
		
		packagePopupBtn = new PopupButton(packageFld, null);
		
		// For example, a property of "com.a,com.b" yields two popup entries; a missing property
		// leaves packages empty.
		if (System.getProperty("packages") != null) {
			packages = System.getProperty("packages");
			
			StringTokenizer st = new StringTokenizer(packages, ",");
			
			while (st.hasMoreTokens()) {
				packagePopupBtn.addItem(st.nextToken());
			}
		}
		
	    ButtonGroup securityIdentityGrp = new ButtonGroup();
	    securityIdentityGrp.add(callerIdentityBtn);
	    securityIdentityGrp.add(runAsBtn);
	    // The hidden third button is needed because a ButtonGroup offers no plain way to deselect
	    // all of its visible members.
	    securityIdentityGrp.add(dummyBtn);

	    int row = 1;
	    int col = 1;
	    secPanel = new FormPanel(4, 4, 4, 4);
	    secPanel.add(securityIdentityLbl, callerIdentityBtn, row, col);
	    secPanel.add(runAsBtn, runAsRoleFld, row, col);
	    
		descBtn = new DescriptionButton(ejbDescFld);
		
		row = 1;
		col = 1;
		add(packageLbl,        packageFld, 		row, 		col);
		add(packagePopupBtn, row++, col);
		add(ejbNameLbl,        ejbNameFld, row++, col);
		
		add(beanDescLbl,      ejbDescFld, row, col);
		add(descBtn, row++, col++);
	    add(advancedBtn, row, col++);
		add(securityBtn, row, col++);
		
		row = 1;
		col = 1;

		advancedPnl.add(remoteBeanChk, localBeanChk, row++, col);		
		advancedPnl.add(ejbBeanLbl,        ejbBeanFld, row++, col);
		advancedPnl.add(homeIntLbl,      homeIntFld, row++, col);
		advancedPnl.add(remoteIntLbl,      remoteIntFld, row++, col);		
		advancedPnl.add(localLbl,      localFld, row++, col);
		advancedPnl.add(localHomeLbl,      localHomeFld, row++, col);
				
		// Listeners are attached last so none fire while the constructor is still building the
		// widgets.
		addUIListeners();
	} // end of EJBGeneralPanel()

	/** This method will set the default UI:
	 * the remote checkbox is selected, the local checkbox is cleared
	 * and the local fields are disabled
	 */
	private void setDefaultUI() {
		// enable all the UI
		setMessageUI(false);
		// setMessageUI(false) has just enabled the local fields as well, so they are disabled
		// again here to match the cleared local checkbox.
		setLocalUI(false);
		localBeanChk.setSelected(false);
		remoteBeanChk.setSelected(true);
	}

	/** this method enable/disable all UI for remote, local, or message ejb
	 */
	private void setMessageUI(boolean enable) {
		localBeanChk.setEnabled(!enable);	
		remoteBeanChk.setEnabled(!enable);
		setLocalUI(!enable);
		setRemoteUI(!enable);		
	} // end of setMessageUI()

	/** this method enable and disable UI for local ejb
	 */
	private void setLocalUI(boolean enable) {
		localLbl.setEnabled(enable);
		Util.setTextEnable(localFld, enable);
		
		localHomeLbl.setEnabled(enable);
		Util.setTextEnable(localHomeFld, enable);						
	} // end of setLocalUI()

	/** this method enable and disable UI for remote ejb
	 */
	private void setRemoteUI(boolean enable) {
		homeIntLbl.setEnabled(enable);
		Util.setTextEnable(homeIntFld, enable);

		remoteIntLbl.setEnabled(enable);
		Util.setTextEnable(remoteIntFld, enable);
	} // end of setRemoteUI
	
	/**
	 * Snapshot of the advanced dialog taken before it opens, so a cancel can put every checkbox
	 * and field back.
	 */
	private boolean advRemote = false;
	private boolean advLocal = false;
	private String  advBeanFld;
	private String  advHomeIntFld;
	private String  advRemoteIntFld;
	private String  advLocalFld;
	private String  advLocalHomeFld;

	private void saveAdvancedValues() {
		if (remoteBeanChk.isSelected())
			advRemote = true;
		else
			advRemote = false;
		
		if (localBeanChk.isSelected())
			advLocal = true;
		else
			advLocal = false;

		advBeanFld = ejbBeanFld.getText();
		advHomeIntFld = homeIntFld.getText();
		advRemoteIntFld = remoteIntFld.getText();
		advLocalFld = localFld.getText();
		advLocalHomeFld = localHomeFld.getText();
	} // end of saveAdvancedValues
	
	/**
	 * Besides restoring values, re-applies the enabled state of each group so it matches the
	 * restored checkbox.
	 */
	private void resetAdvancedValues() {
		remoteBeanChk.setSelected(advRemote);
		setRemoteUI(advRemote);
		
		localBeanChk.setSelected(advLocal);
		setLocalUI(advLocal);
		
		ejbBeanFld.setText(advBeanFld);
		homeIntFld.setText(advHomeIntFld);
		remoteIntFld.setText(advRemoteIntFld);
		localFld.setText(advLocalFld);
		localHomeFld.setText(advLocalHomeFld);
	} // end of resetAdvancedValues()	

	/**
	 * Snapshot of the security dialog, used like the advanced snapshot.
	 */
	private boolean secCallerIdentity = false;
	private boolean secRunAs = false;
	private String secRunAsVal;
		
	private void saveSecurityValues() {
		secRunAs = false;
		secCallerIdentity = false;
		
		if (callerIdentityBtn.isSelected()) {
			secCallerIdentity = true;
		}

		if (runAsBtn.isSelected()) {
			secRunAs = true;
		}
		secRunAsVal = runAsRoleFld.getText();
	} // end of saveSecurityValues()

	/**
	 * Setting a radio to false inside a ButtonGroup does not deselect it, so the restore relies on
	 * the true one of the pair being applied.
	 */
	private void resetSecurityValues() {
		callerIdentityBtn.setSelected(secCallerIdentity);
		runAsBtn.setSelected(secRunAs);		
		runAsRoleFld.setText(secRunAsVal);
	} // end of resetSecurityValues()
	
	private boolean setItem = false;
	private void addUIListeners() {
		// Names are auto-filled before the snapshot is taken, so a cancel keeps the generated
		// names rather than the blank ones.
		advancedBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				autoFillEJBNames();
				
				saveAdvancedValues();
				
				UtilityDialog dlg = new UtilityDialog(ADVANCEDTITLE, advancedPnl, 
								UtilityDialog.OK_CANCEL_TYPE);
					
				// isCancelled is read straight after construction, so the restore depends on the
				// dialog having been closed by the time the constructor returns.
				if (dlg.isCancelled()) {	// cancel all changes
					resetAdvancedValues();	
				}
			}
		});
				
		securityBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				saveSecurityValues();
				
				UtilityDialog dlg = new UtilityDialog(SECURITYTITLE, secPanel, 
								UtilityDialog.OK_CANCEL_TYPE);
					
				if (dlg.isCancelled()) {	// cancel all changes
					resetSecurityValues();
				}
			}
		});

		// listener for run as 
    	runAsBtn.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent e) {
        		Util.setTextEnable(runAsRoleFld, true);
			}
		});

	    // listener for caller identity
    	callerIdentityBtn.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent e) {
		    	Util.setTextEnable(runAsRoleFld, false);			
			}
		});
		
		// add the local listener
		localBeanChk.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	// When checked and a name is set, the local names are regenerated from it, e.g.
            	// "Account" gives "AccountLocal" and "AccountLocalHome"; when checked with a blank
            	// name the fields keep their text; when unchecked they are emptied.
            	boolean enable = false;
            	
            	if (localBeanChk.isSelected()) {
            		enable = true;
            	}
            	
            	if (localBeanChk.isSelected() && ejbNameFld.getText().trim().length() >0) {
                    localFld.setText(ejbNameFld.getText()+"Local");
                    localHomeFld.setText(ejbNameFld.getText()+"LocalHome");
            	} else if (!localBeanChk.isSelected()) {
            		localFld.setText("");
            		localHomeFld.setText("");
            	}
            	
            	setLocalUI(enable);                 
			} // end of actionPerformed for local check box
        } );

		// add the remote listener
		remoteBeanChk.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	// Same rule for the remote view: "Account" gives home "AccountHome" and remote
            	// interface "Account".
            	boolean enable = false;
            	
            	if (remoteBeanChk.isSelected()) {
            		enable = true;
            	}

                if (remoteBeanChk.isSelected() && ejbNameFld.getText().trim().length() >0) {
                    homeIntFld.setText(ejbNameFld.getText()+"Home");
                    remoteIntFld.setText(ejbNameFld.getText());
                } else if (!remoteBeanChk.isSelected()) {
                	homeIntFld.setText("");
                	remoteIntFld.setText("");
                }
                
            	setRemoteUI(enable); 
			} // end of actionPerformed for remote check box
        } );
    }  // end of addUIListeners()
	
	/** Checks that the ejb name is unique and fills the empty class
	 * names from it; returns false if the name is already used
	 */	
	private boolean autoFillEJBNames() {
		boolean beanExists = wizmgr.isBeanExists(currentBean);
		
		if (beanExists) {
			if (!ejbNameFld.getText().equals(currentBean.getEjbName())) {
				if (!wizmgr.isBeanNameUnique(ejbNameFld.getText())) {
		
					wizardui.showMessage(RB.getString(EJBGeneralPanel.class,
                               "BEAN_NAME_EXISTS"));
					ejbNameFld.setText(currentBean.getEjbName());
					ejbNameFld.requestFocus();
					return false;
				}
			}
		} else {
			if (!wizmgr.isBeanNameUnique(ejbNameFld.getText())) {
				wizardui.showMessage(RB.getString(EJBGeneralPanel.class,
                               "BEAN_NAME_EXISTS"));
				ejbNameFld.selectAll();
				ejbNameFld.requestFocus();
				return false;
			}
		}
				
		// Names are generated only when the bean class, home and remote fields are all empty and a
		// name is present, so values the user typed are never overwritten. With "Order" this gives
		// "OrderBean" and, per checkbox, "OrderHome"/"Order" and "OrderLocal"/"OrderLocalHome".
		if (ejbBeanFld.getText().length() <= 0 
         && homeIntFld.getText().length() <= 0 
         && remoteIntFld.getText().length() <= 0 
         && ejbNameFld.getText().length() > 0) {
             
			ejbBeanFld.setText(ejbNameFld.getText()+"Bean");
            
            // Remote names are not generated for a message-driven bean or when no bean has been
            // loaded.
            if (remoteBeanChk.isSelected() && currentBean != null && !(currentBean instanceof JRunMessageDrivenBean)) {
                homeIntFld.setText(ejbNameFld.getText()+"Home");
                remoteIntFld.setText(ejbNameFld.getText());
			}
			
            if (localBeanChk.isSelected()) {
                localFld.setText(ejbNameFld.getText()+"Local");
                localHomeFld.setText(ejbNameFld.getText()+"LocalHome");
			}
			ejbBeanFld.requestFocus();
		}
		
		return true;
	} // end of autoFillEJBNames()
	
	private EJBean currentBean = null;

	public void setEJBProject(EJBProject project) {
		currentBean = null;
	} // end of setEJBProject

	/**
	 * A null bean is ignored and leaves the form as it was. On the first call currentBean is
	 * seeded with the incoming bean, so the checks below never see null.
	 */
	public void setBean(EJBean bean) {
		if (bean == null)
			return;
        
		if (currentBean == null) {
			currentBean = bean;
		}
			
        setItem = true;
        
		// Widget state is first reset to the default (remote only), then narrowed. An existing
		// bean gets its local, message and remote flags from the manager; a new message bean has
		// both checkboxes cleared.
		boolean beanExists = wizmgr.isBeanExists(bean);
		
		setDefaultUI();
		
		if (beanExists) {
			if (wizmgr.isLocal(bean)) {
				localBeanChk.setSelected(true);					
				setLocalUI(true);
			}
			
			if (wizmgr.isMessageBean(bean)) {
				setMessageUI(true);
				remoteBeanChk.setSelected(false);
			}
			
			if (!wizmgr.isRemote(bean)) {
				setRemoteUI(false);
				remoteBeanChk.setSelected(false);
			}
		} else {
			if (wizmgr.isMessageBean(bean)) {
				setMessageUI(true);
				localBeanChk.setSelected(false);
				remoteBeanChk.setSelected(false);			
			}
		}
		
		// currentBean still holds the previously shown bean here, so fields are filled when either
		// that bean or the new one exists. Package is the text before the first dot of the bean
		// class and simple names the text after the last one, e.g. "com.acme.AccountBean" gives
		// "com" and "AccountBean" if the helpers split as their names read.
		if (wizmgr.isBeanExists(currentBean) || beanExists) {			
			// fill the fields from the bean
			packageFld.setText(Util.getFirstSubString(bean.getEjbClass(), "."));			
			ejbNameFld.setText(Util.checkNullString(bean.getEjbName()));
			ejbBeanFld.setText(Util.getLastSubString(bean.getEjbClass(), "."));
			ejbDescFld.setText(Util.checkNullString(bean.getDescription()));

			if (wizmgr.isRemote(bean)) {
				homeIntFld.setText(Util.getLastSubString(bean.getHome(), "."));
				remoteIntFld.setText(Util.getLastSubString(bean.getRemote(), "."));			
			}
			
			if (wizmgr.isLocal(bean)) {
				localFld.setText(Util.getLastSubString(bean.getLocal(), "."));
				localHomeFld.setText(Util.getLastSubString(bean.getLocalHome(), "."));
			}
		}
        
	    // Caller identity is the default; a stored run-as identity overrides it and restores its
	    // role name.
	    callerIdentityBtn.setSelected(true);
        if (beanExists && bean.getSecurityIdentity() != null) {
            SecurityIdentity secIden = bean.getSecurityIdentity();
            if (secIden.useCallerIdentity()) {
                callerIdentityBtn.setSelected(true);
            } else {
                runAsBtn.setSelected(true);
                runAsRoleFld.setText(secIden.getRoleName());
            }
        }   
		
        setItem = false;
        // Assigned last so the existence check above could compare against the bean shown before.
        currentBean = bean;
	} // end of setBean()
	
	/**
	 * Checks run before any bean field is written: at least one view is required unless the bean
	 * is message-driven, and the name must pass autoFillEJBNames. A core-field change on an
	 * existing bean only shows a warning and does not stop the save.
	 */
	public void saveDD() throws Exception {	
        if (!remoteBeanChk.isSelected() 
		&& !localBeanChk.isSelected()
		&& !wizmgr.isMessageBean(currentBean)) {
			throw new Exception(RB.getString( EJBGeneralPanel.class, 
                    "NO_LOCAL_REMOTE_SPECIFIED"));
		}
            
		if (wizmgr.isBeanExists(currentBean)) {
			if (isCoreFieldModified()) { // if modified, throw up the warning dialog
				wizardui.showWarningMessage(RB.getString(EJBGeneralPanel.class, 
                    "COREFIELD_CHANGE_CONFIRM"));
			}
		}
				
		// Stored class names are fully qualified: package "com.acme" and bean "AccountBean" give
		// "com.acme.AccountBean"; a blank package leaves the simple name.
		String pkgStr = "";
		if (packageFld.getText() != null && packageFld.getText().trim().length() > 0) {
			pkgStr = pkgStr + packageFld.getText().trim() +".";
		}	
			
		if (!autoFillEJBNames()) {
			throw new Exception(RB.getString(EJBGeneralPanel.class, 
			    "BEAN_NAME_EXISTS"));
		}
			
		
		// A new package is added to the shared list, the system property and the popup, so later
		// panels offer it too.
		if (packages.indexOf(packageFld.getText()) == -1) {
			packages = packages + "," + packageFld.getText();
			
			System.setProperty("packages", packages);
			
			packagePopupBtn.addItem(packageFld.getText());
		}
		
		currentBean.setDisplayName(ejbNameFld.getText());
		currentBean.setEjbName(ejbNameFld.getText());
		currentBean.setEjbClass(pkgStr+ejbBeanFld.getText());
		
		// For non-message beans, an unchecked view is stored as empty strings, which the modified
		// checks treat as having no such view.
		if (!wizmgr.isMessageBean(currentBean)) {
			if (remoteBeanChk.isSelected()) {
				currentBean.setHome(pkgStr + homeIntFld.getText());
				currentBean.setRemote(pkgStr + remoteIntFld.getText());			
			} else {
				currentBean.setHome("");
				currentBean.setRemote("");
			}
	
			if (localBeanChk.isSelected()) {
				currentBean.setLocal(pkgStr + localFld.getText());
				currentBean.setLocalHome(pkgStr + localHomeFld.getText());			
			} else {
				currentBean.setLocal("");
				currentBean.setLocalHome("");
			}
		}
        
        currentBean.setDescription(ejbDescFld.getText());
        // A SecurityIdentity is created only when one of the two visible radios is selected; after
        // clear() neither is, so a bean without one is left without one.
        SecurityIdentity secIden = currentBean.getSecurityIdentity();
        if (callerIdentityBtn.isSelected() || runAsBtn.isSelected()) {
            if (secIden == null) {
                secIden = new SecurityIdentity();
                currentBean.setSecurityIdentity(secIden);
            }
        }
        if (secIden != null && callerIdentityBtn.isSelected()) {
            secIden.setUseCallerIdentity(true);
        } else if (secIden != null && runAsBtn.isSelected()) {
            secIden.setUseCallerIdentity(false);
            // Run-as needs a role name, so an empty role field makes the save fail with an
            // exception.
            if (Util.isNullString(runAsRoleFld.getText())) {
                throw new Exception(RB.getString(this, "RUNAS_NOT_EMPTY"));
            }
            secIden.setRoleName(runAsRoleFld.getText());
        }
        
    } // end of saveDD()
	
	public void setUIState(boolean enable) {
		// Fields are cleared before disabling so a disabled panel shows no leftover bean data.
		if (!enable) {
			clear();
		}
		Util.setUIState(this, enable);
	} // end of setUIState()

	/**
	 * Returns false when the EJB name or bean class name is empty; the message names each missing
	 * field followed by the resource "NOT_EMPTY" text and is kept for getErrorMessage.
	 */
	public boolean hasRequiredFields() {
		errorMessage = "";
		if (Util.isNullString(ejbNameFld.getText())) {
			errorMessage = errorMessage + RB.getString(EJBGeneralPanel.class,
                                "EJBNAME_NOT_EMPTY") + " ";
		}
				                                
        if (!Util.isNullString(errorMessage))
			errorMessage += ", ";
			
        if (Util.isNullString(ejbBeanFld.getText())) {
			errorMessage += RB.getString(EJBGeneralPanel.class,
                                "BEANNAME_NOT_EMPTY") + " ";
		}
		
		if (!Util.isNullString(errorMessage)) {
			errorMessage += ", ";			
		}

		if (!Util.isNullString(errorMessage)) {
			errorMessage += " " + RB.getString(EJBGeneralPanel.class,
                                "NOT_EMPTY");
		}
		
		if (errorMessage.length()>0)
			return false;
		
		return true;
	} // end of hasRequiredFields()	
	
	private String errorMessage = "";

	public String getErrorMessage() {
		return errorMessage;
	} // end of getErrorMessage()

	/**
	 * Compares the form against currentBean using the same fully qualified names that saveDD would
	 * store; returns false before any bean is loaded. Interface checks run only if the name,
	 * class, description and security identity all match, and never for a message bean.
	 */
	public boolean isModified() {
		boolean modified = false;

		if (currentBean == null) 
			return false;			

		String pkgStr = "";
		if (packageFld.getText() != null && packageFld.getText().trim().length() > 0) {
			pkgStr = pkgStr + packageFld.getText().trim() +".";
		}	
					
        if (!Util.checkNullString(currentBean.getEjbName()).equals(ejbNameFld.getText()) 
         || !Util.checkNullString(currentBean.getEjbClass()).equals(pkgStr + ejbBeanFld.getText()) 
         || !Util.checkNullString(currentBean.getDescription()).equals(ejbDescFld.getText())
              || isSecurityIdentityModified()) {
			modified = true;
		}				

		if (!modified && !(wizmgr.isMessageBean(currentBean))) {
			modified = isRemoteModified(pkgStr);
			
			if (!modified) {
				modified = isLocalModified(pkgStr);
			}
		}		
		return modified;
	} // end of isModified()	
	
	/**
	 * True when the remote view was turned off on a remote bean, or it is on and a stored home or
	 * remote name differs from package plus field, or a name is stored empty while its field has
	 * text.
	 */
	private boolean isRemoteModified(String pkgStr) {
		if (currentBean == null) {
			return false;
		}
		
		if (!remoteBeanChk.isSelected() && currentBean.isRemote()) {
			return true;
		}
		
		if (remoteBeanChk.isSelected() 
			&& ((!Util.isNullString(currentBean.getHome()) 
					&& !currentBean.getHome().equals(pkgStr + homeIntFld.getText()))
			 || (!Util.isNullString(currentBean.getRemote()) 
			 	&& !currentBean.getRemote().equals(pkgStr + remoteIntFld.getText()))
						|| (Util.isNullString(currentBean.getHome()) && homeIntFld.getText().length()>0)
			 			|| (Util.isNullString(currentBean.getRemote()) && remoteIntFld.getText().length() > 0))
		) {
			return true;
		}
		
		return false;
	} // end of isRemoteModified()

	/**
	 * Same test for the local and local home names.
	 */
	private boolean isLocalModified(String pkgStr) {
		if (currentBean == null) {
			return false;
		}
		
		if (!localBeanChk.isSelected() && currentBean.isLocal()) {
			return true;
		}
		
		if (localBeanChk.isSelected() 
			&& ((!Util.isNullString(currentBean.getLocal()) 
					&& !currentBean.getLocal().equals(pkgStr + localFld.getText()))
			 || (!Util.isNullString(currentBean.getLocalHome()) 
			 	&& !currentBean.getLocalHome().equals(pkgStr + localHomeFld.getText()))
						|| (Util.isNullString(currentBean.getLocal()) && localFld.getText().length()>0)
			 			|| (Util.isNullString(currentBean.getLocalHome()) && localHomeFld.getText().length() > 0))
		) {
			return true;
		}
		
		return false;
	} // end of isLocalModified()
	
	/**
	 * Core fields are the ejb name, bean class and, for non-message beans with a remote view, home
	 * and remote; local interfaces are not included.
	 */
	private boolean isCoreFieldModified() {
		boolean modified = false;
		
		if (currentBean == null) 
			return false;			
			
		String pkgStr = "";
		if (packageFld.getText() != null && packageFld.getText().trim().length() > 0) {
			pkgStr = pkgStr + packageFld.getText().trim() +".";
		}	
				
		// Package and simple names are joined as in saveDD, so moving a bean to another package
		// counts as a core change.
		if (!currentBean.getEjbName().equals(ejbNameFld.getText()) 
				|| !currentBean.getEjbClass().equals(pkgStr+ejbBeanFld.getText())) {
			modified = true;
		}				
					
		if (!wizmgr.isMessageBean(currentBean) && wizmgr.isRemote(currentBean)) {
			if (!currentBean.getHome().equals(pkgStr+homeIntFld.getText()) 
				|| !currentBean.getRemote().equals(pkgStr+remoteIntFld.getText())) {
				modified = true;
			}	
		}
		
		return modified;		
	} // end of isCoreFieldModified

    /**
     * Decides in order: no stored identity counts as changed only if a radio is selected. Caller
     * identity matches only a stored caller identity. Otherwise the run-as role text is compared
     * with the stored role name.
     */
    private boolean isSecurityIdentityModified() {
        if (currentBean == null) {
            return false;
        }
        SecurityIdentity secIden = currentBean.getSecurityIdentity();

        if (secIden == null && (callerIdentityBtn.isSelected() || runAsBtn.isSelected()))
                return true;
        if (secIden == null) return false;
        
        if (callerIdentityBtn.isSelected() && secIden.useCallerIdentity()) 
            return false;

        if (callerIdentityBtn.isSelected())
            return true;
            
        if (runAsRoleFld.getText().equals(secIden.getRoleName())) 
            return false;
        return true;
    }
	
	/**
	 * Both checkboxes end up selected but the field enabled states are left as they were; the
	 * security radios are cleared through the hidden button.
	 */
	public void clear() {
		setItem = true;
		
		packageFld.setText("");
		ejbNameFld.setText("");
		ejbBeanFld.setText("");
		homeIntFld.setText("");
		remoteIntFld.setText("");		
		ejbDescFld.setText("");	
		localFld.setText("");
		localHomeFld.setText("");				  
		
		remoteBeanChk.setSelected(true);
		localBeanChk.setSelected(true);
		runAsRoleFld.setText("");
		dummyBtn.setSelected(true);
		
		setItem = false;
	} // end of clear() 	
} // end of class
