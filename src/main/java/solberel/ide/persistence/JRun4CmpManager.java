/*
 * Keeps the CMP database mapping, CMP finder methods and data source list for JRun entity beans.
 * Most methods first look up the bean's JRun ejb-jar counterpart through the wizard manager's EJB
 * project. They create that counterpart's CMP database map on demand before reading or writing it.
 * setCmpDBFields rewrites the bean's CMP field list and the map's field list from one array.
 * listDataSources fills the dbConnections cache lazily by querying each server's admin service
 * over JMX.
 */
package solberel.ide.persistence;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.ObjectInstance;
import javax.management.ObjectName;

import solberel.ide.controller.JRunWizardManager;
import solberel.ide.model.CMPField;
import solberel.ide.model.CmpDBField;
import solberel.ide.model.CmpDBSource;
import solberel.ide.model.CmpMethod;
import solberel.ide.model.DBConnection;
import solberel.ide.model.JRunEntityBean;
import solberel.ide.model.JRunServer;
import solberel.ide.model.jrunejbjar.JRunEjbJarEntityBean;
import solberel.ide.util.Util;
import solberel.kernel.agents.JRunAdminServiceMBean;

public class JRun4CmpManager extends AbstractCmpManager
{


/**
 * Returns null for a null bean; otherwise the map is created first, so reading the source never
 * meets a missing map.
 */
public CmpDBSource getCmpDBSource(JRunEntityBean currentBean)
{
	if (currentBean == null)
		return null;

	JRunEjbJarEntityBean jrunEjbJarBean =
		(JRunEjbJarEntityBean) JRunWizardManager.
		getJRunWizardManager().getEJBProject().getJRunEnterpriseBean(currentBean);


	if (jrunEjbJarBean.getCmpDbMap() == null)
	{
		jrunEjbJarBean.createCmpDbMap();
	}

	return jrunEjbJarBean.getCmpDbMap().getCmpDBSource();
}

public CmpDBField[] getCmpDBFields(JRunEntityBean currentBean)
{
	if (currentBean == null)
		return null;


	JRunEjbJarEntityBean jrunEjbJarBean =
		(JRunEjbJarEntityBean) JRunWizardManager.
		getJRunWizardManager().getEJBProject().getJRunEnterpriseBean(currentBean);

	if (jrunEjbJarBean.getCmpDbMap() == null)
	{
		jrunEjbJarBean.createCmpDbMap();
	}

	// Copies the map's field list into a new array, so an empty mapping gives an empty array
	// rather than null.
	return (CmpDBField[]) jrunEjbJarBean.getCmpDbMap().getCmpDBFields().toArray(
		new CmpDBField[0]);
}

public void setCmpDBFields(JRunEntityBean currentBean,CmpDBSource source,
	CmpDBField[] fields)
{
	if (currentBean == null || source == null)
		return;

	// Clearing the bean's CMP fields here means an empty or null fields array still leaves the
	// bean with none, while a null source returns earlier and changes nothing.
	currentBean.getCmpFields().removeAll(currentBean.getCmpFields());

	JRunEjbJarEntityBean jrunEjbJarBean =
		(JRunEjbJarEntityBean) JRunWizardManager.
		getJRunWizardManager().getEJBProject().getJRunEnterpriseBean(currentBean);


	if (jrunEjbJarBean.getCmpDbMap() == null)
	{
		jrunEjbJarBean.createCmpDbMap();
	}

	// with no fields, just clear the db mapping fields.
	if (fields == null || fields.length == 0)
	{

		jrunEjbJarBean.getCmpDbMap().getCmpDBFields().clear();
		return;
	}
	jrunEjbJarBean.getCmpDbMap().setEjbName(currentBean.getEjbName());
	jrunEjbJarBean.getCmpDbMap().setCmpDBSource(source);
	ArrayList cmpDbFlds = jrunEjbJarBean.getCmpDbMap().getCmpDBFields();

	cmpDbFlds.clear();

	String mapping = "";
	// pkfield is used temporarily to hold the primary key of
	// this cmp bean
	String pkFld = "";
	// pkCount counts the fields marked as primary key, and pkFld keeps the last one seen.
	int pkCount = 0;

	for (int i = 0; i < fields.length; i++)
	{
		if (fields[i].isPrimaryKey())
		{
			pkCount++;
			pkFld = fields[i].getCmpField();
		}
		cmpDbFlds.add(fields[i]);

		if (i < fields.length - 1)
		{
			mapping += fields[i].toString() + ",";
		}
		else
		{
			mapping += fields[i].toString();
		};

		// Add all selected database fields to the EJB's CMP field list
		CMPField newfld = new CMPField();
		newfld.setFieldName(fields[i].getCmpField());
		currentBean.addCmpField(newfld);

	}

	// A single primary key field becomes the bean's primary key field;
	// with none or several the primary key field is reset to null.

	if (pkCount == 1)
		currentBean.setPrimaryKeyField(pkFld);

	else
		currentBean.setPrimaryKeyField(null);

	// the CMP fields have been stored, so reset the change flag
	cmpFieldChange = false;

}

/**
 * Set through setCmpFieldChanged and reset only after a non-empty field array has been stored.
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
/**
 * Loads only while the cache is empty, so an empty result triggers a reload on every call and a
 * filled cache is never refreshed.
 */
public DBConnection[] listDataSources() throws Exception
{
	if (dbConnections == null)
		dbConnections = new ArrayList();

	if (dbConnections.size() == 0)
		loadDataSources();

	return (DBConnection[]) dbConnections.toArray(new DBConnection[0]);
}
public void setCmpMethods(JRunEntityBean cmpBean,CmpMethod[] cmpMethods)
{
	// A null or empty array returns without clearing, so the methods already stored stay in place.
	if (cmpBean == null || cmpMethods == null || cmpMethods.length <= 0)
		return;

	JRunEjbJarEntityBean jrunEjbJarBean =
		(JRunEjbJarEntityBean) JRunWizardManager.
		getJRunWizardManager().getEJBProject().getJRunEnterpriseBean(cmpBean);

	// Both lists are cleared and then filled with the same method objects in the same order,
	// keeping the bean and its ejb-jar counterpart in step.
	cmpBean.getCmpMethods().clear();
	jrunEjbJarBean.getCmpMethods().clear();

	for (int i = 0; i < cmpMethods.length; i++)
	{
		cmpBean.addCmpMethod(cmpMethods[i]);
		jrunEjbJarBean.addCmpMethod(cmpMethods[i]);
	}
}
public CmpMethod[] getCmpMethods(JRunEntityBean cmpBean) throws Exception
{
	if (cmpBean == null || !cmpBean.isCmp())
		return null;

	// Beans that are CMP but not 1.x read their own method list; 1.x beans read the list held by
	// the ejb-jar counterpart.
	if (!cmpBean.isCmp1x())
	{
		return (CmpMethod[]) cmpBean.getCmpMethods().toArray(new CmpMethod[0]);

	}

	JRunEjbJarEntityBean jrunEjbJarBean =
		(JRunEjbJarEntityBean) JRunWizardManager.
		getJRunWizardManager().getEJBProject().getJRunEnterpriseBean(cmpBean);

	return (CmpMethod[]) jrunEjbJarBean.getCmpMethods().toArray(new CmpMethod[0]);
}
private void loadDataSources()
{
	try
	{
		JRunServer[] allservers = JRunWizardManager.getJRunWizardManager().
			listServers();
		if (Util.isNullArray(allservers))
			return;

		// The cache is cleared only once at least one server is listed. An exception later stops
		// the whole load and keeps the connections added so far.
		dbConnections.clear();

		for (int i = 0; i < allservers.length; i++)
		{
			// The pattern matches every MBean in DefaultDomain; the loop below keeps only data
			// source services.
			javax.management.ObjectName jmxName = new javax.management.ObjectName("DefaultDomain:*");
			JRunAdminServiceMBean adminService = getAdminService(allservers[i]);
			if (adminService == null)
				continue;
			Set mbeans = adminService.queryMBeans(jmxName,null);
			Iterator it = mbeans.iterator();
	  		while (it.hasNext()) {
	     		javax.management.ObjectInstance mbean = (javax.management.ObjectInstance) it.next();
		 		String classname = mbean.getClassName();

		 		if (!classname.equalsIgnoreCase("jrun.sql.management.DataSourceService"))
		 			continue;

		 		String service = mbean.getObjectName().getKeyProperty("service");
		 		String DATA_SOURCE_PREFIX = "JRunDataSource-";
		 		if (!service.startsWith(DATA_SOURCE_PREFIX))
	 				continue;

		  		// For example, a service key of "JRunDataSource-orders" gives the connection name
		  		// "orders".
		  		String srcName = service.substring(DATA_SOURCE_PREFIX.length());
 				DBConnection conn = new DBConnection();
	       		conn.setServer(allservers[i]);
	       		conn.setName(srcName);
	       		MBeanInfo mbInfo = adminService.getMBeanInfo(mbean.getObjectName());
	       		MBeanAttributeInfo[] mbAttrs = mbInfo.getAttributes();
	       		// Every attribute the MBean reports is copied into the connection, one remote
	       		// getAttribute call each.
	       		for (int j=0; j < mbAttrs.length; j++) {
	          		String property = mbAttrs[j].getName();
	          		Object value = adminService.getAttribute(mbean.getObjectName(),property);
		 			conn.setAttribute(property,value);
	       		}
		 		dbConnections.add(conn);
		 	}
		}

	}catch(Exception e)
	{
		e.printStackTrace();
	}
}
private JRunAdminServiceMBean getAdminService(JRunServer server)
{
	// The server's SERVER-INF/jndi.properties supplies the lookup settings, and the name looked up
	// is "jrun:service/" plus the server name plus "/JRunAdminService".
	File propsFile = new File(server.getLocation()+ java.io.File.separator +"SERVER-INF"+ java.io.File.separator +"jndi.properties");
	try
	{
		return (JRunAdminServiceMBean) JRunWizardManager.
			getJRunWizardManager().getLookupManager().lookup(propsFile,"jrun:service/"+
			server.getName()+"/JRunAdminService");
	}catch(Exception ex)
	{
		// Any lookup failure yields null, which makes loadDataSources skip that server.
		return null;
	}
}
}
