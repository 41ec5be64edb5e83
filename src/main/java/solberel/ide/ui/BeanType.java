package solberel.ide.ui;

import solberel.ide.model.EJBean;
import solberel.ide.model.JRunEntityBean;
import solberel.ide.model.JRunSessionBean;

/**
 * The kind of a new bean, as chosen in the bean-type dialog. It starts as a stateless session
 * bean; the persistence type and CMP version start at their first values.
 */
public class BeanType {
    private String type = EJBean.EJBTYPES[0];
    private String sessionType = JRunSessionBean.SESSIONTYPES[0];
    private String persistentType = JRunEntityBean.PERSISTENTTYPES[0];
    private String cmpVersion = JRunEntityBean.CMPVERSIONS[0];

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSessionType() {
        return sessionType;
    }

    public void setSessionType(String sessionType) {
        this.sessionType = sessionType;
    }

    public String getPersistentType() {
        return persistentType;
    }

    public void setPersistentType(String persistentType) {
        this.persistentType = persistentType;
    }

    public String getCmpVersion() {
        return cmpVersion;
    }

    public void setCmpVersion(String cmpVersion) {
        this.cmpVersion = cmpVersion;
    }
}
