package solberel.connectorinstaller;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.util.StringTokenizer;

import solberel.util.IPUtil;
import solberel.util.OrderedProperties;
import solberel.util.RB;
import solberel.util.Trace;

/**
  * ApacheInstaller.java - installs and removes Apache connector
  * Version checking to support Apache 1.3 and 2.x
*/

public class ApacheInstaller extends WebServerInstaller
{
    /**
     * Minimum patch level of Apache 2.0 to support, supporting 1.3.12 or later
     */
    private int apache2PatchLevel = AP_SERVER_PATCHLEVEL; 

    /**
     * NT service name, where applicable
     */
    private String serviceName = "";

    /**
     * Path of Apache ServerRoot
     */
    private File serverRoot = null; 

    /**
     * Server binary executable path, where applicable
     */
    private String serverBinPath = null;

    /**
     * Control script, if required.
     */
    private String scriptPath = null;

    /**
     * Resource binary
     */
    private String resourceName = null;

	/**
	 * StrongHold flag (vs. Apache)
	 */
	private boolean isStronghold = false;

    private static final String         CONF_FILE  = "/httpd.conf";

    private static final String         LD_LIBRARY_PATH = "LD_LIBRARY_PATH";

    private static final String[]       ntBinPaths =
    {
        "apache.exe",
        "bin/apache.exe",
        "bin/httpd.exe"
    };
    private static final String[]       unixBinPaths =
    {
        "bin/httpd",
        "/usr/sbin/httpd",
        "/usr/local/apache/bin/httpd",
        "/usr/apache/bin/httpd"
    };
    private static final String[]       unixScriptPaths =
    {
		// relative to ServerRoot
		"bin/apachectl",

        "/usr/sbin/apachectl",
		"/etc/init.d/httpd",
		"/etc/init.d/apache",
		"/etc/rc.d/init.d/httpd",
		"/etc/rc.d/init.d/apache",
		"/sbin/init.d/apache",
		"/sbin/init.d/httpd",
        "/usr/local/apache/bin/apachectl",
        "/usr/apache/bin/apachectl"
	};
	private static final String[]       unixStrongholdScriptPaths =
	{
		// relative to ServerRoot
		"bin/strongholdctl",

        "/usr/local/stronghold/bin/strongholdctl"
    };

    /*
     * Control arguments
     */
    private static final String        START_ARG_UNIX = " start";
    private static final String         STOP_ARG_UNIX = " stop";
    private static final String     RESTART_ARG_UNIX = " restart";
    private static final String       STATUS_ARG_UNIX = " status";

    /*
    * Connector binaries
    */
    private static final String CONNECTOR_APACHE   = "mod_jrun.so";
    private static final String CONNECTOR_APACHE2  = "mod_jrun20.so";
    private static final String CONNECTOR_APACHE22  = "mod_jrun22.so";
	private static final String CONNECTOR_APACHE2_GCC3 = "gcc3/";
    /**
    * Minimum supported versions
    */
    private static int AP_SERVER_PATCHLEVEL = 43;
	private static int AP_SERVER_PATCHLEVEL_RH89 = 40;
	private static final String APACHE2_MMN_MAJOR = "20020903";
	private static final String APACHE2_MMN_MAJOR_RH89 = "20020628";

    /**
     * Constructs an ApacheInstaller object for installing the Apache connector.
     *
     * @throws ConnectorInstallerException
     * @throws IOException
     */
    ApacheInstaller() throws ConnectorInstallerException, IOException
    {
		 apache2PatchLevel = AP_SERVER_PATCHLEVEL;
		 // The Red Hat 8 and 9 rule in this message corresponds to the lower minimum chosen from
		 // the magic number in isNewGccVersionRequired.
		 supportedVersionStr = "1.3.12 or higher and 2.0."+AP_SERVER_PATCHLEVEL+" or higher, if not Red Hat 8 or 9, or 2.0."+AP_SERVER_PATCHLEVEL_RH89+" or higher, if Red Hat 8 or 9";
         wsVersionStr = CIConstants.UNKNOWN_VALUE;
    }


    /**
     * Install the Apache connector based on the provided Web Server and JRun
     * Server information. 
     *
     * @exception Exception
     */
	@Override
	public void installConnector() throws Exception 
	{
        /* 
         * Restart only if the web server is currently running
         */
        installConnector(getStateWS().isStarted());
    }

