/*
 * Base CmpManager whose data accessors are stubs that return null or do nothing, with two pieces
 * of real work. The first is a listener list notified by fireDataSourceChange. The second is
 * generateCoreCmpMethods, which builds the five standard CMP methods from a bean's field-to-column
 * mapping and its table. That generation reads its input only through getCmpDBFields and
 * getCmpDBSource, which return null here, so it succeeds only in a subclass that overrides them.
 * isCoreCmpMethod recognises the generated methods by name.
 */
package solberel.ide.persistence;

import java.util.ArrayList;
import java.util.Iterator;

import solberel.ide.model.CmpDBField;
import solberel.ide.model.CmpDBSource;
import solberel.ide.model.CmpMethod;
import solberel.ide.model.CmpParam;
import solberel.ide.model.DBConnection;
import solberel.ide.model.JRunEntityBean;
import solberel.ide.util.Util;
import solberel.util.RB;

public class AbstractCmpManager implements CmpManager {
	public CmpDBSource getCmpDBSource(JRunEntityBean currentBean) {
		return null;
	}

    /**
     * cmpDBFields are the database entries to be used for mapping
     * cmp fields to the database fields.
     */
    protected CmpDBField[] cmpDBFields = null;

    public CmpDBField[] getCmpDBFields(JRunEntityBean currentBean) {
    	return null;
    }
    
    public void setCmpDBFields(JRunEntityBean currentBean, CmpDBSource source,
    		CmpDBField[] dbFields) {
    }

    public boolean isCmpFieldChanged() {
    	return false;
    }
    
    public void setCmpFieldChanged(boolean b) {
    
    }
    
    /* datasource section */
    protected ArrayList dbConnections = null;
    
	public DBConnection[] listDataSources() throws Exception {
		return null;
	}
	
	public void addDataSource(DBConnection dbc) throws Exception {
	    
	}
	
	public void removeDataSource(DBConnection dbc) throws Exception {
	    
	}
	
	public void saveAllDataSources() throws Exception {
		
	}
	
	public void saveDataSource(DBConnection dbc) throws Exception {
		
	}
	
	/**
	 * Calls listeners in registration order on the calling thread; a listener registered twice is
	 * called twice.
	 */
	protected void fireDataSourceChange(DataSourceEvent dse) {
		Iterator iter = sourceListeners.iterator();
		while (iter.hasNext())
		{
			DataSourceListener listener = (DataSourceListener)iter.next();
			listener.dataSourceChanged(dse);
		}
	}
	
	/**
	 * Starts empty; add and remove ignore null, and remove drops only the first equal entry.
	 */
	ArrayList sourceListeners = new ArrayList();

	public void addDataSourceListener(DataSourceListener dsl) {
		if (dsl != null) {
			sourceListeners.add(dsl);
		}
	}

	public void removeDataSourceListener(DataSourceListener dsl) {
		if (dsl != null) {
			sourceListeners.remove(dsl);
		}
	}

	public void setCmpMethods(JRunEntityBean currentBean, CmpMethod[] cmpMethods) {
	}

	public CmpMethod[] getCmpMethods(JRunEntityBean currentBean) throws Exception {
		return null;
	}

