/*
 * Keeps two kinds of JRun configuration in step with the IDE model. The first kind is CMP settings
 * of an entity bean: the datasource, the field mappings and the finder SQL methods, all held as
 * bean environment entries whose names start with "ejipt.". The second kind is JDBC data sources,
 * read from and written back to each server's local.properties. The inherited cmpDBFields and
 * dbConnections fields are shared state. listDataSources fills dbConnections on first use, add and
 * remove edit it in memory, and saveAllDataSources writes it back.
 */
package solberel.ide.persistence;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import solberel.ide.controller.JRunWizardManager;
import solberel.ide.model.CMPField;
import solberel.ide.model.CmpDBField;
import solberel.ide.model.CmpDBSource;
import solberel.ide.model.CmpMethod;
import solberel.ide.model.CmpParam;
import solberel.ide.model.Constants;
import solberel.ide.model.DBConnection;
import solberel.ide.model.EnvironmentEntry;
import solberel.ide.model.JRunEntityBean;
import solberel.ide.model.JRunServer;
import solberel.ide.util.Util;
import solberel.util.OrderedProperties;

public class JRun3CmpManager extends AbstractCmpManager {

    public JRun3CmpManager() {
    }
    
    /**
     * get the CMP datasource for the given JRunEntityBean
     *
     * @param currentBean JRunEntityBean
     * @return CmpDBSource
     */
    public CmpDBSource getCmpDBSource(JRunEntityBean currentBean) {
    	
    	// Returns null for a null bean or one with no "ejipt.cmpdb" entry. If several such entries
    	// exist, the first one found is used.
    	if(currentBean != null)	{
			ArrayList envEntries = currentBean.getEnvEntries();
			Iterator iter = envEntries.iterator();
			
			while(iter.hasNext()){
				EnvironmentEntry entry = (EnvironmentEntry)iter.next();
				if(entry.getName().equals("ejipt.cmpdb")){
					CmpDBSource dbSrc = new CmpDBSource();
					dbSrc.setAttributes(entry.getValue());
					return dbSrc;
				}
			}    		    					
		}
		   
    	return null;
	}
	
    /**
     * get cmp DB field mapping for the given JRunEntityBean
     *
     * @param currentBean JRunEntityBean
     * @return CmpDBField[]
     */
    public CmpDBField[] getCmpDBFields(JRunEntityBean currentBean) {
    	int i = 0;
    	// a bean without a mapping entry has no fields, whatever an earlier bean had
    	cmpDBFields = null;
    	if(currentBean != null)	{
			ArrayList envEntries = currentBean.getEnvEntries();
			Iterator iter = envEntries.iterator();
			
			while(iter.hasNext()){
				EnvironmentEntry entry = (EnvironmentEntry)iter.next();
				if(entry.getName().equals("ejipt.cmpdbmappings")){
					// Splits the mapping value on commas, one CmpDBField per token. An empty value
					// yields a zero-length array rather than null.
					StringTokenizer st1 = new StringTokenizer(entry.getValue(), ",");
					int count = st1.countTokens();
					
					cmpDBFields = new CmpDBField[count];
					
					while(st1.hasMoreTokens()){
						cmpDBFields[i] = new CmpDBField();
						cmpDBFields[i].setAttributes(st1.nextToken());
						i = i+1;
					}
				}
			}
		}
		
		return cmpDBFields;
	}
	
