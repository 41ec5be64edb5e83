/*
 * Shows the CMP fields panel and the CMP methods panel as two tabs. Project, bean, version,
 * UI-state, save and clear calls are forwarded to both panels, fields first, then methods. Both
 * child panels get the same wizard and manager. The CmpManager from the manager holds a
 * changed-fields flag that links the two tabs: when the user switches to the methods tab while the
 * flag is set, the fields are saved and the flag is cleared first. Each tab switch also points the
 * wizard's context help at the selected tab.
 */
package solberel.ide.ui;

import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import solberel.ide.controller.JRunWizardManager;
import solberel.ide.model.EJBProject;
import solberel.ide.model.EJBean;
import solberel.ide.persistence.CmpManager;
import solberel.util.RB;

public class CmpVariablesPanel extends JTabbedPane implements DDUIInterface {

    // tab titles
    public static final String CMP_FIELDS_TAB = RB.getString(CmpVariablesPanel.class, "UI_CMPVARS_TAB_CMPFIELDS");
    public static final String CMP_METHOD_TAB = RB.getString(CmpVariablesPanel.class, "UI_CMPVARS_TAB_CMPMETHODS");
    public static final String DATA_SOURCES_TAB = RB.getString(CmpVariablesPanel.class, "UI_CMPVARS_TAB_SOURCES");

    // misc
    private JRunWizardManager wizmgr = null;
    private JRunWizard wizard = null;
    private CmpFieldsPanel cmpFieldsPnl = null;
    private CmpMethodsPanel cmpMethodsPnl = null;
    private CmpManager cmpMgr = null;

    /**
     * Both child panels are built before any tab is added, so the fields tab sits at index 0 and
     * is selected first.
     */
    public CmpVariablesPanel(JRunWizard wizard, JRunWizardManager wizmgr) {
        this.wizard = wizard;
        this.wizmgr = wizmgr;
        this.cmpMgr = wizmgr.getCmpManager();

        // build panels
        this.cmpFieldsPnl = new CmpFieldsPanel(wizard, wizmgr);
        this.cmpMethodsPnl = new CmpMethodsPanel(wizard, wizmgr);

        // add panels
        addTab(CMP_FIELDS_TAB, this.cmpFieldsPnl);
        addTab(CMP_METHOD_TAB, this.cmpMethodsPnl);

        // Listeners are attached after both tabs are added, so the selection change from adding
        // the first tab does not run the save-and-help logic.
        addUIListeners();
    }

    private void addUIListeners() {

        // state change listener
        addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent ce) {

                // save changed cmp fields before the cmp methods tab is shown
                if (cmpMgr.isCmpFieldChanged()) {

                    // The selected index is already the destination tab here, so a save happens
                    // only when entering the methods tab; going back to the fields tab never
                    // saves.
                    if (getTitleAt(getSelectedIndex()).equals(CMP_METHOD_TAB)) {
                        // save dd xml fragment
                        try {
                            cmpFieldsPnl.saveDD();
                            // The flag is cleared only after a successful save; if saving throws,
                            // it stays set, so the next switch to the methods tab tries again.
                            cmpMgr.setCmpFieldChanged(false);
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                            // The error is reported, but the tab switch has already happened and
                            // is not undone.
                            wizard.showMessage(e.getLocalizedMessage());
                        }
                    }
                }

                // change context help
                String selectedPane = getTitleAt(getSelectedIndex());
                // Matching is against the same bundle strings passed to addTab, so it works in any
                // locale.
                if (selectedPane.equals(CMP_METHOD_TAB)) {
                    wizard.setCurrentHelpItem("CMPMETHODS");
                }
                else if (selectedPane.equals(CMP_FIELDS_TAB)) {
                    wizard.setCurrentHelpItem("CMPFIELDS");
                }
            }
        });
    }

    protected void setCmpVersion(String ver) {
        cmpFieldsPnl.setCmpVersion(ver);
        cmpMethodsPnl.setCmpVersion(ver);
    }

    public void setEJBProject(EJBProject obj) {
        this.cmpFieldsPnl.setEJBProject(obj);
        this.cmpMethodsPnl.setEJBProject(obj);
    }

    public void setBean(EJBean bean) {
        this.cmpFieldsPnl.setBean(bean);
        this.cmpMethodsPnl.setBean(bean);
    }

    public void setUIState(boolean enable) {
        this.cmpFieldsPnl.setUIState(enable);
        this.cmpMethodsPnl.setUIState(enable);
    }

    /**
     * Fields are saved before methods; if the fields save throws, the methods panel is not saved
     * and the exception reaches the caller.
     */
    public void saveDD() throws Exception {
        this.cmpFieldsPnl.saveDD();
        this.cmpMethodsPnl.saveDD();
    }

    /**
     * These three return fixed answers without asking either child panel.
     */
    public boolean isModified() {
        return false;
    }

    public boolean hasRequiredFields() {
        return true;
    }

    public String getErrorMessage() {
        return "";
    }

    public void clear() {
        this.cmpFieldsPnl.clear();
        this.cmpMethodsPnl.clear();
    }

}
