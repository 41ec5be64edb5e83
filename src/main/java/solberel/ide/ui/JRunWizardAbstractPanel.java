/*
 * Base class for wizard panels that gives every method of the panel, resource and model-listener
 * interfaces an empty or permissive body: never modified, required fields always present, and an
 * empty error message. It only stores the wizard and manager it is built with and does not
 * register itself as a model listener, so a subclass must do that to receive events.
 */
package solberel.ide.ui;

import javax.swing.JPanel;

import solberel.ide.controller.JRunWizardManager;
import solberel.ide.model.EJBModelEvent;
import solberel.ide.model.EJBModelListener;
import solberel.ide.model.EJBProject;
import solberel.ide.model.EJBean;

public abstract class JRunWizardAbstractPanel extends JPanel 
                                              implements DDUIInterface, ResourceInterface, EJBModelListener {

    //instance variables
    protected JRunWizard wizard = null;
    protected JRunWizardManager wizmgr = null;
    
    public JRunWizardAbstractPanel(JRunWizard wizard, JRunWizardManager wizmgr) {
        this.wizard = wizard;
        this.wizmgr = wizmgr;
    }

    public void modelChanged(EJBModelEvent ejbe) {
    }
    
    public void setEJBProject(EJBProject obj) {
    
    }
    
    public void setBean(EJBean obj) {

    }
    
    public void setUIState(boolean state) {
    
    }

    public void saveDD() throws Exception {
    
    }
    
    public boolean isModified() {
        return false;
    }
    
    public boolean hasRequiredFields() {
        return true;
    }
    
    public String getErrorMessage() {
        return "";
    }

    // clear the UI displays
    public void clear() {
    }

    /** Updates resource element of bean */
    public void updateResource() {
    }

    /** delete an existing resource element */
    public void deleteResource() {
    }

    /** add a new resource element */
    public void newResource() {
    }
}