    /**
     * set the CMP datasource and field mapping for the given JRunEntityBean
     *
     * @param currentBean JRunEntityBean
     * @param source CmpDBSource
     * @param fields CmpDBField[]
     */
    public void setCmpDBFields(JRunEntityBean currentBean, CmpDBSource source, CmpDBField[] fields) {
    	// The given array is also kept as the cached mapping, so getCmpDBFields callers and this
    	// manager share the same array.
    	cmpDBFields = fields;
    	
    	currentBean.getCmpFields().removeAll(currentBean.getCmpFields());
    	EnvironmentEntry sourceEntry = null;
    	EnvironmentEntry mappingEntry = null;
    	
    	if(currentBean != null) {
			ArrayList envEntries = currentBean.getEnvEntries();
			Iterator iter = envEntries.iterator();
			// look up for containing entry
			while(iter.hasNext()){
				EnvironmentEntry entry = (EnvironmentEntry)iter.next();
				if(entry.getName().equals("ejipt.cmpdb")){
    				sourceEntry = entry;
				}
				if(entry.getName().equals("ejipt.cmpdbmappings")){
    				mappingEntry = entry;
				}				
			}
			
			// create new entries if necessary
			if(sourceEntry == null){
				sourceEntry = new EnvironmentEntry();
				sourceEntry.setName("ejipt.cmpdb");
				currentBean.addEnvEntry(sourceEntry);				
			}
			
			if(mappingEntry == null){
				mappingEntry = new EnvironmentEntry();
				mappingEntry.setName("ejipt.cmpdbmappings");
				currentBean.addEnvEntry(mappingEntry);				
			}
			
			// set new values
			sourceEntry.setValue(source.toString());
			// Joins the mapping texts with bare commas, e.g. two fields give "f1,f2".
			// getCmpDBFields splits on commas, so a field whose text holds a comma would come back
			// as extra fields.
			String mapping = "";
			for(int i=0; i<fields.length; i++)	{
				if(i < (fields.length-1)){
					mapping += (fields[i].toString() + ",");
				}
				else
				{
					mapping += (fields[i].toString());
				}
				
				// Rebuilds the bean's CMP field list from the mappings, one CMPField per mapping,
				// named by its CMP field.
				CMPField newfld = new CMPField();
				newfld.setFieldName(fields[i].getCmpField());
				currentBean.addCmpField(newfld);				
			}
			
			mappingEntry.setValue(mapping);
			
			// Saving the mapping clears the pending-change flag that callers set through
			// setCmpFieldChanged.
			cmpFieldChange = false;
    	}
	}
	
	/**
	 * Set by callers when CMP fields are edited; only setCmpDBFields clears it.
	 */
	private boolean cmpFieldChange = false;
	public boolean isCmpFieldChanged()
	{
    	return cmpFieldChange;
	}

	
    public void setCmpFieldChanged(boolean b) 
    {
		cmpFieldChange = b;	
	}	
	
    public DBConnection[] listDataSources() throws Exception
    {
    	// The list is built from the servers' files only on the first call. Later calls return the
    	// cached list, including in-memory adds and removes, until it is reloaded.
    	if(dbConnections == null)
	    {   
	        dbConnections = new ArrayList();
	        loadDataSources();
	    }
	    
        // A new array is returned each time, so callers cannot change the cached list through it.
        return (DBConnection[])dbConnections.toArray(new DBConnection[0]);    	
    }
    
    public void addDataSource(DBConnection dbc) throws Exception
    {
    	if(dbc != null)
    	{
    		// Only the in-memory list changes here; nothing reaches local.properties until
    		// saveAllDataSources runs. This relies on the list already existing, as
    		// listDataSources creates it.
    		dbConnections.add(dbc);	
    		fireDataSourceChange(new DataSourceEvent(0, dbc));
    	}
    }
    
    public void removeDataSource(DBConnection dbc) throws Exception   
    {
    	if(dbc != null)
    	{
    		dbConnections.remove(dbc);	
    		// The same event code is sent for removal as for addition, so listeners cannot tell
    		// the two apart from the code.
    		fireDataSourceChange(new DataSourceEvent(0, dbc));
    	}    	
    }		
    
    /**
     * save all the datasources
     *
     * @throws Exception
     */
    public void saveAllDataSources() throws Exception
	{
		try 
		{
            JRunServer[] allservers = JRunWizardManager.getJRunWizardManager().listServers();
            if (Util.isNullArray(allservers)) 
                return;            
        
        	for(int i=0; i < allservers.length; i++)
        	{
        		// Servers whose directory or local.properties is missing are skipped, so their
        		// sources are not written anywhere.
        		File serverDir = new File(allservers[i].getLocation());
        		if(serverDir.exists())
        		{
		    		File localPropsFile = new File(serverDir, "local.properties");
	    		    if (localPropsFile.exists())
	    		    {
    		        	OrderedProperties localProps = new OrderedProperties();		    	
    		    		FileInputStream fis = new FileInputStream(localPropsFile);
    					localProps.load(fis);
    					fis.close();
    					// The file is rewritten only when saveJdbcSources reports a change, which
    					// leaves untouched files as they are.
    					if(saveJdbcSources(localProps, allservers[i]))
    					{
			                FileOutputStream fout = new FileOutputStream(localPropsFile);
			                localProps.store(fout);
			                fout.flush();
			                fout.close();    						
    					}
		   		    }
        		}        			    		
        	}
		} catch (Exception e)
		{
			// Rethrows unchanged, so the first failing server stops the loop and later servers are
			// not saved.
			throw e;
		}
	}
	