    /**
     * Install the Apache connector based on the provided Web Server and JRun
     * Server information. 
     *
     * @param bRestart - if true, this method will restart the web server to
     * load the newly installed connector
     * @exception Exception
     */
    @Override
    public void installConnector(boolean bRestart) throws Exception
    {
        // The web server directory is the one holding httpd.conf, not ServerRoot.
        File confFile = new File( wsInfo.getWebServerDir() + CONF_FILE );
        if (!confFile.isFile())
            throw new ConnectorInstallerException(
                RB.getString(this, "ConnectorInstaller.InvalidConfigDir",
                             confFile.getParent(),wsInfo.getWebServerDisplay()));

        /* Back up the configuration file before it is changed */
        CIUtil.backupFile(wsInfo.getWebServerDir() + CONF_FILE);

        /* Check that this web server isn't configured already */
		PropertyFileEditor propEditor = new PropertyFileEditor();
        // A non-null entry means this web server is already in the key file, so installing twice
        // is refused.
        WebServerInfo oldWsInfo = propEditor.findEntry(wsInfo);
        if(oldWsInfo != null)
        {
            throw new ConnectorInstallerException(
                RB.getString(this, "CI.WebServerAlreadyConfigured"));
        }

        if(wsInfo.getApacheApxs() == false)
        {
        	// isValidVersion runs first in this condition, so apache2PatchLevel has already been
        	// adjusted when it is compared. Only a 2.0 build below that level is rejected here
        	// with the specific minimum-version message.
        	if(!isValidVersion() && wsMajorVer == 2 && wsMinorVer == 0 && wsBuildNum < apache2PatchLevel)
        	{
				throw new WSVersionNotSupportedException(RB.getString(this, "CI.Apache2MinVersion",wsVersionStr,String.valueOf(apache2PatchLevel)));
        	}
        }

	/*
	 * Apache 2.2 is not supported on HP-UX PA-RISC
	 */
	if(wsInfo.getPlatform() == "pa_risc-hpux"	&&
	   wsMajorVer == 2 && wsMinorVer == 2)
	{
		throw new WSVersionNotSupportedException(RB.getString(this, "CI.ApacheVersionNotSupport", wsVersionStr));
	}

        /* Ask httpd whether DSO support is compiled in */
        isDsoConfigured();

        /* This will find the path or throw an exception */
        getServerBinPath();

        /* Find the control script, needed for the restart */
        if ((File.separatorChar == '/') && bRestart)
            getScriptPath();

        /* Read the contents of the configuration file */
        ApacheConfEditor confEditor = new ApacheConfEditor( confFile , wsInfo.isColdFusion());
        confEditor.readApacheFile();

        /* Create the jrun<ws> directory */
        File jrunWsDir = createJRunWsDir();
        
        /* Extract or build the connector */
        copyFiles( jrunWsDir , wsInfo.isForcedExtract() );

        /*  Build the connector properties */
        String connectorPath = jrunWsDir+File.separator+getConnectorName();
        OrderedProperties props = getConnectorProperties(connectorPath);

		/*
		 * Add the connector module to the generated properties
		 */
		props.put("module",getModuleName());

        /* 
         *  Build the Web mappings for httpd.conf
		 */
        props.put( "map" , wsInfo.getAllMappings(" ") );

        /*
         * Check for ColdFusion Web Root
         */
        if( wsInfo.isColdFusion() && wsInfo.getCFWebRoot() != null )
        {
            props.put( "cfwebroot" , wsInfo.getCFWebRoot() );
        }

        /* Update httpd.conf */
        confEditor.insert(props);

        /* Create a readme file describing what was installed */
        createReadmeFile();

        /* Add the web server information to the key file */
        propEditor.updateEntry( jrunWsDir.getName(), wsInfo, jrunInfo );
		// The key file is written only after httpd.conf has been updated, so an earlier failure
		// leaves no entry for this server.
		propEditor.writePropertyFile();

        /* Bounce web server */
        if (bRestart)
        {
            restartWS();
        }
    }


    /**
     * Remove the Apache connector.
     *
     * @exception Exception
     */
	@Override
	public void removeConnector() throws Exception 
	{
        /* 
         * Restart only if the web server is currently running
         */
        removeConnector(getStateWS().isStarted());
    }

    /**
     * Remove the Apache connector.
     *
     * @param bRestart - if true, this method will restart the web server to
     * stop using the connector.
     * @exception Exception
     */
	@Override
	public void removeConnector(boolean bRestart) throws Exception 
    {
        File jrunWsDir;
        PropertyFileEditor propEditor = new PropertyFileEditor();

        /* If we have a direct path, use it */
        if ( (jrunWsDir = wsInfo.getJRunWebServerDir()) == null)
        {
            /* otherwise try to retrieve it from the keyfile */
            wsInfo = propEditor.findEntry(wsInfo);

            /* Complain if the web server is not configured */
            if (wsInfo == null)
            {
                throw new ConnectorInstallerException(
                    RB.getString(this, "CI.WebServerNotConfigured"));
            }

            jrunWsDir = wsInfo.getJRunWebServerDir();
        }
        if (Trace.ci)
        {
            Trace.trace("removeConnector("+bRestart+"): jrunWsDir is " + jrunWsDir);
            Trace.trace("removeConnector(): script is " + wsInfo.getApacheScriptPath());
        }

        /* Edit httpd.conf to remove our entries */
        try 
        {
            // A missing or unreadable httpd.conf does not stop removal. The files and key file
            // entry are still removed.
            ApacheConfEditor confEditor = new ApacheConfEditor(
                new File(wsInfo.getWebServerDir() + CONF_FILE), wsInfo.isColdFusion());
            confEditor.readApacheFile();
            confEditor.remove();
        } 
        catch (IOException | ConnectorInstallerException io)
        {
            /* Ignore */
            CIUtil.logDebug(io.getMessage());
        }

        /* Stop the NT service in order to remove the files */
        if (bRestart  && File.separatorChar == '\\')
        {
            // The NT service is stopped so the connector files can be deleted. A failure is
            // ignored, and deletion is still attempted.
            try { stopWS(); } catch (Exception e) { }
        }

        removeJRunWsDir();

        /* Remove the web server information from the key file */
        propEditor.removeEntry(jrunWsDir.getName());
		propEditor.writePropertyFile();

        /* Bounce the web server */
        if (bRestart)
        {
            // On Windows the service was already stopped above, so it only needs starting.
            // Elsewhere the control script restarts it.
            if (File.separatorChar == '\\')
                startWS();
            else
                restartWS();
        }
    }


    /**
     * Modify the Apache connector.
     *
     * @exception Exception
     */
	@Override
	public void modifyConnector() throws Exception
	{
        /* 
         * Restart only if the web server is currently running
         */
        modifyConnector(getStateWS().isStarted());
    }


