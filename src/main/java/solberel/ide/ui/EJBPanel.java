/*
 * Runs the wizard page where the user creates, edits, deletes and generates source for the beans
 * of the current project. Across the top are radio buttons, a combo box of beans and two buttons
 * that choose which bean is shown. Below is a tabbed pane of nine sub-panels, six of them nested
 * under a resources tab, and each public operation (setBean, clear, saveDD, setUIState,
 * isModified) passes on to those sub-panels in turn. The wizard manager holds the project and the
 * current bean, and this panel registers with it to reload the combo on model change type 1. The
 * currentUIEnabled flag is switched off around programmatic combo updates so the combo's own
 * listener ignores them.
 */
package solberel.ide.ui;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;

import solberel.ide.controller.JRunWizardManager;
import solberel.ide.model.EJBModelEvent;
import solberel.ide.model.EJBProject;
import solberel.ide.model.EJBean;
import solberel.ide.model.JRunEntityBean;
import solberel.ide.model.JRunSessionBean;
import solberel.ide.ui.layout.FormPanel;
import solberel.ide.util.Util;
import solberel.util.RB;

/**
 * Also implements BeanUIChangeInterface, and BeanPropertiesPanel is handed this instance in the
 * constructor so bean type, persistence and CMP version edits can be routed back here.
 */