    /**
     * Save the datasource
     *
     * @param dbc DBConnection
     * @throws Exception
     */
	public void saveDataSource(DBConnection dbc) throws Exception
	{
	}
	
    /**
     * Set the CMP methods of the given JRunEntityBean CMP bean
     *
     * @param cmpBean
     * @param cmpMethods CmpMethod[]
     */
    
    public void setCmpMethods(JRunEntityBean cmpBean, CmpMethod[] cmpMethods)
	{
    	// A null or empty array leaves the existing method entries untouched, so this call cannot
    	// clear all methods.
    	if(cmpBean != null && cmpMethods != null && cmpMethods.length > 0)
    	{
    		//remove the old CMP methods
    		removeCmpMethods(cmpBean);
    		
    		
    		for(int i=0; i<cmpMethods.length; i++)
    		{
    			//CMP SQL
    			EnvironmentEntry sqlEntry = new EnvironmentEntry();
    			// A method named "findByName" gets "ejipt.findByNameSQL" plus ".source",
    			// ".params", ".paramTypes" and ".fields" variants. addEnvEntry relies on this
    			// naming to read them back.
    			sqlEntry.setName("ejipt." + cmpMethods[i].getName() + "SQL");
    			sqlEntry.setType("java.lang.String");
    			sqlEntry.setValue(cmpMethods[i].getSql());
    			cmpBean.addEnvEntry(sqlEntry);
    			
    			//CMP SQL source
    			EnvironmentEntry sourceEntry = new EnvironmentEntry();
    			sourceEntry.setName("ejipt." + cmpMethods[i].getName() + "SQL.source");
    			sourceEntry.setType("java.lang.String");
    			sourceEntry.setValue(cmpMethods[i].getSource());
    			cmpBean.addEnvEntry(sourceEntry);
    			
    			
    			//CMP SQL params
    			if(cmpMethods[i].getCmpParams().size()>0)
    			{
    				EnvironmentEntry paramsEntry = new EnvironmentEntry();
	    			paramsEntry.setName("ejipt." + cmpMethods[i].getName() + "SQL.params");
    				paramsEntry.setType("java.lang.String");
    				paramsEntry.setValue(getCmpParamString(cmpMethods[i].getCmpParams()));
    				cmpBean.addEnvEntry(paramsEntry);
    				
    				//CMP SQL param types
        			EnvironmentEntry paramsTypeEntry = new EnvironmentEntry();
	    			paramsTypeEntry.setName("ejipt." + cmpMethods[i].getName() + "SQL.paramTypes");
    				paramsTypeEntry.setType("java.lang.String");
    				paramsTypeEntry.setValue(getCmpParamTypeString(cmpMethods[i].getCmpParams()));
    				cmpBean.addEnvEntry(paramsTypeEntry);    			    				
    			}
    			
    			
    			
    			//CMP SQL fields
    			if(cmpMethods[i].getCmpFields().size()>0)
    			{
    				EnvironmentEntry fieldsEntry = new EnvironmentEntry();
	    			fieldsEntry.setName("ejipt." + cmpMethods[i].getName() + "SQL.fields");
    				fieldsEntry.setType("java.lang.String");
    				fieldsEntry.setValue(getCmpFieldsString(cmpMethods[i].getCmpFields()));
    				cmpBean.addEnvEntry(fieldsEntry);
    			}	    		    			    			
    		}    			
    	}
    }	
    
    /**
     * get CMP methods for the given JRunEntityBean CMP bean
     *
     * @param cmpBean
     * @return CmpMethod[] cmpMethods
     */
    public CmpMethod[] getCmpMethods(JRunEntityBean cmpBean) throws Exception
	{
		// Methods are returned in the order their first entry appears among the bean's environment
		// entries.
		ArrayList methods = new ArrayList();
		ArrayList envEntries = cmpBean.getEnvEntries();		    			        
		Iterator iter = envEntries.iterator();
		
		while(iter.hasNext()){
			EnvironmentEntry entry = (EnvironmentEntry)iter.next();
			if(Util.matchJRunEnvEntry(entry.getName())){
				addEnvEntry(entry, methods);
			}
		}	
		
		return (CmpMethod[])methods.toArray(new CmpMethod[0]);
	}
	
