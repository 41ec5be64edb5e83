/*
 * Lists the servers defined in lib/jvms.properties under the jrun.home system property and reports
 * each server's status through JRunStartUtils. Every property key becomes a server name, and its
 * value becomes the location passed to JRunServer. XML documents are parsed with the EJB document
 * builder from ParserUtils.
 */
package solberel.ide.controller;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;

import solberel.ide.model.JRunServer;
import solberel.ide.util.JRunStartUtils;
import solberel.ide.util.JRunWizardException;
import solberel.ide.util.ParserUtils;
import solberel.ide.util.Util;
import solberel.util.RB;

import org.w3c.dom.Document;

public class JRun3ServerManager implements ServerManager {

    private JRunServer[] jrunServers = null;

    public JRunServer[] listServers() throws FileNotFoundException,
	JRunWizardException{

	// A non-null array from an earlier call is returned as is, so the file is read only once per
	// manager.
	if(jrunServers != null) return jrunServers;
	String jrunhome = System.getProperty("jrun.home");
	File jrunhomefile  = new File(jrunhome);
	File jvmsfile      = new File(jrunhome + File.separator + "lib/jvms.properties");

	if(jrunhomefile.exists() && jrunhomefile.isDirectory()){
			
	    if(!jvmsfile.exists()){
		throw new FileNotFoundException(RB.getString(JRun3ServerManager.class,
			"JRUN3SERVERMGR_JVMSFILE_ERROR",jvmsfile.getAbsolutePath()));
	    }

	    Properties props = new Properties();
	    try {
		FileInputStream fis = new FileInputStream(jvmsfile);
		props.load(fis);
		fis.close();

		// An empty properties file yields null, not an empty array.
		if(props.size() <= 0) return null;

		String adminkey = "";
		// The array is sized by the property count. The "admin" key is skipped in the loop and
		// placed in the slot left free at the end. With keys a, b and admin, the result is [a, b,
		// admin], with a and b in the Properties enumeration order.
		jrunServers = new JRunServer[props.size()];
		Enumeration myEnum = props.keys();
		int i = 0;

		while(myEnum.hasMoreElements()){

                    String key = (String)myEnum.nextElement();
                    String val = (String)props.get(key);
                    if(key.equals("admin")){
			//the admin server is added last
			adminkey = key;
                    }else{
                        jrunServers[i++] = new JRunServer(key,val,jrunhome);
		    }
		}

		if(!Util.isNullString(adminkey)){
		    jrunServers[i] = new JRunServer(adminkey,(String)props.get(adminkey),jrunhome);
		}
	    }catch(Exception e){
	        // Any read or construction failure is logged through Util.debug and turned into a null
	        // result.
	        Util.debug(e);return null;
	    }	
	}else{
	    // This exception is thrown when jrun.home does not exist or is not a directory. The jvms
	    // file check above only runs when the home directory is valid.
	    throw new FileNotFoundException(RB.getString(JRun3ServerManager.class,"JRUN3SERVERMGR_JRUNHOME_ERROR",jrunhome));
	}

	return jrunServers;
    }

    public Document getXmlDocument(URL url) throws Exception{

	// Read the XML file and put it in a document
	DocumentBuilder docBuilder = ParserUtils.getEJBDocumentBuilder();
	return docBuilder.parse( url.openStream() );
    }
    
    public int getServerStatus(JRunServer server){
	// STOPPED and RUNNING pass through; any other value maps to UNKNOWN.
	if(JRunStartUtils.getStatus(server.getLocation()) == JRunStartUtils.STOPPED){
	    return JRunStartUtils.STOPPED;
	}else if(JRunStartUtils.getStatus(server.getLocation()) == JRunStartUtils.RUNNING){
	    return JRunStartUtils.RUNNING;
	}else{
	    return JRunStartUtils.UNKNOWN;
	}
    }
}
