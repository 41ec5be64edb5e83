/*
 * Performs JNDI lookups, trying credentials from three sources in turn. It starts with the
 * properties read from a given jndi file, then adds principal and credentials taken from system
 * properties, and last uses those supplied by an Authenticator. The Properties overload returns
 * null only on an AuthenticationException, which moves the search to the next attempt; other
 * naming errors propagate to the caller. Credentials supplied by the authenticator are also
 * written into system properties, so later calls pick them up at the second step.
 */
package solberel.ide.controller;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import javax.naming.AuthenticationException;
import javax.naming.Context;
import javax.naming.InitialContext;

import solberel.util.RB;

public class JRunLookupManager{
    public static final int LOAD_CREDENTIALS_ATTEMPTS = 3;

    private Authenticator authenticator = null;

    public Object lookup(File jndiProps,String name) throws Exception{
	Properties props = new Properties();
	Object result = null;

	// An unreadable or missing file is ignored, and the lookup goes ahead with empty properties,
	// which leaves InitialContext to its defaults.
	try{
	    FileInputStream fis = new FileInputStream(jndiProps);
	    props.load(fis);
	    fis.close();
	}catch(Exception e){}

	if( (result = lookup(props,name)) != null ) return result;

	if( (System.getProperty("java.naming.security.principal") != null) &&
	    (System.getProperty("java.naming.security.credentials") != null) ){
	    props.put("java.naming.security.principal",
		      System.getProperty("java.naming.security.principal"));
	    props.put("java.naming.security.credentials",
		      System.getProperty("java.naming.security.credentials"));
	}
	
	if( (result = lookup(props,name)) != null ) return result;

	//still here ?? get username and password from the authenticator
	if(authenticator == null) 
	    throw new AuthenticationException(RB.getString(JRunLookupManager.class,
						   "NO_AUTHENTICATOR_SET"));
	
        // The authenticator is told through setAuthenticationResult whether its credentials
        // worked.
        authenticator.loadCredentials();
	
	if( (authenticator.getUserName() != null) && 
	    (authenticator.getPassword() != null) ){
	    props.put("java.naming.security.principal",
		      authenticator.getUserName());
	    props.put("java.naming.security.credentials",
		      authenticator.getPassword());
	    System.setProperty("java.naming.security.principal",
			       authenticator.getUserName());
	    System.setProperty("java.naming.security.credentials",
			       authenticator.getPassword());
	    
	    if( (result = lookup(props,name)) != null ){
		authenticator.setAuthenticationResult(true);
		return result;
	    }
	    
	    authenticator.setAuthenticationResult(false);
	}

	// Reached when the authenticator returns a null user name or password, or when the third
	// attempt still fails authentication.
	throw new AuthenticationException(RB.getString(JRunLookupManager.class,
						       "LOOKUP_AUTHENTICATION_FAILURE"));

    }
    
    public Object lookup(Properties props, String name)
    	throws Exception{
	try{
	    Context ctx = new InitialContext(props);
	    return ctx.lookup(name);
	}catch(AuthenticationException ae){
	    ae.printStackTrace();
	    return null;
	}
    }
    
    public Authenticator getAuthenticator(){
        return authenticator;
    }

    public void setAuthenticator(Authenticator authenticator){
        this.authenticator = authenticator;
    }
}