	private void addEnvEntry(EnvironmentEntry env, ArrayList methods){
		if(env == null || methods == null)
			return; 
			
		// Splits the entry name on dots. "ejipt.findAllSQL" gives 2 tokens, so there is no
		// property and the value is the SQL. "ejipt.findAllSQL.params" gives 3 tokens, so the
		// property is "params".
		StringTokenizer st = new StringTokenizer(env.getName(), ".");
		int cnt = st.countTokens();
		
		String server = "";
		String action = "";
		String property = "";
		while(st.hasMoreTokens()){
    		server = st.nextToken();
			action = st.nextToken();
			if(cnt == 3)
				property = st.nextToken();
		}
		
		// Strips the trailing "SQL", turning "findAllSQL" into the method name "findAll".
		action = action.substring(0, action.length()-3);
		
		String methName = "";
		CmpMethod currentMeth = null;
		
		Iterator iter = methods.iterator();
		while(iter.hasNext()){
			CmpMethod meth= (CmpMethod)iter.next();
		    methName = "ejipt." + meth.getName() + "SQL";
		    // The entries of one method can arrive in any order. Matching on the "ejipt.<name>SQL"
		    // prefix gathers them all onto one CmpMethod.
		    if(env.getName().startsWith(methName)){
    		    currentMeth = meth;
    		    break;
    		}
		}
		
		if(currentMeth == null){
			currentMeth = new CmpMethod();
			currentMeth.setName(action);
			methods.add(currentMeth);
		}
		
		if(property.equals("source")){
			currentMeth.setSource(env.getValue());
		}else if(property.equals("params")){
			CmpParam newp = null;
			ArrayList cmpParams = currentMeth.getCmpParams();
			// Whichever of params and paramTypes comes first creates the CmpParam objects. The
			// other fills them by position, so "a, b" and "int, String" give a:int and b:String.
			if(cmpParams.size()==0)
			{
				StringTokenizer paramst = new StringTokenizer(env.getValue(), ",");
				while(paramst.hasMoreTokens())
				{
					newp = new CmpParam();
					// Trimming undoes the ", " separator written by getCmpParamString.
					newp.setName(paramst.nextToken().trim());
					currentMeth.addCmpParam(newp);
				}
			}
			else
			{
				int i = 0;
				StringTokenizer paramst = new StringTokenizer(env.getValue(), ",");
				while(paramst.hasMoreTokens())
				{
					// This relies on both entries listing the same number of items, since get
					// fails on an index past the existing params.
					newp = (CmpParam)cmpParams.get(i++);
					newp.setName(paramst.nextToken().trim());
				}
			}	
		}else if(property.equals("paramTypes")){
			CmpParam newp = null;
			ArrayList cmpParams = currentMeth.getCmpParams();
			if(cmpParams.size()==0)
			{
				StringTokenizer paramst = new StringTokenizer(env.getValue(), ",");
				while(paramst.hasMoreTokens())
				{
					newp = new CmpParam();
					newp.setType(paramst.nextToken().trim());
					currentMeth.addCmpParam(newp);
				}
			}
			else
			{
				int i = 0;
				StringTokenizer paramst = new StringTokenizer(env.getValue(), ",");
				while(paramst.hasMoreTokens())
				{
					newp = (CmpParam)cmpParams.get(i++);
					newp.setType(paramst.nextToken().trim());
				}
			}				
		}else if(property.equals("fields")){		
			StringTokenizer fieldst = new StringTokenizer(env.getValue(), ",");
			while(fieldst.hasMoreTokens()){
				currentMeth.addCmpField(fieldst.nextToken().trim());
			}
		}else{
			// With no recognised suffix, the entry is the plain "...SQL" one holding the statement
			// itself.
			currentMeth.setSql(env.getValue());
		}			
	}
	
	private void removeCmpMethods(JRunEntityBean currentBean)
	{
		// Matches are collected first and removed afterwards, because removing from envEntries
		// while iterating over it would make the iterator fail.
		ArrayList matchEntries = new ArrayList();
		
    	ArrayList envEntries = currentBean.getEnvEntries();
    	Iterator iter = envEntries.iterator();
    	
		//get all matching entry		
		while(iter.hasNext()){
			EnvironmentEntry entry = (EnvironmentEntry)iter.next();
			if(Util.matchJRunEnvEntry(entry.getName())){
				matchEntries.add(entry);
			}
		}
		
		//remove the matching entry
		Iterator iter1 = matchEntries.iterator();
		while(iter1.hasNext()){
			EnvironmentEntry entry = (EnvironmentEntry)iter1.next();
			envEntries.remove(entry);
		}				
	}
	
