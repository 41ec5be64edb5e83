/*
 * Declares what the wizard asks of CMP storage, keyed by the entity bean being edited: its data
 * source and field mappings, its CMP methods, and a changed flag. setCmpDBFields stores the source
 * and the fields in one call. generateCoreCmpMethods builds core methods, which isCoreCmpMethod
 * tells apart.
 */
package solberel.ide.persistence;

import solberel.ide.model.CmpDBField;
import solberel.ide.model.CmpDBSource;
import solberel.ide.model.CmpMethod;
import solberel.ide.model.DBConnection;
import solberel.ide.model.JRunEntityBean;

/**
 * Keeps the database mapping and the SQL of the CMP entity beans, and lists the servers' data
 * sources.
 */
public interface CmpManager {

    public CmpDBSource getCmpDBSource(JRunEntityBean currentBean);

    public CmpDBField[] getCmpDBFields(JRunEntityBean currentBean);

    public void setCmpDBFields(JRunEntityBean currentBean, CmpDBSource source, CmpDBField[] dbFields);

    public boolean isCmpFieldChanged();

    public void setCmpFieldChanged(boolean b);

    public DBConnection[] listDataSources() throws Exception;

    public void setCmpMethods(JRunEntityBean currentBean, CmpMethod[] cmpMethods);

    public CmpMethod[] getCmpMethods(JRunEntityBean currentBean) throws Exception;

    public CmpMethod[] generateCoreCmpMethods(JRunEntityBean cmpBean) throws Exception;

    public boolean isCoreCmpMethod(CmpMethod meth);
}
