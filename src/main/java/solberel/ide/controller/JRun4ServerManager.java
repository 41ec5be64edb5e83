/*
 * Lists servers from lib/servers.xml under jrun.home and caches the result. It queries a server's
 * status through an admin service looked up over JNDI with the wizard manager's lookup manager.
 * Each server element's name and directory children become a JRunServer. The "{jrun.home}"
 * placeholder in the directory is replaced by the actual home path. main lists the servers and
 * prints each one with its status.
 */
package solberel.ide.controller;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

import solberel.ide.model.JRunServer;
import solberel.ide.util.JRunWizardException;
import solberel.ide.util.ParserUtils;
import solberel.ide.util.Util;
import solberel.ide.util.XMLDocumentException;
import solberel.kernel.agents.JRunAdminServiceMBean;
import solberel.util.RB;
import solberel.util.XMLReader;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class JRun4ServerManager implements ServerManager {
    public static final String SERVER = "server";
    public static final String NAME = "name";
    public static final String DIRECTORY = "directory";

    private JRunServer[] jrunServers = null;
 
    public JRunServer[] listServers() throws FileNotFoundException,JRunWizardException{

	// Cached after the first complete listing; because jrunServers is assigned only after parsing
	// succeeds, a failed listing is retried on the next call.
	if(jrunServers != null){
	    return jrunServers;
	}

	ArrayList v = new ArrayList();
	JRunServer server = null;
	String jrunhome = System.getProperty("jrun.home");
	File jrunhomefile  = new File(jrunhome );
	File serversXml    = new File(jrunhome + File.separator + "lib" + File.separator + "servers.xml");
	if(jrunhomefile.exists() && jrunhomefile.isDirectory()){

	    if(!serversXml.exists()){
		throw new FileNotFoundException(RB.getString(JRun3ServerManager.class,"SERVERMANAGER_SERVERSXML_ERROR",serversXml.getAbsolutePath()));
	    }

	    Document doc = null;
	    try{
		doc = getXmlDocument(serversXml.toURL());
		Iterator iter = ParserUtils.getChildrenByTagName(doc.getDocumentElement(),SERVER);

		while(iter.hasNext()){
		    Element serverElem = (Element)iter.next();
		    try{
			String name = ParserUtils.getChildElementData(serverElem,NAME);
			String location = ParserUtils.getChildElementData(serverElem,DIRECTORY);
			// With home "/opt/jrun", the value "{jrun.home}/servers/default" becomes
			// "/opt/jrun/servers/default".
			location = Util.replaceString(location,"{jrun.home}",jrunhome);
			server = new JRunServer(name,location,jrunhome);
			v.add(server);
		    }catch(Exception e){
			// One bad server element aborts the whole listing. The outer handler catches this
			// exception along with any parse error and rethrows it as a JRunWizardException
			// carrying only the message.
			throw new XMLDocumentException(
			    RB.getString(JRun4ServerManager.class,
			    "SERVERMANAGER_SERVERSXML_PARSEERROR",e.getLocalizedMessage()));
		    }
		}
	    }catch(Exception ioe){ 
		Util.debug(ioe);
		throw new JRunWizardException(ioe.getLocalizedMessage()); 
	    }

	    jrunServers = (JRunServer[])v.toArray(new JRunServer[0]);

	}else{
	    throw new FileNotFoundException(RB.getString(JRun4ServerManager.class,"SERVERMANAGER_JRUNHOME_ERROR",jrunhome));
	}

	return jrunServers;
    }

    public Document getXmlDocument(URL url) throws Exception{

	Document doc = null;

	XMLReader reader = new XMLReader();

	//add dtd mappings
	XMLReader.addDtdMapping("-//Macromedia, Inc.//DTD jrun-ejb-jar 4.0//EN","META-INF/jrun-ejb-jar.dtd");
	XMLReader.addDtdMapping("-//Macromedia, Inc.//DTD jrun-ejb-tool 4.0//EN","META-INF/jrun-ejb-tool.dtd");

	//parse the document
	doc = reader.parse( url );		

	return doc;
    }

    /**
     * If the admin service reports 1, the result is 0. Any other report, or no service at all,
     * gives 1.
     */
    public int getServerStatus(JRunServer server){
	JRunAdminServiceMBean adminService = getAdminService(server);

	if(adminService == null) return 1;

	int status = adminService.serverStatus();
	if(status == 1) return 0;
	else            return 1;
    }

    private JRunAdminServiceMBean getAdminService(JRunServer server){

	// The JNDI settings come from SERVER-INF/jndi.properties in the server's own location.
	File propsFile = new File(server.getLocation() +
				  File.separator + "SERVER-INF" +
				  File.separator + "jndi.properties");

	try{
	    return (JRunAdminServiceMBean)
		JRunWizardManager.getJRunWizardManager().
		getLookupManager().lookup(propsFile,"jrun:service/JRunAdminService");
	}catch(Exception ex){
	    return null;
	}
    }

    public static void main(String[] args){
	JRun4ServerManager svrMgr = new JRun4ServerManager();

	try{
	    JRunServer[] servers = svrMgr.listServers();

	    for(int i = 0; i < servers.length ; i++ ){
		System.out.println(servers[i]);
		System.out.println(svrMgr.getServerStatus(servers[i]));
	    }
	}catch(Exception e){ e.printStackTrace();  }
    } 
}