	private String getCmpParamString(ArrayList cmpParams)
	{
		// Joins names with ", " and adds no trailing separator; an empty list gives "".
		// addEnvEntry splits on commas and trims.
		String str = "";
		Iterator iter = cmpParams.iterator();
		while(iter.hasNext())
		{
			CmpParam prm = (CmpParam)iter.next();
			if(iter.hasNext())
				str += (prm.getName()+ ", ");
			else 
				str += prm.getName();
		}
		
		return str;
	}
	
	private String getCmpParamTypeString(ArrayList cmpParams)
	{
		// Same joining as getCmpParamString, but over the types, so both strings line up item by
		// item.
		String str = "";
		Iterator iter = cmpParams.iterator();
		while(iter.hasNext())
		{
			CmpParam prm = (CmpParam)iter.next();
			if(iter.hasNext())
				str += (prm.getType()+ ", ");
			else 
				str += prm.getType(); 
		}
		
		return str;
	}	
	
	private String getCmpFieldsString(ArrayList cmpFields)
	{
		// Joins the method's field names with ", ", read back by addEnvEntry's "fields" branch.
		String str = "";
		Iterator iter = cmpFields.iterator();
		while(iter.hasNext())
		{
			String fld = (String)iter.next();
			if(iter.hasNext())
				str += (fld + ", ");
			else 
				str += fld;
		}
		
		return str;		
	}
	
	

    /**
     * load the JDBC data source definition from JRun server
     * data source props: jdbc.dataSourceName.driver/url/user/password
     */
    private void loadDataSources()
    {
	    try {
            JRunServer[] allservers = JRunWizardManager.getJRunWizardManager().listServers();
            if (Util.isNullArray(allservers)) 
                return;
            
            // Clearing makes a reload replace, not add to, whatever the list held.
            dbConnections.clear();
        
        	for(int i=0; i < allservers.length; i++)
        	{
        		File serverDir = new File(allservers[i].getLocation());
        		if(serverDir.exists())
        		{
		    		File localPropsFile = new File(serverDir, "local.properties");
	    		    if (localPropsFile.exists())
	    		    {
    		        	OrderedProperties localProps = new OrderedProperties();		    	
    		    		FileInputStream fis = new FileInputStream(localPropsFile);
    					localProps.load(fis);
    					fis.close();
    					loadJdbcSources(localProps, allservers[i]);	    		        
		   		    }
        		}        			    		
        	}
        	
		} catch (Exception e)
		{
            // Errors are only printed, so a failure partway through leaves the list with the
            // servers read so far.
            e.printStackTrace();
		}
	}
				
	/**
	 * load JDBC sources from local properties
	 * 
	 * @param props
	 */
	private void loadJdbcSources(Properties props, JRunServer server)
	{
		if(props == null)
			return;
			
		Enumeration myEnum = props.propertyNames();  

		String key = null;
		while(myEnum.hasMoreElements()){
			key = (String)myEnum.nextElement();
			if(key.startsWith("jdbc.")) {
			    String value = props.getProperty(key);        		
					
				// Splits the key at its first two dots: "jdbc.orders.param.user" gives source
				// "orders" and property "param.user".
				int firstIndex = key.indexOf('.');
				int secondIndex = key.indexOf('.', firstIndex+1);
				
				String source = key.substring(firstIndex+1, secondIndex);
				String property = key.substring(secondIndex+1);
				
				updateDBConnection(source, property, value, server);
			}
		}
	}
	
	private void updateDBConnection(String source, String property, String value, JRunServer server)
	{
		boolean found = false;
		DBConnection conn = null;
		
		Iterator iter = dbConnections.iterator();
		while(iter.hasNext()){
			conn = (DBConnection)iter.next();
			// Connections are matched by name alone. A name already seen on an earlier server
			// updates that connection, which keeps the earlier server.
			if(source.equals(conn.getName())){
    			found = true;
    			setDBConnection(conn, property, value);
				break;
			}
		}
		
		if(!found){
			conn = new DBConnection();
			conn.setName(source);
			conn.setServer(server);
			setDBConnection(conn, property, value);
			dbConnections.add(conn);
		}		
	}
	