    /**
     * Modify the Apache connector.
     *
     * @param bRestart - if true, this method will restart the web server to
     * load the modified connector
     * @exception Exception
     */
	@Override
	public void modifyConnector(boolean bRestart) throws Exception
	{
        throw new ConnectorInstallerException("modifyConnector TBD");
    }


	@Override
	public void getConnectorConfig() throws Exception 
	{
		throw new ConnectorInstallerException("getConnectorConfig TBD");
    }


	@Override
	public void upgradeConfigFile(OrderedProperties props) throws Exception
	{
        String confFilePath = wsInfo.getWebServerDir() + CONF_FILE;

        File confFile = new File(confFilePath);

        /* Back up the configuration file before it is changed */
        CIUtil.backupFile( confFilePath );

        /* Upgrade the connector properties in the configuration file */
        ApacheConfEditor confEditor = new ApacheConfEditor(confFile, wsInfo.isColdFusion());
        confEditor.upgradeProperties(props);
    }

    /**
     * Starts the web server: the NT service on Windows, the control script otherwise.
     */
	@Override
	public void startWS() throws WebServerException 
	{
        if (File.separatorChar == '\\')
        {
            try
            {
                // A false return and an exception from the service call both fall through to the
                // error below.
                if (new Win32Handler().startNTService(getServiceName())) 
                {
                    CIUtil.logInfo(RB.getString(this, "ConnectorInstaller.StartNTService", getServiceName()));
                    return; /* everything went smoothly, return here! */
                }
            }
            catch (Exception e)
            {
            }
            throw new WebServerException(
                wsInfo.getWebServer(),
                RB.getString(this, "ConnectorInstaller.StartNTServiceErr", getServiceName()) );
        }
        else
        {
            int exitCode = 0;
            boolean caughtException = false;
            try {
                String cmd =
                    getScriptPath() + START_ARG_UNIX;
                exitCode = CIUtil.exec(cmd);
            } catch (Exception e) {
                caughtException = true;
            } finally {
                // A nonzero exit code and an exception from exec both end as the same
                // WebServerException. The original exception is dropped.
                if (exitCode != 0 || caughtException)
                    throw new WebServerException(
                        wsInfo.getWebServer(),
                        RB.getString(this, "ConnectorInstaller.StartServiceErr", wsInfo.getWebServerDisplay()));
            }
            CIUtil.logInfo(RB.getString(this, "ConnectorInstaller.StartService", wsInfo.getWebServerDisplay()));
        }
    }


    /**
     * Stops the web server: the NT service on Windows, the control script otherwise.
     */
	@Override
	public void stopWS() throws WebServerException
	{
        if (File.separatorChar == '\\')
        {
            try
            {
                if (new Win32Handler().stopNTService(getServiceName())) 
                {
                    CIUtil.logInfo(RB.getString(this, "ConnectorInstaller.StopNTService", getServiceName()));
                    return; /* everything went smoothly, return here! */
                }
            }
            catch (Exception e)
            {
            }
            throw new WebServerException(wsInfo.getWebServer(),
                RB.getString(this, "ConnectorInstaller.StopNTServiceErr", getServiceName()));
        }
        else
        {
            // The stop script runs unless the status query reports the server as stopped,
            // including when the state is unknown.
            if(!getStateWS().isStopped())
            {
                int exitCode = 0;
                boolean caughtException = false;
                try {
                    String cmd =
                        getScriptPath() + STOP_ARG_UNIX;
                    exitCode = CIUtil.exec(cmd);
                } catch (Exception e) {
                    caughtException = true;
                } finally {
                    if (exitCode != 0 || caughtException)
                        throw new WebServerException(
                            wsInfo.getWebServer(),
                            RB.getString(this, "ConnectorInstaller.StopServiceErr", wsInfo.getWebServerDisplay()));
                }
                CIUtil.logInfo(RB.getString(this, "ConnectorInstaller.StopService", wsInfo.getWebServerDisplay()));
            }
        }
    }


    /**
     * Restarts the web server: stop and start on Windows, the control script otherwise.
     */
	@Override
	public void restartWS() throws WebServerException
	{
        if (File.separatorChar == '\\')
        {
            stopWS();
            startWS();
        }
        else
        {
            int exitCode = 0;
            boolean caughtException = false;
            try {
                String cmd = getScriptPath() + RESTART_ARG_UNIX;
                exitCode = CIUtil.exec(cmd);
            } catch (Exception e) {
                caughtException = true;
            } finally {
                if (exitCode != 0 || caughtException)
                    throw new WebServerException(
                        wsInfo.getWebServer(),
                        RB.getString(this, "ConnectorInstaller.RestartServiceErr", wsInfo.getWebServerDisplay()));
            }
            CIUtil.logInfo(RB.getString(this, "ConnectorInstaller.RestartService", wsInfo.getWebServerDisplay()));
        }
	}


