package solberel.ide.ui;

import solberel.ide.model.EJBProject;
import solberel.ide.model.EJBean;

/**
 * A screen that edits part of the deployment descriptor of the current project and bean.
 */
public interface DDUIInterface {

    public void setEJBProject(EJBProject project);

    public void setBean(EJBean bean);

    public void setUIState(boolean enable);

    public void saveDD() throws Exception;

    public boolean isModified();

    public boolean hasRequiredFields();

    public String getErrorMessage();

    public void clear();
}