	private void setDBConnection(DBConnection conn, String property, String value)
	{
		// Property names not listed here are ignored, so unknown keys in the file do not reach the
		// model.
		if(property.equals("driver")){
			conn.setDriver(value);
		}
		else if(property.equals("url")){
			conn.setUrl(value);
		}
		else if(property.equals("description")){
			conn.setDescription(value);
		}		
		else if(property.equals("display-name")){
			conn.setDisplayName(value);
		}				
		else if(property.equals("timeout")){
			conn.setTimeout(value);
		}		
		else if(property.equals("pooling")){
			// Boolean.valueOf gives true only for "true" in any letter case, and false for
			// anything else, including null.
			conn.setPooling(Boolean.valueOf(value));
		}
		else if(property.equals("interval")){
			conn.setInterval(value);
		}		
		else if(property.equals("param.user")){
			conn.setUser(value);
		}
		else if(property.equals("param.password")){
			conn.setPassword(value);
		}
	}
	
	
	/**
	 * save data sources to local properties
	 * 
	 * @param props
	 */
	private boolean saveJdbcSources(OrderedProperties props, JRunServer server)
	{
		if(props == null || server == null)
			return false;
			
		Enumeration myEnum = null;  

		String key = null;
		DBConnection conn = null;
		boolean found = false;
		Vector v = new Vector();
		
		// Keys of sources that are no longer listed are removed, so a removed source leaves the
		// file even when no source of this server is left.
		myEnum = props.propertyNames();
		while(myEnum.hasMoreElements()){
			key = (String)myEnum.nextElement();
			boolean listed = false;
			Iterator iter = dbConnections.iterator();
			while(iter.hasNext())
				listed |= key.startsWith("jdbc."+ ((DBConnection)iter.next()).getName() + ".");
			if(key.startsWith("jdbc.") && !listed) {
				v.add(key);
			}
		}
		for(int j=0; j<v.size(); j++) {
			props.remove((String)v.elementAt(j));
			found = true;
		}
		
		// Each connection of this server has its old keys replaced as a block. Connections of
		// other servers keep whatever keys they have in this file.
		Iterator iter = dbConnections.iterator();
		while(iter.hasNext())
		{
			conn = (DBConnection)iter.next();
			// The vector is reused per connection, so it is emptied before collecting that
			// connection's keys.
			v.removeAllElements();
			if(server.equals(conn.getServer()))
			{
    			found = true;
    			//remove all the old props of this DB source
    			//remember all the matched props
    			myEnum = props.propertyNames();
    			while(myEnum.hasMoreElements()){
    				key = (String)myEnum.nextElement();
		    		// The trailing dot keeps a source named "db" from matching the keys of one
		    		// named "db2".
		    		if(key.startsWith("jdbc."+ conn.getName() + ".")) {
		    		    v.add(key);		        		
		    		}
    			}
    			
    			//now remove the old props
    			for(int j=0; j<v.size(); j++) {
    				props.remove((String)v.elementAt(j));
    			}
    			
    			//add the data source props
    			setDBProperty(props, conn);
			}
    		
		}
		
		// True when at least one connection belongs to this server or a removed source's keys were
		// dropped. The caller rewrites local.properties only in that case.
		return found;
	}	
	
	private void setDBProperty(OrderedProperties props, DBConnection conn)
	{
		if(props == null || conn == null)
			return;
				
		// Keys written here use the same property names that setDBConnection reads, so a saved
		// source loads back the same. For a source named "orders", the user goes to
		// "jdbc.orders.param.user".
		String key = "jdbc." + conn.getName() + ".";
		String paramKey = key + "param.";
		String comment = Constants.NEWLINE + "# " + Constants.NEWLINE +
            "# JDBC DataSource " + Constants.NEWLINE +
            "# " + Constants.NEWLINE;
		
		// Only the driver key is passed the banner text, through putProperty; the other keys go
		// through plain put.
		props.putProperty(comment, key + "driver", conn.getDriver());
		
		props.put(key + "url", conn.getUrl());
		
		props.put(key + "description", conn.getDescription());
		
		props.put(key + "display-name", conn.getDisplayName());
		
		props.put(key + "timeout", conn.getTimeout());
		
		props.put(key + "interval", conn.getInterval());
		
		// Pooling is stored as "true" or "false", which setDBConnection parses back with
		// Boolean.valueOf.
		props.put(key + "pooling", String.valueOf(conn.hasPooling()));
		
		props.put(paramKey + "user", conn.getUser());
		
		props.put(paramKey + "password", conn.getPassword());				
	}		
}