    /**
     * Retrieves the Apache web server state from information provided 
     * by the operating system.
     *
     * @return WebServerState starting and stopping information
     * @see WebServerState
     */
    @Override
    public WebServerState getStateWS()
    { 
        // If the query fails or no line matches, the state stays as newly constructed.
        WebServerState wsState = new WebServerState();

        /* Query the system to see if it is running */
        if (File.separatorChar == '\\')
        {
            try 
            { 
                wsState = getNTServiceState(getServiceName()); 
            } 
            catch (Exception e) { /* ignore */ }
        }
        else
        {
            BufferedReader in = null;
            String cmd = "";

            try {
                Runtime runtime = Runtime.getRuntime();
                cmd = getScriptPath() + STATUS_ARG_UNIX;
                // Run through the shell, as CIUtil.exec does, so that a quoted script path holds.
                Process p = runtime.exec(new String[] {"sh", "-c", cmd});
                in = new BufferedReader(new InputStreamReader(p.getInputStream()));
                String line;
                /* The first line that tells the state decides it */
                while ((line = in.readLine()) != null) {
                    CIUtil.logDebug(line);
                    // The first line that mentions "stopped" or "running" decides the state.
                    // "stopped" is tested first on each line.
                    if (line.indexOf("stopped") >= 0) {
                        wsState.setStopped();
                        break;
                    }
                    else if (line.indexOf("running") >= 0) {
                        wsState.setStarted();
                        break;
                    }
                }
                p.waitFor();
            } catch (Exception e) {
            } finally {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
        }

        if (Trace.ci)
        {
            Trace.trace("getStateWS: " + wsState);
        }
        return wsState;
    }


	/**
	 * Return path of the Apache control script 
	 */
	private String getScriptPath() throws ConnectorInstallerException, IOException
	{
        if (scriptPath == null)
		{
            // Without one on the command line, the script recorded for this configuration is used.
            WebServerInfo entry = new PropertyFileEditor().findEntry(wsInfo);
            if (entry != null && wsInfo.getApacheScriptPath().length() == 0)
                wsInfo.setApacheScriptPath(entry.getApacheScriptPath());
            /* if provided on command line */
            if(wsInfo.getApacheScriptPath().length() > 0)
            {
                // A path given on the command line is quoted for the shell. A path found by
                // searching is used as is.
                scriptPath = CIUtil.quotePath( wsInfo.getApacheScriptPath() );
                CIUtil.logDebug(RB.getString(this, "CI.ApacheScriptPath", scriptPath));
            }
            else
            {
                File f = null;
                String[] pathPtr = (!isStronghold) ? unixScriptPaths : unixStrongholdScriptPaths;
                for (int i = 0; i < pathPtr.length; i++)
                {
                    // Entries starting with the separator are absolute. The rest are relative to
                    // ServerRoot, so the ServerRoot copy is tried first. The first existing file
                    // wins and is cached.
                    if (pathPtr[i].charAt(0) == File.separatorChar)
                        f = new File(pathPtr[i]);
                    else
                        f = new File(getServerRoot(), pathPtr[i]);
                    if (f.isFile())
                    {
                        scriptPath = f.getPath();
                        CIUtil.logInfo(RB.getString(this, "CI.ApacheScriptPath", scriptPath));
                        return(scriptPath);
                    }
                    CIUtil.logDebug(RB.getString(this, "ConnectorInstaller.FileNotFound", f.getPath()));
                }
                throw new ConnectorInstallerException(
                    RB.getString(this, "CI.BadApacheScriptPath"));
            }
        }
		return(scriptPath);
    }


	/**
	 * Return ServBinPath for Apache Server
	 */
	private String getServerBinPath() throws ConnectorInstallerException
	{
        if (serverBinPath == null)
        {
            /* if provided on the command line */
            if(wsInfo.getApacheBinPath().length() > 0)
            {
                serverBinPath = wsInfo.getApacheBinPath();
                CIUtil.logDebug(RB.getString(this, "CI.ApacheBinPath", serverBinPath));
            }
            else
            {
                String[] pathList = (File.separatorChar == '\\') ?
                    ntBinPaths : unixBinPaths; 
                File f = null;

                for (int i = 0; i < pathList.length; i++)
                {
                    // Same rule as the script search: ServerRoot's own binary comes before the
                    // system-wide locations, and the order of the arrays is the search order.
                    if (pathList[i].charAt(0) == File.separatorChar)
                        f = new File(pathList[i]);
                    else
                        f = new File(getServerRoot(), pathList[i]);
                    if (f.isFile())
                    {
                        serverBinPath = f.getPath();
                        CIUtil.logInfo(RB.getString(this, "CI.ApacheBinPath", serverBinPath));
                        return(serverBinPath);
                    }
                    CIUtil.logDebug(RB.getString(this, "ConnectorInstaller.FileNotFound", f.getPath()));
                }
                throw new ConnectorInstallerException(RB.getString(this, "CI.BadApacheBinPath"));
            }
        }
		return(serverBinPath);
	}

    private File getServerRoot()
    {
        if (serverRoot == null)
            serverRoot = new File(wsInfo.getWebServerDir()).getParentFile();
        return(serverRoot);
    }

   /** Not used by constructor.
     */
    @Override
    public boolean isValidVersion() throws ConnectorInstallerException
    {
        BufferedReader in = null;
        boolean valid = false;

	String VERSION_STRING = "Server version:";
	String APACHE_STRING = "Apache";
	String SLASH_STRING = "/";
	String STRONGHOLD_STRING = "Stronghold";
        /*
         * Determine whether a gcc3-built module is required; this may
         * also select the connector resource.
         */
        isNewGccVersionRequired();

        /*
         * Try for the version string passed in as a system property
         */
        if (parseVersionStr(System.getProperty("WSConfig.WebServerVersion")))
        {
            return(true);
        }

        /* Invoke 'httpd -v' to query the web server version */
        String cmd = "";
        try {
             // Example: a binary at /opt/apache/bin/httpd gives LD_LIBRARY_PATH=/opt/apache/lib.
             // Passing an env array to exec replaces the child's whole environment, so this is the
             // only variable httpd sees.
             String[] env = { LD_LIBRARY_PATH + "=" + 
                new File(new File(getServerBinPath()).getParent()).getParent() 
                + File.separatorChar + "lib" };
             Runtime runtime = Runtime.getRuntime();
             String line;

             if (File.separatorChar == '/')
             {
                 /* 
                  * In case the user has set LD_LIBRARY_PATH, make sure
                  * it's included.
                  */
                 try {
                     Process envProcess = runtime.exec("env");
                     in = new BufferedReader(new InputStreamReader(envProcess.getInputStream()));
                     String ld_path = "";
                     while ((line = in.readLine()) != null) 
                     {
                         if (line.startsWith(LD_LIBRARY_PATH))
                         {
                             int index = line.indexOf('=');
                             ld_path += line.substring(index+1);
                             break;
                         }
                     }
                     // The inherited value goes after the server's own lib directory. If none is
                     // set, the result ends with a bare separator, such as "/opt/apache/lib:".
                     env[0] += File.pathSeparator + ld_path;
                 } catch (Exception e)
                 {
                     System.out.println(e.getMessage());
                 }
             }
             if (Trace.ci) Trace.trace(env[0]);
             cmd = getServerBinPath() + " -v";
             Process p = runtime.exec(cmd, env);
             in = new BufferedReader(new InputStreamReader(p.getErrorStream()));
             while ((line = in.readLine()) != null) 
             {
                 System.out.println(line);
             }
             in = new BufferedReader(new InputStreamReader(p.getInputStream()));
             /*
              * Search each line of output until the version string is found
              */
             while ((line = in.readLine()) != null) 
             {
                 int beginIndex;

                 /*
                  * The version follows the slash after "Apache" on the
                  * "Server version:" line
                  */
                 if ((beginIndex = line.indexOf(VERSION_STRING)) >= 0 &&
                     (beginIndex = line.indexOf(APACHE_STRING, beginIndex)) >= 0 &&
                     (beginIndex = line.indexOf(SLASH_STRING, beginIndex)) >= 0)
                 {
                     // For "Server version: Apache/2.0.52 (Unix)" the text after the slash is
                     // "2.0.52 (Unix)". wsVersionStr keeps that text even when parsing fails, so
                     // the message below can show it.
                     beginIndex += SLASH_STRING.length();
                     if (parseVersionStr(wsVersionStr = line.substring(beginIndex)))
                     {
                        if (line.indexOf(STRONGHOLD_STRING) >= 0)
                            isStronghold = true;
                        CIUtil.logInfo(line);
                        valid = true;
                     }
                     // Only the first "Server version:" line is considered, whether it parsed or
                     // not.
                     break;
                 } else CIUtil.logDebug(line);
             }

             p.waitFor();

        } catch (Exception e) {
            throw new ConnectorInstallerException(
                RB.getString(this, "CI.BadApacheVersion", cmd, new File(getServerBinPath())));
        } finally {
            try { in.close(); } catch (Exception e) {}
        }

        if (!valid)
        {
            String msg = RB.getString(this, "ConnectorInstaller.WSVersionNotSupported",
              wsVersionStr, supportedVersionStr);
            CIUtil.logInfo(msg);
        }

        return (valid);
    }

    private boolean parseVersionStr(String verStr)
    {
        if (verStr == null)
            return(false);

        // Tokens split on both '.' and space, so "2.0.52 (Unix)" yields 2, 0 and 52 from the first
        // three tokens. A first three tokens that are not all numeric throw NumberFormatException
        // to the caller, and fewer than three tokens return false.
        StringTokenizer tok = new StringTokenizer(verStr, ". ");
        if (tok.countTokens() >= 3)
        {
            wsMajorVer = Integer.parseInt(tok.nextToken());
            wsMinorVer = Integer.parseInt(tok.nextToken());
            wsBuildNum = Integer.parseInt(tok.nextToken());
            if (Trace.ci)
                Trace.trace("version "+wsMajorVer+"."+wsMinorVer+"."+wsBuildNum+
                    " (min "+apache2PatchLevel+")");
            // A version passes when it is 2.x with a minor above 0, 2.0 with a build of at least
            // apache2PatchLevel, or 1.3 with a build of at least 12. With the default level of 43,
            // "2.0.43" and "2.2.3" pass, "2.0.42" fails, "1.3.12" passes and "1.3.9" fails. Any
            // other major version fails.
            if ((wsMajorVer == 2 &&
                    (wsMinorVer > 0 || wsBuildNum >= apache2PatchLevel)) ||
                (wsMajorVer == 1 && wsMinorVer == 3 && wsBuildNum >= 12))
            {
                return(true);
            }
        }
        return(false);
    }

    /**
     *  Check for the version of gcc and rpm required.
     *
     */
    private boolean isNewGccVersionRequired() throws WSVersionNotSupportedException
    {
        boolean forceGcc2 = false;
        boolean forceGcc3 = false;

        String redhatVersionFile = "/etc/redhat-release";
        // Only Linux systems with /etc/redhat-release are checked. Everywhere else the default
        // resource name is used.
        if (wsInfo.getOSName().compareToIgnoreCase("linux") != 0 ||
            !new File(redhatVersionFile).exists())
            return(false);

        /* 
         * Always check first for override, in case user wants non-gcc3
         */
       String gccVersion = System.getProperty("WSConfig.gcc");
       if (gccVersion != null)
       {
           // "3" or any "3.x" forces the gcc3 build. Any other value forces the older build and
           // stops the release check from choosing gcc3.
           if (gccVersion.equals("3") || gccVersion.startsWith("3."))
               forceGcc3 = true;
           else
               forceGcc2 = true;
       }

        BufferedReader in = null;
        String cmd = "";
        int major=0;
        Runtime runtime = Runtime.getRuntime();

        /* Check the Linux operating system version */
        try {
            cmd = "cat " + redhatVersionFile;
            Process p = runtime.exec(cmd);
            in = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String line;
            String osVersionStr;
            while ((line = in.readLine()) != null) 
            {
                int beginIndex;
                if ((beginIndex = line.indexOf("release ")) >= 0)
                {
                    final String releaseTag = "release ";
                    beginIndex += releaseTag.length();
                    // The release number ends at the first space or dot after "release ". "release
                    // 9 (x)" gives 9, and "release 7.3 (x)" gives 7. With neither terminator, the
                    // line is skipped without a version.
                    int endIndex1 = line.indexOf(" ", beginIndex);
                    int endIndex2 = line.indexOf(".", beginIndex);
                    if (endIndex1 > 0 || endIndex2 > 0)
                    {
                        int endIndex;
                        if (endIndex1 > 0 && endIndex2 > 0)
                           endIndex = (endIndex1 <= endIndex2) ? endIndex1 : endIndex2;
                        else if (endIndex1 > 0)
                           endIndex = endIndex1;
                        else
                           endIndex = endIndex2;
                        osVersionStr = line.substring(beginIndex, endIndex);
                        major = Integer.parseInt(osVersionStr);
                        CIUtil.logInfo(line);
                        if (Trace.ci)
                           Trace.trace("OS version: "+osVersionStr+" ("+major+")");
                        // Every release major other than 7 and 2 needs the gcc3 build, unless
                        // WSConfig.gcc forced the other build. A property value of "3" forces gcc3
                        // even on 7 or 2.
                        if (major != 7 && major != 2)
                        {
                            if (!forceGcc2)
                               forceGcc3 = true;
                            if (Trace.ci)
                               Trace.trace("connector built with gcc3 or compat-glibc-7.x rpm required");
                        }
                    }
                    /* Only the first release line is considered */
                    break;
                }
            }
            p.waitFor();
        } catch (Exception e)
        {
           if (Trace.ci)
               Trace.trace("exception executing "+cmd+" continuing...");
        } finally {
            try { in.close(); } catch (Exception e) {}
        }

        String magic_module_number="";
        if (forceGcc3) {
          /*
         * Further check for the version of Apache and the Module Magic Number.
         */
            try {
                String[] env = { LD_LIBRARY_PATH + "=" +
                new File(new File(getServerBinPath()).getParent()).getParent()
                + File.separatorChar + "lib" };
                String line;

                if (File.separatorChar == '/')
                {
                    /*
                     * In case the user has set LD_LIBRARY_PATH, make sure
                     * it's included.
                     */
                    try {
                        Process envProcess = runtime.exec("env");
                        in = new BufferedReader(new InputStreamReader(envProcess.getInputStream()));
                        String ld_path = "";
                        while ((line = in.readLine()) != null)
                        {
                            if (line.startsWith(LD_LIBRARY_PATH))
                            {
                                int index = line.indexOf('=');
                                ld_path += line.substring(index+1);
                                break;
                            }
                        }
                        env[0] += File.pathSeparator + ld_path;
                    } catch (Exception e)
                    {
                        System.out.println(e.getMessage());
                    }
                }
                if (Trace.ci) Trace.trace(env[0]);
                cmd = getServerBinPath() + " -V";
                Process p = runtime.exec(cmd, env);
                in = new BufferedReader(new InputStreamReader(p.getInputStream()));
                /*
                 * Search each line of output until the MMN string is found
                 */
                while ((line = in.readLine()) != null)
                {
                    final String mmnTag = "Module Magic Number: ";
                    final String mmn_httpd = "20020628:";
                    final String mmn_apache2 = "20020903:";

                    int beginIndex;

                    if ((beginIndex = line.indexOf(mmnTag)) >= 0)
                    {
                        if (Trace.ci) Trace.trace(line);
                        beginIndex += mmnTag.length();

                        // The line reads like "Module Magic Number: 20020628:0". Only the major
                        // part before the colon is matched.
                        if (line.indexOf(mmn_httpd, beginIndex) >= 0)
                        {
                            magic_module_number=APACHE2_MMN_MAJOR_RH89;
                        }
                        else if (line.indexOf(mmn_apache2, beginIndex) >= 0)
                        {
                            magic_module_number=APACHE2_MMN_MAJOR;
                        }
                        else
                        {
                                // An unrecognised magic number switches to building the module
                                // with apxs, so copyFiles compiles instead of extracting.
                                wsInfo.setApacheApxs(true);
                                CIUtil.logInfo(RB.getString(this, "CI.ApacheMagicNumberMismatch", line, APACHE2_MMN_MAJOR_RH89, APACHE2_MMN_MAJOR));
                                CIUtil.logInfo("Attempting to build connector from sources");
                        }
                        break;
                    }
                }
                p.waitFor();

            } catch (WSVersionNotSupportedException wsex)
            {
                throw wsex;
            } catch (Exception e) {
               if (Trace.ci)
                   Trace.trace("exception executing "+cmd+" continuing...");
            } finally {
                try { in.close(); } catch (Exception e) {}
            }

            if (magic_module_number.length() > 0)
            {
               if (Trace.ci)
                   Trace.trace("Using magic number "+magic_module_number+" to determine connector");
               // Setting resourceName here overrides the default that getResourceName would
               // choose. Example: "gcc3/mod_jrun20.so.20020903".
               resourceName = CONNECTOR_APACHE2_GCC3+CONNECTOR_APACHE2+"."+magic_module_number;
               CIUtil.logDebug("Using resource "+resourceName);
               // Only this magic number lowers the accepted 2.0 build from 43 to 40.
               if (magic_module_number==APACHE2_MMN_MAJOR_RH89)
               {
                       // Only this instance's minimum changes. The static defaults stay as
                       // declared.
                       apache2PatchLevel=AP_SERVER_PATCHLEVEL_RH89;
               }
               return(true);
            }
        }
        return(false);
    }

    /**
     * Check for DSO support
     */
    private void isDsoConfigured() throws ConnectorInstallerException
    { 
        boolean isConfigured = false;
        BufferedReader in = null;
        String cmd = "";

        try {
             String[] env = { LD_LIBRARY_PATH + "=" +
                 new File(new File(getServerBinPath()).getParent()).getParent() 
                 + File.separatorChar + "lib" };
             Runtime runtime = Runtime.getRuntime();
             String line;

             if (File.separatorChar == '/')
             {
                 /*
                  * In case the user has set LD_LIBRARY_PATH, make sure
                  * it's included.
                  */
                 try {
                     Process envProcess = runtime.exec("env");
                     in = new BufferedReader(new InputStreamReader(envProcess.getInputStream()));
                     String ld_path = "";
                     while ((line = in.readLine()) != null)
                     {
                         if (line.startsWith(LD_LIBRARY_PATH))
                         {
                             int index = line.indexOf('=');
                             ld_path += line.substring(index+1);
                             break;
                         }
                     }
                     env[0] += File.pathSeparator + ld_path;
                 } catch (Exception e)
                 {
                     System.out.println(e.getMessage());
                 }
             }
             if (Trace.ci) Trace.trace(env[0]);
             cmd = getServerBinPath() + " -l";
             Process p = runtime.exec(cmd, env);
             in = new BufferedReader(new InputStreamReader(p.getErrorStream()));
             while ((line = in.readLine()) != null)
             {
                 System.out.println(line);
             }
             in = new BufferedReader(new InputStreamReader(p.getInputStream()));
             /*
              * Search each line of output until DSO support string is found
              */
             while ((line = in.readLine()) != null)
             {
                 final String moduleStr = "mod_so.c";

                 if (Trace.ci)
                     Trace.trace(line);
                 // DSO support is present when mod_so.c appears among the compiled-in modules
                 // listed by "httpd -l".
                 if(line.indexOf(moduleStr) >= 0)
                 {
                     isConfigured = true;
                     break;
                 }
             }

             p.waitFor();

        } catch (Exception e) {
            /* 
             * If httpd can't be queried, just assume DSO is configured.
             */
            CIUtil.logDebug(RB.getString(this, "CI.AssumeDSO", cmd));
            // When httpd cannot be queried, DSO support is assumed, so only a successful listing
            // without mod_so.c aborts the install.
            isConfigured = true;
        } finally {
            try { in.close(); } catch (Exception e) { }
        }

        if (!isConfigured)
            throw new ConnectorInstallerException(
                RB.getString(this, "CI.NoDSOSupport" ));
    }


	/**
	 * Module name, as expected by httpd and used in ClearModules
	 * @see		getConnectorName
	 */
	private String getModuleName() throws ConnectorInstallerException
	{
		// 2.2 and later 2.x map to mod_jrun22.c, 2.0 maps to mod_jrun20.c, and 1.3 maps to
		// mod_jrun.c. This name must match the module built or extracted by getConnectorName and
		// buildModuleFromSource.
		return( (getMajorVersion() >= 2) ? ((getMinorVersion() >= 2) ? "mod_jrun22.c" : "mod_jrun20.c") :
                                             "mod_jrun.c" );
	}

	/**
	 * Apache resource binary connector, to be copied to {@code jrun<ws>} directory
	 * @see		copyFiles
	 */
     String getResourceName() throws ConnectorInstallerException
     {
        if (resourceName == null)
        {
           // The value is cached, so a resource chosen earlier by isNewGccVersionRequired is kept.
           resourceName = (getMajorVersion() >= 2) ? ((getMinorVersion() >= 2) ? CONNECTOR_APACHE22 : CONNECTOR_APACHE2 ) :
                                                                             CONNECTOR_APACHE;
        }
        return(resourceName);
     }

    /**
     * Apache connector name, as expected by httpd and used in ClearModules
     * and elsewhere, conforming to naming convention mod_wsname.ext, where ext
     * is conventional for WS modules on the respective platforms
     * @see     getModuleName
     */
     @Override
     String getConnectorName() throws ConnectorInstallerException
     {
        return( (getMajorVersion() >= 2) ?
                ((getMinorVersion() >= 2) ? CONNECTOR_APACHE22 : CONNECTOR_APACHE2) :
                CONNECTOR_APACHE );
    }


    /**
     * Extracts the connector binary to the given directory, or builds it
     * there from source when apxs is requested
     *
     * @param jrunWsDir Directory created under the web server
     * @param force Overwrite an existing connector
     * @return boolean Returns true if the connector was extracted or built
     * @exception Exception
     */
    @Override
    boolean copyFiles(File jrunWsDir, boolean force ) throws Exception
    {
        if(wsInfo.getApacheApxs() == false)
        {
            String resource = wsInfo.getResourcePath() + getResourceName();
            String connectorPath = jrunWsDir + File.separator + getConnectorName();
            return( CIUtil.extractConnector( resource , connectorPath , force ) );
        }
        else
        {
            // An upgrade has no server connection, so the host recorded at install is used.
            String host = (jrunInfo != null) ? jrunInfo.getHost() : new StringTokenizer(
                new PropertyFileEditor().p.getProperty(jrunWsDir.getName() + CIConstants.PROPERTY_FILE_SERVER_SUFFIX), ",").nextToken();
            return( buildModuleFromSource(jrunWsDir.getPath(),host));
        }
    }


    private int getMajorVersion() throws ConnectorInstallerException
    {
      // Zero means the version has not been read yet. A real minor of 0, as in 2.0, stays 0, so
      // isValidVersion runs again on each call.
      if (wsMajorVer == 0)
        isValidVersion();
      return(wsMajorVer);
    }

    private int getMinorVersion() throws ConnectorInstallerException
    {
      if (wsMinorVer == 0)
        isValidVersion();
      return(wsMinorVer);
    }

    private String getServiceName()
    {
		if (serviceName.length() == 0)
		{
			try 
            {
                // A service name given on the command line is used first. Otherwise the name is
                // derived from the binary path. Failures leave it empty, so it is looked up again
                // on the next call.
                if((serviceName = wsInfo.getApacheNTServiceName()).length() == 0)
                {
                    serviceName =
                        new Win32Handler().getServiceNameFromPath(getServerBinPath());
                }
			} 
            catch (Exception e)
            {
                /* ignore */
            }
		}
		return serviceName;
	}


    /**
     *  Build module from source instead of using a pre-build one
     */
    private boolean buildModuleFromSource(String dir, String host) throws ConnectorInstallerException, IOException
    {
        String name = (getMajorVersion() >= 2) ? ((getMinorVersion() >= 2) ? "jrun22" : "jrun20") : "jrun";
        dir += File.separatorChar;
        JarUtils jar = new JarUtils(CIUtil.getJarDir() + File.separator + CIUtil.getJarFilename());

        jar.extractToDir("connectors/src/", dir);

        // apxs is looked for beside the httpd binary, with apxs2 as the fallback name.
        String apxsPath = new File(getServerBinPath()).getParent() + File.separatorChar + "apxs";
        if (!new File(apxsPath).exists())
        {
            String apxs2Path = new File(getServerBinPath()).getParent() + File.separatorChar + "apxs2";
            if (new File(apxs2Path).exists())
            {
                apxsPath = apxs2Path;
            }
        }

		String cflag = "";

		InetAddress host_addr = InetAddress.getByName(host);
		// For an IPv6 host address the sources are built with USE_WINSOCK2 defined.
		if (IPUtil.isIPv6Address(host_addr))
			 cflag = " -DUSE_WINSOCK2";
        // Each source file is on its own line, continued with a backslash, so the written script
        // stays one command.
        String buildCmd = apxsPath + cflag + " -c  -Wc,-w -n " + name + " "
                          + dir + getModuleName() + " \\\n"
                          + dir + "jrun_maptable_impl.c \\\n"
                          + dir + "jrun_mutex.c \\\n"
                          + dir + "jrun_property.c \\\n"
                          + dir + "jrun_proxy.c \\\n"
                          + dir + "jrun_session.c \\\n"
                          + dir + "jrun_utils.c \\\n"
                          + dir + "platform.c \n";
        String installCmd;
        if (getMajorVersion() >= 2)
        {
            // For 2.x, apxs installs the built .la into the same directory via LIBEXECDIR. 1.3 has
            // no install step.
            installCmd =  apxsPath + " -i -S LIBEXECDIR=" + dir + " -n " + name + " "
                         + dir + "mod_" + name + ".la\n";
        }
        else
        {
            installCmd = "\n";
        }
        String stripCmd = "strip " + dir + getConnectorName() + "\n";

        String buildScript = dir + "build_" + name ;
        FileWriter fw = new FileWriter(buildScript);
        // "-e" makes the script stop at the first failing command, so strip never runs on a failed
        // build.
        fw.write("#!/bin/sh -e\n");
        fw.write("#\n");
        fw.write("# To build Apache module " + name + " for JRun/ColdFusion\n");
        fw.write("#\n");
        fw.write(buildCmd);
        fw.write(installCmd);
        fw.write(stripCmd);
        fw.close();

        CIUtil.makeExecutable(buildScript);

        // The script is written before this check, so the error can name a script the user can run
        // once apxs is installed.
        if (!new File(apxsPath).exists())
        {
           throw new ConnectorInstallerException(
            RB.getString(this, "CI.ApacheNoApxs", apxsPath)
            + " " + RB.getString(this, "CI.Apachehttpd-devel", null)
            + RB.getString(this, "CI.ApacheFromSource", buildScript) );
        }

        if (CIUtil.exec(buildScript, true) != 0)
        {
           throw new ConnectorInstallerException(
            RB.getString(this, "CI.ApacheFromSource", buildScript) );
        }
        return(true);
    }

    /**
     * Any failure, including an unreadable version, is reported as false.
     */
    public static boolean isValidVersion(String binPath)
    {
        try
        {
            ApacheInstaller installer = new ApacheInstaller();
            // A fresh WebServerInfo carries only the binary path, so the version comes from that
            // binary or from the system property.
            installer.wsInfo = new WebServerInfo();
            installer.wsInfo.setWebServer("Apache");
            installer.wsInfo.setApacheBinPath(binPath);
            return(installer.isValidVersion());
        }
        catch (Exception e)
        {
            return(false);
        }
    }
    public static void main(String[] args) throws Exception
    {
	System.err.println("isValidVersion returns "+isValidVersion("d:\\apache2\\bin\\apache.exe"));
    }
}