	/**
	 * Returns null for a null bean. Throws when there are no fields, the table name is blank or no
	 * field is a primary key.
	 * Otherwise returns create, load, store, remove and findByPrimaryKey at indexes 0 to 4, all
	 * bound to the source's JNDI name.
	 */
	public CmpMethod[] generateCoreCmpMethods(JRunEntityBean cmpBean) throws Exception {
        
		// Stays null, and is returned as null, when cmpBean is null.
		CmpMethod[] methods = null;
		
		if (cmpBean != null) {
        // The result is stored in the cmpDBFields field as well as used here, so subclasses can
        // still see it after the call.
        cmpDBFields = getCmpDBFields(cmpBean);

        //check if cmpfields defined
        if ((cmpDBFields == null) || (cmpDBFields.length == 0)){            
            throw new Exception(RB.getString(this,"CMPMANAGER_NOCMPFIELD_ERROR"));
        }
        
        //check if table name is set
        CmpDBSource dbsource = this.getCmpDBSource(cmpBean);
        // Generation stops when there is no source or when Util.isNullString rejects its table.
        if ((dbsource == null) || (Util.isNullString(dbsource.getTable()))){
        	throw new Exception(RB.getString(this,"CMPMANAGER_NOTABLE_ERROR"));
        }

        // CMP params
        ArrayList insertParams = new ArrayList(); // create: insertParams
        ArrayList pkParams = new ArrayList(); // load, remove: pkParams
        ArrayList storeParams = new ArrayList(); // store: pkParams + setParams 
        ArrayList selectFlds = new ArrayList(); // load, findByPK
        
        // These strings grow one field at a time. With fields ID (key), NAME and AGE in that order
        // they end as dbparams "ID, NAME, AGE", values "?, ?, ?", pkChoose "ID = ?" and setVal
        // "NAME = ? , AGE = ?".
        String dbparams = "";
        String values = "";
        String pkChoose = "";
        String setVal = "";
        
        CmpParam cmpParam = null;

        for (int i=0;i < this.cmpDBFields.length ; i++) {

        	cmpParam = null;
        	
            CmpDBField fld = this.cmpDBFields[i];
            selectFlds.add(fld.getCmpField());
            // Every field except the last gets a trailing separator, so the column and placeholder
            // lists end without a comma.
            if (i < cmpDBFields.length - 1){
                dbparams = dbparams + fld.getColumnName() + ", ";
                values = values + "?, ";
            }
            else{
                dbparams = dbparams + fld.getColumnName();
                values = values + "?";
            }
            
            // One CmpParam per field is shared by insertParams and by either pkParams or
            // storeParams, so a change to it shows in both methods.
            cmpParam = new CmpParam(fld.getCmpField(), fld.getParamType());
            
            insertParams.add(cmpParam);
            
            // Key columns are joined with " and ", so keys A and B give "A = ? and B = ?"; non-key
            // columns go to the SET list in field order.
            if ((fld.isPrimaryKey())&&(pkChoose.length() > 0)) {
                pkChoose = pkChoose + " and " + fld.getColumnName() + " = ?";
                pkParams.add(cmpParam);
            }
            else if (fld.isPrimaryKey()){
                pkChoose = pkChoose + fld.getColumnName() + " = ?";
                pkParams.add(cmpParam);
            }
            else if (setVal.length() > 0){
                setVal = setVal + " , " + fld.getColumnName() + " = ?";
                storeParams.add(cmpParam);
            }
            else {
                setVal = setVal + fld.getColumnName() + " = ?";
                storeParams.add(cmpParam);
            }
        }
        
        // load, remove and findByPrimaryKey select their row by the key columns
        if (pkParams.isEmpty()) {
        	throw new Exception(RB.getString(this,"CMPMANAGER_NOPK_ERROR"));
        }

        // Key params are appended after the SET params so the order matches the UPDATE text, where
        // SET placeholders come before the WHERE ones; in the example storeParams ends as NAME,
        // AGE, ID.
        Iterator iter = pkParams.iterator();
        while (iter.hasNext())
        {
            storeParams.add((CmpParam)iter.next());
        }
        
       	//now generate methods
       	methods = new CmpMethod[5];
       	
       	//create
       	methods[0] = new CmpMethod();
       	methods[0].setName("create");
       	// With table T and the example fields this yields "INSERT INTO T( ID, NAME, AGE )  VALUES
       	// ( ?, ?, ? )".
       	methods[0].setSql("INSERT INTO " + dbsource.getTable() + "( "+dbparams+" ) "+
                    " VALUES "  + "( "+values+" )");   
       	methods[0].setCmpParams(insertParams);
        
       	//load
       	methods[1] = new CmpMethod();
       	methods[1].setName("load");
       	methods[1].setSql("SELECT " + dbparams + " FROM " + dbsource.getTable() + " WHERE " + pkChoose);
       	// The same pkParams and selectFlds list objects are handed to load, remove and
       	// findByPrimaryKey.
       	methods[1].setCmpParams(pkParams);
       	methods[1].setCmpFields(selectFlds);
 
        //store
       	methods[2] = new CmpMethod();
       	methods[2].setName("store");
       	// When every field is a key, setVal is empty and store gets only its params, with no SQL.
       	if (setVal.length() > 0){
       		methods[2].setSql("UPDATE " + dbsource.getTable() + " SET " + 
							setVal + " WHERE " + pkChoose);
       	}
       	methods[2].setCmpParams(storeParams);
       	
        //remove
        methods[3] = new CmpMethod();
        methods[3].setName("remove");
        methods[3].setSql("DELETE FROM " + dbsource.getTable() + " WHERE " + pkChoose);
        methods[3].setCmpParams(pkParams);
       
        //findByPrimaryKey
        methods[4] = new CmpMethod();
        methods[4].setName("findByPrimaryKey");
        methods[4].setSql("SELECT " + dbparams + " FROM " + dbsource.getTable() + " WHERE " + pkChoose);
        methods[4].setCmpParams(pkParams);
        methods[4].setCmpFields(selectFlds);
       
        // All five generated methods are bound to the source's JNDI name.
        for (int i=0; i< methods.length; i++) {
        	methods[i].setSource(dbsource.getJndiName());
        }
		}
		
		return methods;
    }

    /**
     * Names are compared case-sensitively, so only these five exact names count as core.
     */
    public boolean isCoreCmpMethod(CmpMethod meth) {
    	
    	if (meth == null)
    		return false;
    	
        if (!meth.getName().equals("create") &&
        		!meth.getName().equals("load") &&
        		!meth.getName().equals("store") &&
        		!meth.getName().equals("remove") &&
        		!meth.getName().equals("findByPrimaryKey")
        	)
        	return false;
        
        return true;
    	
    }

	public void createJdbcMappings() {
	}
}