public class EJBPanel extends JRunWizardAbstractPanel
        implements BeanUIChangeInterface {
    /**
     * Tab titles are localized strings, and the two mouse listeners compare the selected tab's
     * title against these same constants to pick a help item, so each title must resolve to a
     * distinct string.
     */
    private static final String GENERAL = RB.getString(EJBPanel.class,
            "UI_EJBPANEL_TAB_GENERAL");
    private static final String CMPVARS = RB.getString(EJBPanel.class,
            "UI_EJBPANEL_TAB_CMP");
    private static final String BEANPROPS = RB.getString(EJBPanel.class,
            "UI_EJBPANEL_TAB_BEANSPECIFIC");
    private static final String RESOURCES = RB.getString(EJBPanel.class,
            "UI_EJBPANEL_TAB_RESOURCES");
    private static final String EJBREF = RB.getString(EJBPanel.class,
            "UI_EJBPANEL_TAB_EJBREF");
    private static final String EJBLOCALREF = RB.getString(EJBPanel.class,
            "UI_EJBPANEL_TAB_EJBLOCALREF");
    private static final String RESREF = RB.getString(EJBPanel.class,
            "UI_EJBPANEL_TAB_RESREF");
    private static final String ENVENTRIES = RB.getString(EJBPanel.class,
            "UI_EJBPANEL_TAB_ENVENTRIES");
    private static final String SECROLEREF = RB.getString(EJBPanel.class,
            "UI_EJBPANEL_TAB_SECROLEREF");
    private static final String RESENVREF = RB.getString(EJBPanel.class,
            "UI_EJBPANEL_TAB_RESENVREF");
    /**
     * Holds create, edit and the hidden dummy button, so selecting any one deselects the other
     * two.
     */
    ButtonGroup beanGrp = new ButtonGroup();
    private JRadioButton createBeanBtn = new JRadioButton(RB.getString(EJBPanel.class,
            "UI_EJBPANEL_RAD_NEWBEAN"));
    private JRadioButton editBeanBtn = new JRadioButton(RB.getString(EJBPanel.class,
            "UI_EJBPANEL_RAD_EDITBEAN"));

    // create a dummy radio button so editBeanBtn is never selected
    // (for when no beans are configured)
    private JRadioButton dummyBtn = new JRadioButton("");
    /**
     * Items are the EJBean objects from the project itself, which is why getSelectedItem and
     * getItemAt are cast back to EJBean.
     */
    private JComboBox currentBeansCombo = new JComboBox();
    private JButton deleteBeanBtn = new JButton(RB.getString(EJBPanel.class,
            "UI_COMMON_DELETE"));
    private JButton generateSourceBtn = new JButton(RB.getString(EJBPanel.class,
            "UI_EJBPANEL_BTN_GENSRC"));
    /**
     * Each sub-panel stays null until the constructor builds it, so none of the delegating methods
     * may run before construction finishes.
     */
    private EJBGeneralPanel ejbGenPanel = null;
    private EJBReferencePanel ejbRefPanel = null;
    private EJBLocalReferencePanel ejbLocalRefPanel = null;
    private ResourceRefPanel resRefPanel = null;
    private ResourceEnvRefPanel resEnvRefPanel = null;
    private EnvEntryPanel envEntryPanel = null;
    private SecurityRoleRefPanel secRefPanel = null;
    private CmpVariablesPanel cmpVarPanel = null;
    private BeanPropertiesPanel beanPropsPanel = null;
    /**
     * Top-level tabs; resourcesPane is nested inside it as one tab rather than shown on its own.
     */
    private JTabbedPane beanPropsPane = new JTabbedPane();
    private JTabbedPane resourcesPane = new JTabbedPane();

    public EJBPanel(JRunWizard wizard, JRunWizardManager wizmgr) {
        super(wizard, wizmgr);
        setLayout(new BorderLayout(2, 2));
        this.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        // ensure buttons are no larger than they need to be
        deleteBeanBtn.setMargin(new Insets(0, 1, 0, 1));
        generateSourceBtn.setMargin(new Insets(0, 1, 0, 1));

        FormPanel beanPanel = new FormPanel(8, 8, 8, 8);
        beanPanel.setDefaultFillRightPct(1.0);
        beanPanel.add(createBeanBtn, 1, 1);
        beanPanel.add(editBeanBtn, currentBeansCombo, 2, 1);
        beanPanel.add(deleteBeanBtn, generateSourceBtn, 2, 1);
        beanPanel.add(new JLabel(), 2, 2);
        beanGrp.add(createBeanBtn);
        beanGrp.add(editBeanBtn);
        // dummyBtn joins the group but is never added to a container, so selecting it clears the
        // visible create and edit buttons without showing anything.
        beanGrp.add(dummyBtn);
        ejbGenPanel = new EJBGeneralPanel(wizard, wizmgr);
        // Only this sub-panel receives the outer panel, as its BeanUIChangeInterface callback
        // target.
        beanPropsPanel = new BeanPropertiesPanel(wizard, wizmgr, this);
        ejbRefPanel = new EJBReferencePanel(wizard, wizmgr);
        ejbLocalRefPanel = new EJBLocalReferencePanel(wizard, wizmgr);
        resRefPanel = new ResourceRefPanel(wizard, wizmgr);
        resEnvRefPanel = new ResourceEnvRefPanel(wizard, wizmgr);
        envEntryPanel = new EnvEntryPanel(wizard, wizmgr);
        secRefPanel = new SecurityRoleRefPanel(wizard, wizmgr);
        cmpVarPanel = new CmpVariablesPanel(wizard, wizmgr);
        // General goes in first, at index 0, which setBean relies on when it falls back to the
        // first tab; the CMP tab is always found by title, so its position can change.
        beanPropsPane.add(GENERAL, ejbGenPanel);
        beanPropsPane.add(BEANPROPS, beanPropsPanel);
        beanPropsPane.add(RESOURCES, resourcesPane);
        beanPropsPane.add(CMPVARS, cmpVarPanel);
        resourcesPane.add(EJBREF, ejbRefPanel);
        resourcesPane.add(EJBLOCALREF, ejbLocalRefPanel);
        resourcesPane.add(RESREF, resRefPanel);
        resourcesPane.add(ENVENTRIES, envEntryPanel);
        resourcesPane.add(SECROLEREF, secRefPanel);
        resourcesPane.add(RESENVREF, resEnvRefPanel);
        add(BorderLayout.NORTH, beanPanel);
        add(BorderLayout.CENTER, beanPropsPane);
        // These start disabled; loadCurrentBeans enables them when the project already has beans.
        currentBeansCombo.setEnabled(false);
        deleteBeanBtn.setEnabled(false);
        generateSourceBtn.setEnabled(false);
        // Beans are loaded before the listeners are attached, so filling and selecting the combo
        // during construction triggers no handler.
        loadCurrentBeans();
        addUIListeners();
        // Registration comes last, once every component modelChanged touches exists.
        wizmgr.addModelListener(this);
    }

    /* JRunWizardAbstractPanel methods */
    public void modelChanged(EJBModelEvent ejbe) {
        // Only change type 1 reloads the combo; every other event type is ignored.
        if (ejbe.getChangeType() == 1) {
            loadCurrentBeans();
        }
    }

    /**
     * Rebuilds the combo from the project's bean list and enables or disables the edit controls to
     * match: three beans give three items and an enabled edit UI, zero beans disable it and select
     * the hidden dummy. With no project the combo is left as it is, but the current bean may still
     * be reselected.
     */
    private void loadCurrentBeans() {
        if (wizmgr.getEJBProject() != null) {
            ArrayList beans = wizmgr.getEJBProject().getEjbeans();

            // dont process any events until load finishes
            currentUIEnabled = false;
            // removeAllItems and addItem can fire the combo's action listener; with the flag off,
            // it ignores them instead of loading every bean into the panels in turn.
            currentBeansCombo.removeAllItems();

            Iterator iter = beans.iterator();

            while (iter.hasNext()) {
                EJBean newentry = (EJBean)iter.next();
                currentBeansCombo.addItem(newentry);
            }

            if (currentBeansCombo.getItemCount() > 0) {
                setEditBeanUIEnabled(true);
            } else {
                setEditBeanUIEnabled(false);
            }

            currentUIEnabled = true;
        }

        // This runs after the flag is back on, so the combo listener may react to it. While the
        // delete handler has deleteBeanSelected set, the reselect is skipped, so a reload during
        // removal or saving does not select the manager's current bean.
        if (!deleteBeanSelected && wizmgr.getCurrentBean() != null) {
            currentBeansCombo.setSelectedItem(wizmgr.getCurrentBean());
        }
    }

    /**
     * All edit controls switch together. Passing false selects the hidden dummy, so neither create
     * nor edit reads as selected, and saveDD then treats the page as having nothing to save.
     */
    private void setEditBeanUIEnabled(boolean enable) {
        editBeanBtn.setEnabled(enable);
        dummyBtn.setSelected(!enable);
        currentBeansCombo.setEnabled(enable);
        deleteBeanBtn.setEnabled(enable);
        generateSourceBtn.setEnabled(enable);
    }

    /**
     * Copies the dialog's choices onto a freshly created bean: session type for session beans,
     * persistence type for entity beans. For entity beans, isCmp is read only after
     * setPersistentType has been applied.
     */
    private void setBeanProperties(EJBean bean, BeanType beanType) {
        if (bean instanceof JRunSessionBean) {
            JRunSessionBean sessBean = (JRunSessionBean)bean;
            sessBean.setSessionType(beanType.getSessionType());
        }

        if (bean instanceof JRunEntityBean) {
            JRunEntityBean entityBean = (JRunEntityBean)bean;
            entityBean.setPersistentType(beanType.getPersistentType());

            if (entityBean.isCmp()) {
                entityBean.setCmpVersion(beanType.getCmpVersion());
            }
        }
    }

    /**
     * True from creating a bean until saveComplete; saveDD uses it to refuse saving a new bean
     * whose identity the manager already knows.
     */
    private boolean createBeanSelected = false;
    /**
     * Set only while the delete handler removes the bean and saves the project, and reset on both
     * the success and the failure path.
     */
    private boolean deleteBeanSelected = false;
    /**
     * Gate for the combo listener; it starts false until loadCurrentBeans, setBean, setEJBProject
     * or setUIState sets it.
     */
    private boolean currentUIEnabled;

    private void addUIListeners() {
        // Clicking a radio button selects it before this runs. On cancel the selection returns to
        // edit if beans exist; with no beans, create stays selected.
        createBeanBtn.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    if (isModified()) {
                        saveProject();
                    }

                    BeanTypeDialog dlg = new BeanTypeDialog();

                    if (dlg.isCancelled()) {
                        if (currentBeansCombo.getItemCount() > 0) {
                            editBeanBtn.setSelected(true);
                        }

                        return;
                    }

                    BeanType beanType = dlg.getBeanType();
                    createBeanBtn.setSelected(true);

                    try {
                        // The edit controls stay disabled while the new bean is unsaved;
                        // saveComplete turns them back on.
                        setUIState(true); // dont ignore events
                        currentBeansCombo.setEnabled(false);
                        deleteBeanBtn.setEnabled(false);
                        generateSourceBtn.setEnabled(false);

                        // A failure in createEJB or setBean is only logged, and createBeanSelected
                        // then stays false.
                        EJBean bean = wizmgr.createEJB(beanType.getType());

                        // set some other initial properties
                        setBeanProperties(bean, beanType);
                        setBean(bean);
                        createBeanSelected = true;
                    } catch (Exception ex) {
                        Util.debug(ex);
                    }
                }
            });

        // Offers to save the shown bean's edits, then loads whichever bean the combo currently
        // holds into the panels. The edit button is disabled when the combo is empty, so normally
        // a bean is selected here.
        editBeanBtn.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    if (isModified()) {
                        saveProject();
                    }

                    editBeanBtn.setSelected(true);
                    currentBeansCombo.setEnabled(true);
                    deleteBeanBtn.setEnabled(true);
                    generateSourceBtn.setEnabled(true);
                    setUIState(true);
                    createBeanSelected = false;

                    EJBean bean = (EJBean)currentBeansCombo.getSelectedItem();
                    setBean(bean);
                }
            });
        // Picks the bean to show next from the combo indexes taken before removal: the following
        // item if there is one, otherwise the previous one. With three beans, deleting index 0 or
        // index 2 shows index 1; with a single bean nextBean stays null.
        deleteBeanBtn.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    try {
                        EJBean nextBean = null;
                        int count = currentBeansCombo.getItemCount();
                        int currIndex = currentBeansCombo.getSelectedIndex();

                        if (currIndex < (count - 1)) {
                            nextBean = (EJBean)currentBeansCombo.getItemAt(currIndex +
                                    1);
                        } else if ((currIndex - 1) >= 0) {
                            nextBean = (EJBean)currentBeansCombo.getItemAt(currIndex -
                                    1);
                        }

                        // The flag brackets removal and save so loadCurrentBeans does not reselect
                        // the manager's current bean in between.
                        deleteBeanSelected = true;
                        wizmgr.removeCurrentBean();
                        wizmgr.saveProject();
                        deleteBeanSelected = false;

                        if (nextBean != null) {
                            setBean(nextBean);
                        } else {
                            setBean(nextBean); // clear out UI panels
                            // With the last bean gone, the page returns to the no-bean state and
                            // all sub-panels are switched off.
                            setEditBeanUIEnabled(false);
                            setUIState(false);
                        }
                    } catch (Exception ex) {
                        deleteBeanSelected = false;
                        ex.printStackTrace();
                        // The failure is shown to the user rather than only logged, and the flag
                        // was already reset above.
                        wizard.showMessage(ex.getLocalizedMessage());
                    }
                }
            });
        generateSourceBtn.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    try {
                        // overwrite existing files under the following scenarios
                        // - sources under source directory exist and user has chose to overwrite
                        // - bean interfaces exist under source directory and user has chose to overwrite
                        boolean overwrite = true;

                        // The confirm dialog appears only when source already exists; otherwise
                        // overwrite stays true.
                        if (wizmgr.sourceExists()) {
                            BeanSourceConfirmDialog dlg = new BeanSourceConfirmDialog();

                            // 0 = overwrite, 1 = keep existing, anything else cancels
                            if (dlg.getOperation() == BeanSourceConfirmDialog.OVERWRITE) {
                                overwrite = true;
                            } else if (dlg.getOperation() == BeanSourceConfirmDialog.BACKUP) {
                                overwrite = false;
                            } else {
                                return;
                            }
                        }

                        wizmgr.generateTemplateFiles(overwrite);

                        // The reported directory belongs to the manager's current bean, which
                        // setBean keeps in step with the combo.
                        String genDir = wizmgr.getTemplateDirectory(wizmgr.getCurrentBean());
                        wizard.showMessage(RB.getString(EJBPanel.class,
                                "UI_EJBPANEL_MSG_SOURCESAVED", genDir));
                    } catch (Exception ex) {
                        Util.debug(ex);
                        wizard.showMessage(ex.getMessage());
                    }
                }
            });
        // Ignores selection events while currentUIEnabled is false. This is what stops setBean's
        // own setSelectedItem from re-entering here, and what keeps bulk loads from loading each
        // bean in turn.
        currentBeansCombo.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    if (currentUIEnabled) {
                        if (isModified()) {
                            saveProject();
                        }

                        EJBean bean = (EJBean)currentBeansCombo.getSelectedItem();
                        setBean(bean);
                    }
                }
            });
        // Chooses a help topic from the selected top-level tab's title, falling back to the first
        // tab's title when the index is -1. Clicks inside the resources tab are handled by the
        // listener below.
        beanPropsPane.addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    String selectedPane = beanPropsPane.getTitleAt(0);

                    if (beanPropsPane.getSelectedIndex() >= 0) {
                        selectedPane = beanPropsPane.getTitleAt(beanPropsPane.getSelectedIndex());
                    }

                    if (selectedPane.equals(GENERAL)) {
                        wizard.setCurrentHelpItem("EJBGENERAL");
                    } else if (selectedPane.equals(BEANPROPS)) {
                        wizard.setCurrentHelpItem("BEANSPECIFIC");
                    } else if (selectedPane.equals(CMPVARS)) {
                        wizard.setCurrentHelpItem("CMPVARS");
                    } else if (selectedPane.equals(RESOURCES)) {
                        wizard.setCurrentHelpItem("RESOURCES");
                    }
                }
            });
        resourcesPane.addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    String selectedPane = resourcesPane.getTitleAt(0);

                    if (resourcesPane.getSelectedIndex() >= 0) {
                        selectedPane = resourcesPane.getTitleAt(resourcesPane.getSelectedIndex());
                    }

                    if (selectedPane.equals(EJBREF)) {
                        wizard.setCurrentHelpItem("EJBREFERENCE");
                    } else if (selectedPane.equals(EJBLOCALREF)) {
                        wizard.setCurrentHelpItem("EJBLOCALREF");
                    } else if (selectedPane.equals(RESREF)) {
                        wizard.setCurrentHelpItem("RESOURCEREFERENCE");
                    } else if (selectedPane.equals(RESENVREF)) {
                        wizard.setCurrentHelpItem("RESOURCEENVREF");
                    } else if (selectedPane.equals(ENVENTRIES)) {
                        wizard.setCurrentHelpItem("ENVENTRY");
                    } else if (selectedPane.equals(SECROLEREF)) {
                        wizard.setCurrentHelpItem("SECURITYROLEREFERENCE");
                    }
                }
            });
    }

    /**
     * Uses a Yes/No dialog with no parent window. Only Yes saves; No or closing the dialog leaves
     * the project unsaved, and the unsaved panel edits are then replaced by whatever setBean loads
     * next.
     */
    public void saveProject() {
        int ret = JOptionPane.showConfirmDialog(null,
                RB.getString(EJBPanel.class, "UI_EJBPANEL_MSG_SAVEPROJ"),
                RB.getString(EJBPanel.class, "UI_EJBPANEL_MSG_SAVEPROJTITLE"),
                JOptionPane.YES_NO_OPTION);

        if (ret == JOptionPane.YES_OPTION) {
            wizard.saveProject();
        }
    }

    /* BeanUIChangeInterface methods */
    public void handleBeanTypeChange(String newBeanType) {
        try {
            EJBean bean = wizmgr.createEJB(newBeanType);
            setBean(bean);
        } catch (Exception ex) {
            Util.debug(ex);
        }
    }

    public void handlePersistentTypeChange(String newPersistentType) {
        // The comparison is case-insensitive against the first two PERSISTENTTYPES entries; any
        // other value leaves the CMP tab's enabled state unchanged.
        if (newPersistentType.equalsIgnoreCase(JRunEntityBean.PERSISTENTTYPES[0])) { // bean managed

            // cmp variables tab should not be enabled for bmp
            beanPropsPane.setEnabledAt(beanPropsPane.indexOfTab(CMPVARS), false);
        } else if (newPersistentType.equalsIgnoreCase(JRunEntityBean.PERSISTENTTYPES[1])) { // container managed

            beanPropsPane.setEnabledAt(beanPropsPane.indexOfTab(CMPVARS), true);
        }
    }

    /**
     * Only the CMP variables panel receives the version; no other panel is told.
     */
    public void handleCmpVersionChange(String newCmpVersion) {
        cmpVarPanel.setCmpVersion(newCmpVersion);
    }

    /**
     * Clears the panels and reloads the combo before giving the project to each sub-panel, then
     * resets the controls so no mode is selected even when beans exist. editBeanBtn keeps the
     * enabled state loadCurrentBeans gave it, so the user can pick Edit to begin.
     */
    public void setEJBProject(EJBProject project) {
        clear();
        loadCurrentBeans();
        ejbGenPanel.setEJBProject(project);
        beanPropsPanel.setEJBProject(project);
        ejbRefPanel.setEJBProject(project);
        ejbLocalRefPanel.setEJBProject(project);
        resRefPanel.setEJBProject(project);
        envEntryPanel.setEJBProject(project);
        secRefPanel.setEJBProject(project);
        resEnvRefPanel.setEJBProject(project);
        cmpVarPanel.setEJBProject(project);

        // reset all button states
        currentUIEnabled = false;
        // With the dummy selected, saveDD treats the page as having nothing to save until the user
        // chooses create or edit.
        dummyBtn.setSelected(true);
        currentBeansCombo.setEnabled(false);
        deleteBeanBtn.setEnabled(false);
        generateSourceBtn.setEnabled(false);
        currentUIEnabled = true;
    }

    /**
     * Loads a bean, or null to empty the panels, into every sub-panel with the combo listener
     * muted. The CMP changed-mark check compares against the manager's previous current bean, so
     * it must run before setCurrentBean at the end; the mark is reset only when the bean actually
     * changes.
     */
    public void setBean(EJBean bean) {
        currentUIEnabled = false;
        clear();
        ejbGenPanel.setBean(bean);
        beanPropsPanel.setBean(bean);
        ejbRefPanel.setBean(bean);
        ejbLocalRefPanel.setBean(bean);
        resRefPanel.setBean(bean);
        envEntryPanel.setBean(bean);
        secRefPanel.setBean(bean);
        resEnvRefPanel.setBean(bean);
        // Another bean's rows replace the CMP fields shown, and their unsaved mark goes with them.
        if (bean == null || !bean.equals(wizmgr.getCurrentBean())) {
            wizmgr.getCmpManager().setCmpFieldChanged(false);
        }
        cmpVarPanel.setBean(bean);

        // Only entity beans reporting isCmp get the CMP tab. Every other case, null included,
        // first jumps to the General tab so a tab about to be disabled is not left selected.
        if ((bean != null) && (bean instanceof JRunEntityBean) &&
                ((JRunEntityBean)bean).isCmp()) {
            beanPropsPane.setEnabledAt(beanPropsPane.indexOfTab(CMPVARS), true);
        } else {
            beanPropsPane.setSelectedIndex(0);
            beanPropsPane.setEnabledAt(beanPropsPane.indexOfTab(CMPVARS), false);
        }

        currentBeansCombo.setSelectedItem(bean);
        // The manager's current bean is what isModified, saveDD, source generation and the delete
        // handler read.
        wizmgr.setCurrentBean(bean);
        currentUIEnabled = true;
    }

    /**
     * Resets the nine sub-panels only; the combo, the buttons and the manager's current bean are
     * left untouched.
     */
    public void clear() {
        ejbGenPanel.clear();
        beanPropsPanel.clear();
        ejbRefPanel.clear();
        ejbLocalRefPanel.clear();
        resRefPanel.clear();
        envEntryPanel.clear();
        secRefPanel.clear();
        resEnvRefPanel.clear();
        cmpVarPanel.clear();
    }

    /**
     * After a save, a newly created bean moves into edit mode with all edit controls enabled; when
     * editing an existing bean this does nothing.
     */
    public void saveComplete() {
        if (createBeanSelected) {
            createBeanSelected = false;
            editBeanBtn.setSelected(true);
            editBeanBtn.setEnabled(true);
            currentBeansCombo.setEnabled(true);
            deleteBeanBtn.setEnabled(true);
            generateSourceBtn.setEnabled(true);
        }
    }

    /**
     * Does nothing when the dummy is selected. Otherwise it checks required fields across eight
     * panels, refuses a new bean the manager already knows, then has each panel write its part.
     * The CMP panel writes only for CMP beans, and an exception from any panel stops the panels
     * after it.
     */
    public void saveDD()
        throws Exception {
        if (!(editBeanBtn.isSelected() || createBeanBtn.isSelected())) {
            return; // nothing to save
        }

        if (hasRequiredFields()) {
            try {
                // save general information
                if (createBeanSelected &&
                        wizmgr.isBeanExists(wizmgr.getCurrentBean())) {
                    throw new Exception(RB.getString(EJBPanel.class,
                            "BEAN_EXISTS_SAVE_FAILURE"));
                }

                ejbGenPanel.saveDD();
                beanPropsPanel.saveDD();
                ejbRefPanel.saveDD();
                ejbLocalRefPanel.saveDD();
                resRefPanel.saveDD();
                envEntryPanel.saveDD();
                secRefPanel.saveDD();
                resEnvRefPanel.saveDD();

                if (wizmgr.isCmp(wizmgr.getCurrentBean())) {
                    cmpVarPanel.saveDD();
                }
            } catch (Exception e) {
                throw e;
            }

            return;
        } else {
            // throw exception to notify of missing fields
            throw new Exception(getErrorMessage());
        }
    }

    /**
     * Also stores the flag in currentUIEnabled, so setUIState(false) leaves the combo listener
     * muted until a later call turns it back on.
     */
    public void setUIState(boolean enable) {
        currentUIEnabled = enable;
        ejbGenPanel.setUIState(enable);
        beanPropsPanel.setUIState(enable);
        ejbRefPanel.setUIState(enable);
        ejbLocalRefPanel.setUIState(enable);
        resRefPanel.setUIState(enable);
        envEntryPanel.setUIState(enable);
        secRefPanel.setUIState(enable);
        cmpVarPanel.setUIState(enable);
        resEnvRefPanel.setUIState(enable);
    }

    /**
     * The && chain stops at the first panel lacking fields; the CMP variables panel is not
     * consulted.
     */
    public boolean hasRequiredFields() {
        if (ejbGenPanel.hasRequiredFields() &&
                beanPropsPanel.hasRequiredFields() &&
                ejbRefPanel.hasRequiredFields() &&
                ejbLocalRefPanel.hasRequiredFields() &&
                resRefPanel.hasRequiredFields() &&
                envEntryPanel.hasRequiredFields() &&
                secRefPanel.hasRequiredFields() &&
                resEnvRefPanel.hasRequiredFields()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Joins the non-empty messages of the same eight panels, each followed by Util.NEWLINE. Two
     * failing panels give "a" + NEWLINE + "b" + NEWLINE, and none gives an empty string.
     */
    public String getErrorMessage() {
        String errorMessage = "";

        if (!Util.isNullString(ejbGenPanel.getErrorMessage())) {
            errorMessage += (ejbGenPanel.getErrorMessage() + Util.NEWLINE);
        }

        if (!Util.isNullString(beanPropsPanel.getErrorMessage())) {
            errorMessage += (beanPropsPanel.getErrorMessage() + Util.NEWLINE);
        }

        if (!Util.isNullString(ejbRefPanel.getErrorMessage())) {
            errorMessage += (ejbRefPanel.getErrorMessage() + Util.NEWLINE);
        }

        if (!Util.isNullString(ejbLocalRefPanel.getErrorMessage())) {
            errorMessage += (ejbLocalRefPanel.getErrorMessage() +
            Util.NEWLINE);
        }

        if (!Util.isNullString(resRefPanel.getErrorMessage())) {
            errorMessage += (resRefPanel.getErrorMessage() + Util.NEWLINE);
        }

        if (!Util.isNullString(envEntryPanel.getErrorMessage())) {
            errorMessage += (envEntryPanel.getErrorMessage() + Util.NEWLINE);
        }

        if (!Util.isNullString(secRefPanel.getErrorMessage())) {
            errorMessage += (secRefPanel.getErrorMessage() + Util.NEWLINE);
        }

        if (!Util.isNullString(resEnvRefPanel.getErrorMessage())) {
            errorMessage += (resEnvRefPanel.getErrorMessage() + Util.NEWLINE);
        }

        return errorMessage;
    }

    /**
     * With no current bean nothing counts as modified. Otherwise any changed panel makes the
     * answer true. CMP edits count only for CMP beans, through the CMP manager's changed mark,
     * which setBean resets when another bean is loaded.
     */
    public boolean isModified() {
        if (wizmgr.getCurrentBean() == null) {
            return false;
        }

        if ((ejbGenPanel.isModified() == false) &&
                (beanPropsPanel.isModified() == false) &&
                (ejbRefPanel.isModified() == false) &&
                (ejbLocalRefPanel.isModified() == false) &&
                (resRefPanel.isModified() == false) &&
                (envEntryPanel.isModified() == false) &&
                (secRefPanel.isModified() == false) &&
                (resEnvRefPanel.isModified() == false) &&
                !(wizmgr.isCmp(wizmgr.getCurrentBean()) &&
                    wizmgr.getCmpManager().isCmpFieldChanged())) {
            return false;
        } else {
            return true;
        }
    }
}
