package solberel.ide.ui;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import solberel.ide.controller.JRunWizardManager;
import solberel.ide.model.AssemblyDescriptor;
import solberel.ide.model.EJBModelEvent;
import solberel.ide.model.EJBProject;
import solberel.ide.model.EJBean;
import solberel.ide.ui.layout.FormPanel;
import solberel.ide.util.Util;
import solberel.util.RB;

/**
 * Creates and maintains the EJB object's Assembly Descriptor. This
 * class is used to specify a Method Permission Set, Security Role List,
 * and the Container Transaction list required by the Assembly Descriptor.
 */
public class AssemblyDescriptorPanel extends JRunWizardAbstractPanel {

    private JLabel chooseEJBLbl = new JLabel(RB.getString(AssemblyDescriptorPanel.class, "UI_AD_LBL_CHOOSEEJB"));
    private JComboBox ejbCombo = new JComboBox();
    private JTabbedPane assemblyPane = new JTabbedPane();
    private MethodPermissionPanel methodPermPanel = null;
    private ContainerTransactionPanel contTransPanel = null;
    private SecurityRolePanel secRolePanel = null;
    private AssemblyDescriptor assemblyDesc = null;

    private static final String METHPERM = RB.getString(AssemblyDescriptorPanel.class, "UI_AD_TAB_METPERM");
    private static final String CONTTRANS = RB.getString(AssemblyDescriptorPanel.class, "UI_AD_TAB_CONTTRANS");
    private static final String SECROLE = RB.getString(AssemblyDescriptorPanel.class, "UI_AD_TAB_SECROLES");
    private boolean currentUIEnabled;

