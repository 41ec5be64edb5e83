/*
 * Declares what the wizard window offers its panels and controller: information, warning and
 * yes-or-no dialogs, project saving and closing, logging, help lookup, a busy indicator and the
 * bean being edited.
 */
package solberel.ide.ui;

import solberel.ide.model.EJBean;

public interface JRunWizardUI {
    
    public void showMessage(String msg);
    
    public void showWarningMessage(String msg);
    
    public boolean showConfirmationMessage(String msg);
    
    public void saveProject();
    
    public void saveComplete();
    
    public void close();
    
    public void logMessage(String msg);
    
    public void showHelp(String topic);
    
    public void setBusy(boolean busyState);
    
    public void setCurrentHelpItem(String helpLocation);
    
    public void setBean(EJBean bean);
}