    /**
     * Creates a new AssemblyDescriptorPanel requires instances of JRunWizard
     * and a JRunWizardManager to perform model update operations.
     *
     * @param wizard the JRunWizard instance
     * @param wizmgr the JRunWizardManager intance
     *
     */
    public AssemblyDescriptorPanel(JRunWizard wizard, JRunWizardManager wizmgr) {
        super(wizard, wizmgr);

        setLayout(new BorderLayout(10, 10));
        setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));

        // initialize and layout everything

        // initialize panels
        methodPermPanel = new MethodPermissionPanel(wizard, wizmgr);
        contTransPanel = new ContainerTransactionPanel(wizard, wizmgr);
        secRolePanel = new SecurityRolePanel(wizard, wizmgr);

        FormPanel beanPanel = new FormPanel(4, 4, 4, 4);
        beanPanel.setBorder(BorderFactory.createEtchedBorder());
        beanPanel.add(chooseEJBLbl, ejbCombo, 1, 1);

        assemblyPane.add(METHPERM, methodPermPanel);
        assemblyPane.add(CONTTRANS, contTransPanel);
        assemblyPane.add(SECROLE, secRolePanel);

        add("North", beanPanel);
        add("Center", assemblyPane);

        // disable all UI components

        setUIState(false);
        addUIListeners();

        // get the current ejbobjects and populate combo box
        // register model listener

        loadCurrentBeans();
        wizmgr.addModelListener(this);
    }

    /**
     * Activates this Assembly Descriptor Panel<br>
     * The show() method was overrided in order to perform some UI validation. The
     * methodPermissionPanel's JTabbedPane is disabled because the role entries
     * associated with a method permission must exist otherwise it cannot be enabled.
     */
    public void show() {
        super.show();
        // Re-lays out the parent so the newly shown panel is sized correctly.
        getParent().validate();
        // if the security role list is empty then disable the
        // method permission's JTabbedPane object

        if (assemblyDesc != null) {
            // Method permissions need existing security roles. With none, their tab is disabled
            // and the security roles tab is selected.
            if (assemblyDesc.getSecurityRoles().size() <= 0) {
                assemblyPane.setEnabledAt(assemblyPane.indexOfTab(METHPERM), false);
                assemblyPane.setSelectedIndex(assemblyPane.indexOfTab(SECROLE));
            }
        }

    }

    /**
     * Updates UI elements in response to a model change.<br>
     * This method is reponsible for updating the JTabbedPane's enabled state
     * should the security role list grow or shrink.
     *
     * @param ejbe the EJBModelEvent instance that describes the event
     */
    public void modelChanged(EJBModelEvent ejbe) {
        // Change type 1 reloads the bean list. Change type 6 re-evaluates the method permission
        // tab.
        if (ejbe.getChangeType() == 1) {
            loadCurrentBeans();
        } else if (ejbe.getChangeType() == 6) {
            // enable the method permission tab only while security roles exist
            if (assemblyDesc != null && assemblyDesc.getSecurityRoles().size() > 0) {
                assemblyPane.setEnabledAt(assemblyPane.indexOfTab(METHPERM), true);
            } else {
                assemblyPane.setEnabledAt(assemblyPane.indexOfTab(METHPERM), false);
            }

        }
    }

    private void loadCurrentBeans() {
        // obtain the current ejb objects and populate the combo box
        if (wizmgr.getEJBProject() != null) {
            ArrayList arr = wizmgr.getEJBProject().getEjbeans();

            // Clearing and each addItem may fire the combo listener. Disabling first keeps those
            // events from reaching setBean and the save prompt.
            if (arr.size() > 0) {
                setUIState(false);
            }

            // clear combo
            Object chosen = ejbCombo.getSelectedItem();
            ejbCombo.removeAllItems();
            for (Iterator iter = arr.iterator(); iter.hasNext();) {
                EJBean newentry = (EJBean)iter.next();
                // add ejbean to combo
                ejbCombo.addItem(newentry);
            }
            // A reload, such as the one after a save, keeps the chosen bean; else the first stays.
            if (chosen != null)
                ejbCombo.setSelectedItem(chosen);
            // The UI is re-enabled only when beans exist. An empty project leaves the current
            // state unchanged.
            if (arr.size() > 0) {
                setUIState(true);
            }
        }
    }

    private void addUIListeners() {
        ejbCombo.addActionListener(
                                  // call setBean with selected value
                                  new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // Selections made while the UI is disabled are ignored.
                if (currentUIEnabled) {
                    // Pending changes are offered for saving before the subpanels switch to the
                    // new bean.
                    if (isModified())saveProject();
                    EJBean bean = (EJBean) ejbCombo.getSelectedItem();
                    setBean(bean);
                }
            }
        });

        assemblyPane.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                String selectedPane = assemblyPane.getTitleAt(
                                       assemblyPane.getSelectedIndex());
                if (selectedPane.equals(METHPERM)) {
                    wizard.setCurrentHelpItem("METHODPERMISSIONS");
                } else if (selectedPane.equals(CONTTRANS)) {
                    wizard.setCurrentHelpItem("CONTAINERTRANSACTIONS");
                } else if (selectedPane.equals(SECROLE)) {
                    wizard.setCurrentHelpItem("SECURITYROLE");
                }
            }
        });
    }

    public void saveProject() {
        int ret = JOptionPane.showConfirmDialog(null, RB.getString(AssemblyDescriptorPanel.class, "SAVE_PROJECT"), RB.getString(AssemblyDescriptorPanel.class, "UI_AD_MSG_SAVEEJB"), JOptionPane.YES_NO_OPTION);
        // Only a YES answer saves. Any other answer continues without saving.
        if (ret == JOptionPane.YES_OPTION)wizard.saveProject();
    }

    public void saveComplete() {}

    /**
     * Sets the EJBProject instance for this panel.
     *
     * @param obj the EJBProject instance
     */
    public void setEJBProject(EJBProject obj) {
        // clear all fields and lists
        clear();
        // load the ejb objects and initialize combobox and subpanels
        loadCurrentBeans();

        // set the subpanels
        methodPermPanel.setEJBProject(obj);
        contTransPanel.setEJBProject(obj);
        secRolePanel.setEJBProject(obj);

        // A null project leaves assemblyDesc holding the previous project's descriptor.
        if (obj != null) {
            assemblyDesc = obj.getAssemblyDescriptor();
        }

        // The chosen bean shows at once when its methods can be read; any other waits for its
        // choice in the combo, which gives its message.
        EJBean bean = (EJBean) ejbCombo.getSelectedItem();
        try {
            if (bean != null && wizmgr.beanClassExists(bean)) {
                wizmgr.getBeanMethods(bean);
                setBean(bean);
            }
        } catch (Exception e) {}
    }

    /**
     * Clears the sub panels.<br>
     * This method is reponsible for clearing the method permissions, container
     * transactions, and security roles.
     */
    public void clear() {
        methodPermPanel.clear();
        contTransPanel.clear();
        secRolePanel.clear();
    }

    /**
     * Sets the EJBean instance to be used and populates all UI elements.<br>
     */
    public void setBean(EJBean bean) {
        try {
            // Subpanels receive the bean only when its class files exist. Otherwise the user is
            // shown the directory that was expected.
            if (bean != null && wizmgr.beanClassExists(bean)) {
                methodPermPanel.setBean(bean);
                contTransPanel.setBean(bean);
                secRolePanel.setBean(bean);
            } else if (bean != null) {
                String classdir = wizmgr.getOutputDirectory() + File.separator + Util.getFirstSubString(bean.getEjbClass(), ".").replace('.', File.separatorChar);
                wizard.showMessage(RB.getString(AssemblyDescriptorPanel.class, "NO_CLASSFILES") + " " + classdir);
            }
        } catch (Exception e) {
            Util.debug(e);
            wizard.showMessage(e.getLocalizedMessage());
        }
    }

    /**
     * Enables/Disables UI elements.
     */
    public void setUIState(boolean enable) {
        // This flag also gates the bean combo listener.
        currentUIEnabled = enable;
        methodPermPanel.setUIState(enable);
        contTransPanel.setUIState(enable);
        secRolePanel.setUIState(enable);
    }

    /**
     * Saves deployment descriptors.
     */
    public void saveDD() {
        try {
            // Saving stops at the first subpanel that throws. The remaining ones are not saved.
            methodPermPanel.saveDD();
            contTransPanel.saveDD();
            secRolePanel.saveDD();
        } catch (Exception e) {
            Util.debug(e);
            wizard.showMessage(e.getLocalizedMessage());
        }
    }
    public boolean isModified() {
        // Reports a change when any of the three subpanels reports one.
        return ( methodPermPanel.isModified() || contTransPanel.isModified() || secRolePanel.isModified());
    }
    public boolean hasRequiredFields() {
        // Always false, so this panel never claims required fields.
        return false;
    }
    public String getErrorMessage() {
        return "";
    }
}
