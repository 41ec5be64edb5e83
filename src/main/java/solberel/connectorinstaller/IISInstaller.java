package solberel.connectorinstaller;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ListIterator;
import java.util.Vector;

import solberel.util.OrderedProperties;
import solberel.util.RB;
import solberel.util.Trace;

/**
 * Installs the JRun connector on IIS.
 */
public class IISInstaller extends WebServerInstaller {

    /* Name of the IIS filter to be added. */
    private static final String JRUN_FILTER_NAME = "JRun Connector Filter";
    /* Description of the IIS filter to be added. */
    private static final String JRUN_FILTER_DESC = "JRun4 Connector Filter";
    /* Name of the IIS web service extension to be added. */
    private static final String JRUN_WEBSVCEXT_NAME = "Macromedia Server Extensions";
    /* Application tag name for the IIS web service extension to be added.
     * MORE: Localize. */
    private static final String JRUN_APP_TAG = "Macromedia Servers";
    /* Group identifier for the IIS web service extension. MORE: localize. */
    private static final String JRUN_GROUP_ID = "MACRSRV";
    /* The display name of the w3svc service, e.g. for messages. */
    private static final String SERVICE_DISPLAY_NAME = "\"World Wide Web Publishing Service\"";
    /**
     * W3SVC is the service that is started, stopped and queried. IISAdmin is only checked for
     * being disabled.
     */
    private static final String W3SVC_SERVICE_NAME = "W3SVC";
    private static final String IISADMIN_SERVICE_NAME = "IISAdmin";
    /* Directory name where JSPs and servlets live. */
    private static final String JRUN_SCRIPTS_DIR = "JRunScripts";
    /* Wildcard mapping */
    private static final String WILDCARD_MAP = "*";
    /* IIS_VERSION_MAJOR_MIN identifies the lowest major version supported and the
     * IIS_VERSION_MAJOR_MAX identifies the highest major version supported.
     * VERSIONS_SUPPORTED lists the supported versions as an informational
     * string. */
    private static final int IIS_VERSION_MAJOR_MIN = 4;
    private static final int IIS_VERSION_MAJOR_MAX = 7;
    private static final String VERSIONS_SUPPORTED = "4.x, 5.x, 6.x, 7.x";
    
    /**
     * jrun.dll with jrun.ini before IIS6. On IIS6, the wildcard dll uses jrun_iis6_wildcard.ini
     * and the stub uses jrun_iis6.ini.
     */
    private static final String IIS_CONNECTOR5 = "jrun.dll";
    private static final String IIS_CONNECTOR6_STUB = "jrun_iis6.dll";
    private static final String IIS_CONNECTOR6_WILDCARD = "jrun_iis6_wildcard.dll";
    private static final String IIS5_INI = "jrun.ini";
    private static final String IIS6_WILDCARD_INI = "jrun_iis6_wildcard.ini";
    private static final String IIS6_INI = "jrun_iis6.ini";
    
    protected Win32Handler handler;
    private boolean isIIS6 = false;

    IISInstaller() throws ConnectorInstallerException, IOException {
        this.supportedVersionStr = VERSIONS_SUPPORTED;
        this.wsMajorVer = IISWebSites.getIISMajorVer();
        this.wsMinorVer = IISWebSites.getIISMinorVer();
        this.wsVersionStr = IISWebSites.getIISVersionStr();
        // Fixed at construction. It picks the connector dll, the ini file name and whether a stub
        // is used.
        this.isIIS6 = IISWebSites.isIIS6();
        this.handler = new Win32Handler();
    }

    /**
     * Install the JRun connector; the web server will be restarted
     * after the reconfiguration if it is running.
     */
    public void installConnector() throws Exception {
        // The server is restarted only if W3SVC is running now.
        installConnector(getStateWS().isStarted());
    }

    /**
     * Installs the JRun connector.
     *
     * @param bRestart <code>true</code> if the server should be restarted
     * after the reconfiguration, <code>false</code> otherwise.
     */
    public void installConnector(boolean bRestart) throws Exception {
        
        //
        // Verify IIS is a supported version
        //
        if (!isValidVersion())
            throw new WSVersionNotSupportedException(
                    RB.getString(this, "ConnectorInstaller.WSVersionNotSupported",
                            wsVersionStr, supportedVersionStr));

        //
        // Verify the IIS Administrator Service is not disabled.  Disabled
        // means its state is not started, but its startup type is disabled.
        //
        WebServerState adminSvcState = getNTServiceState(IISADMIN_SERVICE_NAME);
        // Install is refused only when IISAdmin is both disabled and stopped. A disabled but
        // running service passes.
        if (adminSvcState.isDisabled() && adminSvcState.isStopped())         
            throw new ConnectorInstallerException(RB.getString(this, 
                    "CI.IISAdminServiceDisabled"));

        /* 
         * Verify the web site is either 1) unconfigured or 2) global with the same 
         * parameters passed on the command line. Update the web server directory 
         * virtual directories and script maps if the configuration 
         * matches. This does nothing if the returned web server info is null. 
         */
        PropertyFileEditor propEditor = new PropertyFileEditor();
        WebServerInfo oldWsInfo = propEditor.findEntry(wsInfo);
        IISWebSites webSites = new IISWebSites(propEditor, true);
        if (oldWsInfo != null) {
            // A web server dir of "0" is the global entry covering all sites.
            if (oldWsInfo.getWebServerDir().equals("0")) {
                // A global entry can be re-applied only if the new request matches it. The filter
                // flag, the mapping flag and the CF web root must be the same. When mappings are
                // used, every new mapping must already be in the old list, so the new list may be
                // a subset but not add anything.
                if (oldWsInfo.getUseIISFilter() != wsInfo.getUseIISFilter() ||
                        oldWsInfo.getUseMappings() != wsInfo.getUseMappings() ||
                        !cfWebRootMatch(oldWsInfo.getCFWebRoot(), wsInfo.getCFWebRoot()) ||
                        (oldWsInfo.getUseMappings() && 
                        !oldWsInfo.getAllMappingsVector().containsAll(
                                wsInfo.getAllMappingsVector()))) {
                    throw new ConnectorInstallerException(RB.getString(this,
                            "CI.IISGlobalAlreadyConfigured",
                            RB.getString(this, "CI.IISAllSitesGuiTag")));
                }
            
                /* Set the script maps for unconfigured sites (since
                 * new sites may have been added). The filter is not set here. */
                String connectorPath = oldWsInfo.getJRunWebServerDir() + 
                        File.separator + getConnectorName();
                // Only sites not yet configured get the maps, so sites added since the global
                // install are picked up. The filter is not set again.
                if (isIIS6) {
                    setAllScriptMaps(webSites, WILDCARD_MAP, connectorPath);
                    setAllScriptMaps(webSites, oldWsInfo.getAllMappings(), getStubExtPath());
                }
                else {
                    setAllVirtualDirectoriesForJRun(webSites, 
                            oldWsInfo.getJRunWebServerDir());
                    setAllScriptMaps(webSites, oldWsInfo.getAllMappings(), 
                            connectorPath);
                }
            
                // Configure all sites for CF
                if (oldWsInfo.isColdFusion()) {
                    setAllForCF(webSites, oldWsInfo.getCFWebRoot());
                }
                // Returns without rewriting the ini file, updating the property file or restarting
                // the server, even when bRestart is true.
                return;
            }
            else {
                // A per-site entry already exists, and reinstalling over it is refused.
                throw new ConnectorInstallerException(
                        RB.getString(this, "CI.WebServerAlreadyConfigured"));
            }
        }
        else if (webSites.isConfiguredUnderGlobal(wsInfo.getWebServerDir())) {
            // Unconfigured; remove from old global settings
            try { removeSiteFromGlobal(propEditor, wsInfo.getWebServerDir()); }
            catch (ConnectorInstallerException cie) { }
        }
    
        // Create the jrunWsDir
        File jrunWsDir = createJRunWsDir();
        
        // Copy the connector
        try {
            copyFiles(jrunWsDir, wsInfo.isForcedExtract());
        } catch (Exception e) {
            throw e;
        }
    
        // Write the jrun config file
        File iniFile = new File(jrunWsDir + File.separator + getIniFileName());
        // The connector ini is always recreated from scratch, replacing any existing file.
        try {
            PrintWriter pw = new PrintWriter(new BufferedWriter(
                    new FileWriter(iniFile)));
            CIUtil.logDebug(RB.getString(this, "ConnectorInstaller.CreateFile", iniFile));
            pw.println("verbose=" + wsInfo.getVerboseLogging());
            // On IIS6 no JRunScripts virtual dir is created, so scriptpath and ignoresuffixmap are
            // written only before IIS6.
            if (!isIIS6) 
                pw.println("scriptpath=/" + JRUN_SCRIPTS_DIR + "/" + getConnectorName());
            pw.println("serverstore=" + getServerstoreFile());
            pw.println("bootstrap=" + jrunInfo.getProxyServerUrl());
            pw.println("apialloc=" + wsInfo.getApialloc());
            if (!isIIS6)
                pw.println("ignoresuffixmap=" + wsInfo.getFilterPrefix());
            // These commented lines are found again by upgradeConfigFile through their exact
            // "#name" prefixes. Rename them together.
            pw.println("#errorurl=url <optionally redirect to this URL on errors>");
            pw.println("#proxyretryinterval=600 <number of seconds to wait before trying to reconnect to unreachable clustered server>");
            pw.println("#connecttimeout=15 <number of seconds to wait on a socket connect to a jrun server>");
            pw.println("#recvtimeout=300 <number of seconds to wait on a socket receive to a jrun server>");
            pw.println("#sendtimeout=15 <number of seconds to wait on a socket send to a jrun server>");
            pw.close();
        } catch (IOException e) {
            throw new ConnectorInstallerException(RB.getString(this, "ConnectorInstaller.WriteFileErr", iniFile));
        } catch (Exception e) {
            throw e;
        }
        
        // The IIS6 ini lives in the shared JRun dir and is written only when absent, so a later
        // install never overwrites it. A write failure is only logged and does not stop the
        // install.
        if (isIIS6) {
            //write jrun_iis6.ini if it's not already there.
            iniFile = new File(CIUtil.getJRunDir() + File.separator + IIS6_INI);
            if (!iniFile.exists()) {
                try {
                    PrintWriter pw = new PrintWriter(new BufferedWriter(
                            new FileWriter(iniFile)));
                    CIUtil.logDebug(RB.getString(this, "ConnectorInstaller.CreateFile", iniFile));
                    pw.println("verbose=" + wsInfo.getVerboseLogging());
                    pw.println("#errorurl=url <optionally redirect to this URL on errors>");
                    pw.close();            
                } catch (Exception e) {
                    CIUtil.logDebug(RB.getString(this, "ConnectorInstaller.WriteFileErr",iniFile));
                }
            }
        }
        
        String connectorPath = wsInfo.getJRunWebServerDir() + File.separator + getConnectorName();
        if (wsInfo.getWebServerDir().equals("0")) {
            //global install
            if (isIIS6) {
                // On IIS6, every request goes through the "*" wildcard map to the wildcard
                // connector. The user's extension mappings point at the stub dll in the JRun dir.
                setAllScriptMaps(webSites, WILDCARD_MAP, connectorPath);
                setAllScriptMaps(webSites, wsInfo.getAllMappings(), getStubExtPath());
            }
            else {
                // Set up the virtual dir for all except already configured sites
                setAllVirtualDirectoriesForJRun(webSites, jrunWsDir);
                setAllScriptMaps(webSites, wsInfo.getAllMappings(), connectorPath);
            }
    
            // Configure all sites for CF
            if (wsInfo.isColdFusion()) {
                setAllForCF(webSites, wsInfo.getCFWebRoot());
            }
        }
        else {
            if (isIIS6) {
                //install on just this site
                setScriptMaps(wsInfo.getWebServerDir(), WILDCARD_MAP, connectorPath);
                setScriptMaps(wsInfo.getWebServerDir(), wsInfo.getAllMappings(), getStubExtPath());
            }
            else {
                // Set up the virtual directory, script maps to use the jrun dll
                setVirtualDirectory(wsInfo.getWebServerDir(), JRUN_SCRIPTS_DIR, jrunWsDir.getPath());
                setScriptMaps(wsInfo.getWebServerDir(), wsInfo.getAllMappings(), connectorPath);
            }
            // Configure site for CF
            if (wsInfo.isColdFusion()) {
                setSiteForCF(wsInfo.getWebServerDir(), wsInfo.getCFWebRoot());
            }
        }

        // Setup the IIS Filter
        if (wsInfo.getUseIISFilter()) {
            String siteNum = wsInfo.getWebServerDir();
            // The filter is set at "/" plus the site number, so a global install uses "/0".
            int iRet = handler.setIISJrunFilter("/" + siteNum, 
                    JRUN_FILTER_NAME, JRUN_FILTER_DESC,
                    connectorPath);
            if (iRet != 0)
                throw new ConnectorInstallerException(RB.getString(this, 
                        "CI.IISCreateFilterErr", 
                        JRUN_FILTER_NAME, getSiteDisplayStr(siteNum)));

            CIUtil.logDebug("Created JRun Connector Filter for site " + 
                    getSiteDisplayStr(siteNum));
        }
        
        /* Add the web service extension, if necessary (iis6). The stub
         * also needs to be registered in the same place. */
        if (isIIS6) {
            // IIS6 needs both the wildcard connector and the stub registered as web service
            // extensions.
            setWebServiceExtension(connectorPath);
            setWebServiceExtension(getStubExtPath());
        }
        
        // The property file records the site only after every server change above has succeeded.
        // An earlier exception leaves no entry behind.
        createReadmeFile();
        propEditor.updateEntry(jrunWsDir.getName(), wsInfo, jrunInfo);
        propEditor.writePropertyFile();
                
        // The server is restarted only after the property file has been written.
        if (bRestart) restartWS();
    }

    /**
     * Removes the JRun connector for IIS.
     */
    public void removeConnector() throws Exception {
        removeConnector(getStateWS().isStarted());
    }

    /**
     * Removes the JRun connector for IIS.
     *
     * @param bRestart <code>true</code> if the server should be stopped
     * during the reconfiguration, <code>false</code> otherwise.
     */
    public void removeConnector(boolean bRestart) throws Exception {
        
        //
        // Verify the IIS Administrator Service is not disabled.  Disabled
        // means its state is not started, but its startup type is disabled.
        //
        WebServerState adminSvcState = getNTServiceState(IISADMIN_SERVICE_NAME);
        if (adminSvcState.isDisabled() && adminSvcState.isStopped())         
            throw new ConnectorInstallerException(RB.getString(this, 
                    "CI.IISAdminServiceDisabled"));

        /* Remove the ScriptMaps and virtual directory from
         * either the web site or global level. If the site is not the 
         * global site and global site settings cover it, just remove the
         * global site settings. */
        PropertyFileEditor propEditor = new PropertyFileEditor();
        // Captured before wsInfo may be replaced by the property file entry below.
        String siteNum = wsInfo.getWebServerDir();
        // Not yet looked up in the property file?
        if (wsInfo.getJRunWebServerDir() == null) {
             // Site configured?
            wsInfo = propEditor.findEntry(wsInfo);
            // No entry of its own: the site is removed from the global settings if there are any,
            // else an error is thrown. Returning here skips the stop and restart.
            if (wsInfo == null) {
                // Is it covered by global site settings?
                if (!removeSiteFromGlobal(propEditor, siteNum))
                    throw new ConnectorInstallerException(RB.getString(this, 
                        "CI.WebServerNotConfigured"));
                // Must be, so nothing more to do
                return;
            }
        }
        String connectorPath = wsInfo.getJRunWebServerDir() + File.separator +
                                        getConnectorName(); 
        if (siteNum.equals("0")) {
            IISWebSites webSites = new IISWebSites(propEditor, false);
            clearAllScriptMaps(webSites, connectorPath);
            clearAllVirtualDirectoriesForJRun(webSites);
            // Clear CF file entries
            if (wsInfo.isColdFusion())
                clearAllForCF(webSites);
        }
        else {
            // Before IIS6, getStubExtPath is null, so only the connector's maps are cleared.
            clearScriptMaps(siteNum, connectorPath, getStubExtPath());
            clearVirtualDirectory(siteNum, JRUN_SCRIPTS_DIR);
            // Clear CF file entries
            if (wsInfo.isColdFusion())
                clearSiteForCF(siteNum);
        }

        // Remove the filter
        if (wsInfo.getUseIISFilter()) {
            int iRet = handler.clearIISJrunFilter("/" + siteNum, JRUN_FILTER_NAME);
            if (iRet != 0)
                throw new ConnectorInstallerException(RB.getString(this, 
                        "CI.IISDeleteFilterErr", JRUN_FILTER_NAME, getSiteDisplayStr()));
            CIUtil.logDebug("Removed JRun Connector Filter for site " + 
                    getSiteDisplayStr());
        }
        
        /* Remove the web service extension if necessary. If no other instances
         * remain then the stub is deleted below. */
        if (isIIS6) {
            // Only the connector is removed from the extension here. The stub stays registered
            // until deleteStubExtension runs.
            clearWebServiceExtension(connectorPath);
        }
        
        //synchronize and write the property file    
        WebServerException stopException = null;
        // A failure to stop the service is held back rather than thrown. That way the directory
        // and property entry are still removed. It is thrown afterwards, so startWS is then never
        // attempted.
        if (bRestart) {
            try {
                stopWS();
            } catch (WebServerException wse) {
                stopException = wse;
            }
        }
        // Read the property key before removeJRunWsDir runs, and remove the entry with this saved
        // name.
        String key = wsInfo.getJRunWebServerDir().getName();
        removeJRunWsDir();
        propEditor.removeEntry(key);
        propEditor.writePropertyFile();

        // If no IIS sites remain, remove stub extension
        if (isIIS6 && 
                propEditor.findEntry("IIS") == null) {
            deleteStubExtension();
        }

        if (stopException != null) throw stopException;
                
        // Reached only when the stop succeeded, since a stored stop failure was thrown above.
        if (bRestart) startWS();
    }

    public void modifyConnector() throws Exception {
        modifyConnector(getStateWS().isStarted());
    }

    public void modifyConnector(boolean bRestart) throws Exception {
        throw new ConnectorInstallerException("modifyConnector TBD");
    }
    
    public void getConnectorConfig() throws Exception {
        throw new ConnectorInstallerException("getConnectorConfig TBD");
    }

    /**
     * Used by upgradeConfigFile()
     * @param outFile a handle to the file to be written to disk
     * @param filedata the vector of strings representing what should be written to the file
     */
    private void writeFile(File outFile, Vector filedata) throws Exception {
        PrintWriter writer = null;
        try {
            writer = new PrintWriter(new BufferedWriter(new FileWriter(outFile)));

              // Each element must be a String, or the cast throws ClassCastException.
              for(int i = 0; i < filedata.size(); i++) {
                  writer.println((String) filedata.elementAt(i));
              }
              writer.flush();
            
         } catch(IOException io) {
             throw new ConnectorInstallerException(RB.getString(this, "ConnectorInstaller.CommitFileErr", outFile));
         } finally {
            try { writer.close(); } catch(Exception ex) {}
        }
    }
    
    /**
     * Reads in jrun.ini, replaces the config file options with values from the newProp
     * @param newProp
     * @throws Exception
     */
    public void upgradeConfigFile(OrderedProperties newProp) throws Exception{

        // Open up the jrun.ini config file for this ws
        String line = null;
        // The vector starts with room for 50 lines and grows by 25.
        Vector filedata = new Vector(50,25);
        String confFilePath = wsInfo.getJRunWebServerDir() + File.separator + getIniFileName();
        File confFile = new File(confFilePath);
        BufferedReader reader = null;

        // Read jrun.ini into memory, updating the options that the user has changed as we go
        try {
            reader = new BufferedReader(new FileReader(confFile));

            while ((line = reader.readLine()) != null){
                // Only the commented-out option lines are replaced, and they stay commented out.
                // Every other line, including active settings, is copied through unchanged. The
                // prefixes must match the lines written by installConnector.
                if(line.startsWith("#errorurl"))
                    filedata.addElement("#errorurl=" + newProp.getProperty("errorurl"));
                else if(line.startsWith("#proxyretryinterval"))
                    filedata.addElement("#proxyretryinterval=" + newProp.getProperty("proxyretryinterval") + " <number of seconds to wait before trying to reconnect to unreachable clustered server>");
                else if(line.startsWith("#connecttimeout"))
                    filedata.addElement("#connecttimeout=" + newProp.getProperty("connecttimeout") + " <number of seconds to wait on a socket connect to a jrun server>");
                else if(line.startsWith("#recvtimeout"))
                    filedata.addElement("#recvtimeout=" + newProp.getProperty("recvtimeout") + " <number of seconds to wait on a socket receive to a jrun server>");
                else if(line.startsWith("#sendtimeout"))
                    filedata.addElement("#sendtimeout=" + newProp.getProperty("sendtimeout") + " <number of seconds to wait on a socket send to a jrun server>");
                else 
                    filedata.addElement(line);                
            }
        } catch(IOException io) {
             throw new ConnectorInstallerException(RB.getString(this, "ConnectorInstaller.LoadFileErr", confFile));
        } finally {
            try { if (reader != null) reader.close(); } catch (IOException ioe){}
        }

        // Backup jrun.ini
        CIUtil.backupFile(confFilePath);

        // Write new jrun.ini to disk
        writeFile(confFile, filedata);
        
        // The second file is read only after jrun.ini has already been backed up and rewritten. If
        // jrun_iis6.ini is missing or unreadable, the first file stays updated and an exception is
        // still thrown.
        if (isIIS6) {
            // Do the same thing for jrun_iis6.ini
            File iniFile = new File(CIUtil.getJRunDir() + File.separator + IIS6_INI);

            // Clear filedata
            reader = null;
            // Cleared so that lines from the first file are not written into the second.
            filedata.clear();

            try {
                reader = new BufferedReader(new FileReader(iniFile));
                
                while((line = reader.readLine()) != null) {
                    if (line.startsWith("#errorurl"))
                        filedata.addElement("#errorurl=" + newProp.getProperty("errorurl"));
                    else
                        filedata.addElement(line);
                }
            } catch(IOException io) {
                throw new ConnectorInstallerException(RB.getString(this, "ConnectorInstaller.LoadFileErr", iniFile));
           } finally {
               try { if (reader != null) reader.close(); } catch (IOException ioe){}
           }
        
           // Backup jrun_iis6.ini
           CIUtil.backupFile(CIUtil.getJRunDir() + File.separator + IIS6_INI);
    
           // Write jrun_iis6.ini to disk
           writeFile(iniFile, filedata);
        }
    }
    
    public void startWS() throws WebServerException {
        try {
            // A false return or any exception becomes a WebServerException. The original cause is
            // not kept.
            if (handler.startNTService(W3SVC_SERVICE_NAME)) {
                CIUtil.logInfo(RB.getString(this, "ConnectorInstaller.StartNTService", SERVICE_DISPLAY_NAME));
                return;
            }
        }
        catch (Exception e) { }
        throw new WebServerException(wsInfo.getWebServer(), 
                RB.getString(this, "ConnectorInstaller.StartNTServiceErr", 
                SERVICE_DISPLAY_NAME));
    }

    public void stopWS() throws WebServerException {
        try {
            if (handler.stopNTService(W3SVC_SERVICE_NAME)) {
                CIUtil.logInfo(RB.getString(this, "ConnectorInstaller.StopNTService", SERVICE_DISPLAY_NAME));
                return;
            }
        }
        catch (Exception e) { }
        throw new WebServerException(wsInfo.getWebServer(), 
            RB.getString(this, "ConnectorInstaller.StopNTServiceErr", 
            SERVICE_DISPLAY_NAME));
    }

    public void restartWS() throws WebServerException {
        // If the stop fails, the start is never attempted.
        stopWS();
        startWS();
    }
    
    /** 
     * Gets the state of the IIS (W3SVC) service.
     */
    public WebServerState getStateWS() {
        return getNTServiceState(W3SVC_SERVICE_NAME);
    }

    public boolean isValidVersion() {
        // Only the major version is checked, with 4 to 7 inclusive accepted. The minor version is
        // ignored.
        if (wsMajorVer >= IIS_VERSION_MAJOR_MIN &&
                wsMajorVer <= IIS_VERSION_MAJOR_MAX) {
            if (Trace.ci)
                Trace.trace(RB.getString(this, "CI.VersionIsSupported", 
                        wsInfo.getWebServerDisplay(),
                        wsVersionStr));
            return true;
        } else {
            CIUtil.logInfo(RB.getString(this, 
                    "ConnectorInstaller.WSVersionNotSupported",
                    wsVersionStr, supportedVersionStr));
            return false;
        }
    }
    
    String getSiteDisplayStr() throws ConnectorInstallerException {
        // Uses the current wsInfo. Inside removeSiteFromGlobal, that is the global entry.
        return getSiteDisplayStr(wsInfo.getWebServerDir());
    }
    
    String getSiteDisplayStr(String siteNum)throws ConnectorInstallerException {
        return CIUtil.quotePath(IISWebSites.getSiteName(siteNum)) +
            " (" + siteNum + ")";
    }
    
    /* Determines whether two web roots match. */
    private boolean cfWebRootMatch(String webRoot1, String webRoot2) {
        if (webRoot1 == null && webRoot2 == null)
            return true;
        else if (webRoot1 != null && webRoot2 != null) {
            // File.getPath normalises separators before comparing. On Windows, "C:/cf/root" and
            // "C:\\cf\\root\\" both become "C:\\cf\\root". The comparison stays case-sensitive.
            // Two nulls match; one null never does.
            String f1 = (new File(webRoot1)).getPath();
            String f2 = (new File(webRoot2)).getPath();
            if (f1.equals(f2))
                return true;
        }
        return false;
    }
    
    /* Removes the connector for a site but leaves the global GUI connector 
     * (configured connector at the server level). */
    private boolean removeSiteFromGlobal(PropertyFileEditor propEditor,
            String siteNum) throws ConnectorInstallerException {
        boolean isRemoved = false;
        // Save the current info so we can restore it later
        WebServerInfo savedInfo = wsInfo;
        // Without a global entry nothing is cleared and false is returned. The property file is
        // never changed here.
        WebServerInfo globalInfo = propEditor.findEntry("IIS", "0");
        if (globalInfo != null) {
            try {
                // clearScriptMaps reads wsInfo.getAllMappings() when deciding and reporting.
                // wsInfo is swapped to the global entry so the global mappings are used. The
                // finally block restores the caller's wsInfo even if a clear step throws.
                wsInfo = globalInfo;
                clearScriptMaps(siteNum, globalInfo.getJRunWebServerDir() +
                    File.separator + getConnectorName(), getStubExtPath());
                clearVirtualDirectory(siteNum, JRUN_SCRIPTS_DIR);
                // Clear CF file entries
                if (globalInfo.isColdFusion())
                    clearSiteForCF(siteNum);
                isRemoved = true;
            } finally {
                wsInfo = savedInfo;
            }
        }
        return isRemoved;
    }

    /* Delete the isapi stub extension dll & logging files in the stub dir. Called when
     * no more iis site is configured. Only needed on iis6 & later. */
    private boolean deleteStubExtension() {
        boolean isDeleted = false;
        try {
            /* Delete the isapi stub extension dll and logging files. */
            File f = new File(getStubExtPath());
            if (f.delete())
                CIUtil.logDebug(RB.getString(this, "ConnectorInstaller.DeleteFile", f.getPath()));
            f = new File(CIUtil.getJRunDir());
            // Deletes files in the JRun dir whose names start with "jrun" and end in ".log". A
            // failed delete is skipped silently.
            File[] fList = f.listFiles(new JRunLogFileFilter());
            for (int i = 0; i < fList.length; i++) {
                if (fList[i].delete())
                    CIUtil.logDebug(RB.getString(this, "ConnectorInstaller.DeleteFile", fList[i].getPath()));
            }
            /* in case web service extension isn't gone */
            clearWebServiceExtension(getStubExtPath());
            // False only when clearing the web service extension throws.
            isDeleted = true;
        }
        catch (ConnectorInstallerException cie) { }
        return isDeleted;
    }
    
    /** 
     * Sets the specified alias to point to the given directory.
     * @param siteNum the site number
     * @param alias the virtual directory alias
     * @param dir the full path of the directory
     */
    private void setVirtualDirectory(String siteNum, String alias, 
            String dir) throws ConnectorInstallerException {
        // The JRunScripts directory gets no read access. The CF directories pass true.
        setVirtualDirectory(siteNum, alias, dir, false);
    }
    
    private void setVirtualDirectory(String siteNum, String alias, 
        String dir, boolean readAccess) throws ConnectorInstallerException {
        
        String siteArg = "/" + siteNum;
        if (handler.setIISJrunVirtualDir(siteArg, 
                alias, dir, readAccess) != 0) 
            throw new ConnectorInstallerException(RB.getString(this, 
                    "CI.IISCreateVirtualDirErr", alias, 
                    getSiteDisplayStr(siteNum)));

        CIUtil.logDebug("Created/modified virtual directory " + alias + 
                " for site " + getSiteDisplayStr(siteNum) + " with path " + 
                dir);
        // Confirm virtual directory was created.
        if (!handler.isIISJrunVirtualDir(siteArg, alias)){
            CIUtil.logWarning("Warning: " + alias + " for " + siteArg + 
                    " was not created");   
        }
    }
    
    /** 
     * Sets the jrun virtual dir, /JRunScripts, to point to the jrunWsDir 
     * unless the site is already configured. 
     * 
     * @param jrunWsDir the full path to the jrun dir
     */
    private void setAllVirtualDirectoriesForJRun(IISWebSites webSites, File jrunWsDir) 
        throws ConnectorInstallerException {

        /* Method should only be called from global install, but
         * if iis6 the global jrun virtual dir is not created, so
         * return. */
        if (isIIS6) return;
        
        ListIterator iter = webSites.getUnconfigured().listIterator();
        WebSite site;
        
        // Global level virtual directory
        while (iter.hasNext()) {
            site = (WebSite) iter.next();
            // The global site is skipped; only individual unconfigured sites get JRunScripts.
            if (!site.isGlobalSite())
                setVirtualDirectory(site.getMetabaseKey(), JRUN_SCRIPTS_DIR, 
                        jrunWsDir.getPath());
        }
    }

    /** 
     * Sets the CFIDE and cfdocs virtual directories for the site, pointing to
     * the CF web root directory (the parent dir of CFIDE and cfdocs). Also 
     * sets the default document.
     * 
     * @param siteNum the site number
     * @param dir the full path to the CF web root directory or <code>null</code> 
     *      if running only multiserver mode
     */
    private void setSiteForCF(String siteNum, String dir) throws ConnectorInstallerException{

        // Firstly, if multiserver-only mode, skip the virtual directories.
        if (dir != null && !siteNum.equals("0")) {
            // Set the CFIDE directory
            String cfideDir = dir + File.separator + "CFIDE";
            setVirtualDirectory(siteNum, "CFIDE", cfideDir, true);

			// Set the cfdocs directory
			String cfdocsDir = dir + File.separator + "cfdocs";
			setVirtualDirectory(siteNum, "cfdocs", cfdocsDir, true);
        }
				
        // Add the default document
        setDefaultDocument(siteNum, "index.cfm");
    }

    /** 
     * Sets the CFIDE and cfdocs virtual directories for this and any sites
     * in this global that aren't already configured, pointing them to the 
     * CF web root directory (the parent dir of CFIDE). Sets the default docs
     * as well.
     * 
     * @param webSites for locating list of sites for setting CF values
     * @param dir the full path to the CF web root directory
     */
    private void setAllForCF(IISWebSites webSites, String dir) throws ConnectorInstallerException {
        WebSite site;
        // IIS6 uses the configurable sites; earlier versions use only the unconfigured ones.
        ListIterator iter = (isIIS6 ? webSites.getConfigurable().listIterator() :
             webSites.getUnconfigured().listIterator());
        while (iter.hasNext()) {
            site = (WebSite) iter.next();
            setSiteForCF(site.getMetabaseKey(), dir);
        }
    }

    /** 
     * Removes the specified alias.
     * @param siteNum the site number
     * @param alias the virtual directory alias
     */
    private void clearVirtualDirectory(String siteNum, String alias) throws
            ConnectorInstallerException {

        String siteArg = "/" + siteNum;

        int iRet = handler.clearIISJrunVirtualDir(siteArg, alias);
        // Positive return codes neither log nor throw; only negative ones are errors.
        if (iRet == 0) {
            CIUtil.logDebug("Removed virtual directory " + alias + 
                " for site " +
                getSiteDisplayStr(siteNum));
        }
        /* MORE: should the error be thrown here? */
        else if (iRet < 0) {
            throw new ConnectorInstallerException(RB.getString(this, 
                    "CI.IISDeleteVirtualDirErr", alias, getSiteDisplayStr(siteNum)));
        }
    }

    /** 
     * Removes the JRun virtual directory (/JRunScripts) from all sites.
     * @param webSites the web sites object
     */
    private void clearAllVirtualDirectoriesForJRun(IISWebSites webSites) 
        throws ConnectorInstallerException {

        WebSite site;
        
        ListIterator iter = webSites.getGlobalLevelConfigured().listIterator();
        while (iter.hasNext()) {
            site = (WebSite) iter.next();
            clearVirtualDirectory(site.getMetabaseKey(), JRUN_SCRIPTS_DIR);
        }
    }

    
    /* Clears the CFIDE and cfdocs virtual directories and default doc for
     * a site. */
    private void clearSiteForCF(String siteNum) throws ConnectorInstallerException {
        if (!siteNum.equals("0")) {
            clearVirtualDirectory(siteNum, "CFIDE");
            clearVirtualDirectory(siteNum, "cfdocs");
        }
        clearDefaultDocument(siteNum, "index.cfm");
    }

    /* Clears the CFIDE and cfdocs directories and default doc for all sites. */
    private void clearAllForCF(IISWebSites webSites) throws ConnectorInstallerException {
        WebSite site;

        // Clear global CF file entries
        clearSiteForCF("0");
        ListIterator iter = webSites.getGlobalLevelConfigured().listIterator();
        while (iter.hasNext()) {
            site = (WebSite) iter.next();
            clearSiteForCF(site.getMetabaseKey());
        }
    }

    /** 
     * Sets the specified script maps to the connector.
     * @param siteNum the site number
     * @param mappings the comma-separate list of script maps
     * @param connectorPath the full path to the connector dll
     */
    private void setScriptMaps(String siteNum, String mappings, 
        String connectorPath) throws ConnectorInstallerException {

        /* Wildcard mapping is always in the form of "*"; an empty
         * mappings list adds nothing. */
        if (mappings.length() > 0) {
            int iRet = handler.setIISScriptMap("/" + siteNum, mappings, connectorPath);
            if (iRet != 0)
                throw new ConnectorInstallerException(RB.getString(this, 
                    "CI.IISCreateMappingsErr", mappings, 
                    getSiteDisplayStr(siteNum)));

            CIUtil.logDebug("Created application extensions for site " + 
                        getSiteDisplayStr(siteNum) + " for " + connectorPath);
        }
    }

    /** 
     * Sets the specified script maps for all unconfigured sites to the connector.
     * @param webSites the web sites object
     * @param mappings the comma-separate list of script maps
     * @param connectorPath
     */
    private void setAllScriptMaps(IISWebSites webSites, String mappings, 
        String connectorPath) throws ConnectorInstallerException {
        WebSite site;
    
        ListIterator iter = webSites.getUnconfigured().listIterator();
        while (iter.hasNext()) {
            site = (WebSite) iter.next();
            setScriptMaps(site.getMetabaseKey(), mappings, connectorPath);
        }
    }

    /** 
     * Removes the script maps for the connector and, if given, the stub.
     * @param siteNum the site number
     * @param dllPath the full path to the connector dll
     * @param stubPath the full path to the stub dll, or <code>null</code>
     */
    private void clearScriptMaps(String siteNum, String dllPath, String stubPath)
            throws ConnectorInstallerException {
        clearScriptMaps(siteNum, dllPath, 0);
        if (stubPath != null) {
            clearScriptMaps(siteNum, stubPath, 1);
        }
    }
    
    private void clearScriptMaps(String siteNum, String dllPath, int isStub)
            throws ConnectorInstallerException {
        String siteArg = "/" + siteNum;

        // Only the exact version string "7.0" takes the IISConfEditor path. Any other version
        // string, including other 7.x values, uses the handler call below. isStub is 0 for the
        // connector dll and 1 for the stub.
        if (wsVersionStr.equals("7.0")) {
            try {
                IISConfEditor confEditor = new IISConfEditor(dllPath);
                confEditor.readIISFile(isStub);
                confEditor.writeIISFile();
            }
            catch (Exception e) {
                throw new ConnectorInstallerException(RB.getString(this, 
                        "CI.IISDeleteMappingsErr", wsInfo.getAllMappings(), 
                        getSiteDisplayStr(siteNum)));
            }
        }
        else if (isIIS6 || wsInfo.getAllMappings().length() > 0) {
            int iRet = handler.clearIISScriptMap(siteArg, dllPath);
            if (iRet != 0)
                throw new ConnectorInstallerException(RB.getString(this, 
                        "CI.IISDeleteMappingsErr", wsInfo.getAllMappings(), 
                        getSiteDisplayStr(siteNum)));

            CIUtil.logDebug("Removed application extensions for site " + 
                        getSiteDisplayStr(siteNum) + " for " + dllPath);
        }
        /* MORE: else nothing was deleted */
    }
        
    /** 
     * Removes the script maps at the global level and for all sites
     * configured at the global level.
     * @param webSites the web sites object
     * @param connectorPath the connector path
     */
    private void clearAllScriptMaps(IISWebSites webSites, 
        String connectorPath) throws ConnectorInstallerException {

        // Global level ScriptMaps
        clearScriptMaps("0", connectorPath, getStubExtPath());

        ListIterator iter = webSites.getGlobalLevelConfigured().listIterator();
        WebSite site;
        while (iter.hasNext()) {
            site = (WebSite) iter.next();
            clearScriptMaps(site.getMetabaseKey(), connectorPath, getStubExtPath());
        }
    }

    /**
     * Add the specified document to the specific sites default document list.
     * @param siteNum the site number
     * @param document the specific document to add
     */
    private void setDefaultDocument(String siteNum, String document) 
                                        throws ConnectorInstallerException{
        
        // If this document should not be set, return
        if (document.length() <= 0) {
            return;
        }
        
        // Add the default document
        int iRet = handler.addDefaultDocument("/" + siteNum, document);
        // Positive return codes neither log nor throw.
        if (iRet < 0){
            throw new ConnectorInstallerException(RB.getString(this, 
                    "CI.IISAddDefaultDocErr",document,getSiteDisplayStr(siteNum)));
        }
        else if (iRet == 0) 
            CIUtil.logDebug("Added default document " + document + " for site " + 
                            getSiteDisplayStr(siteNum));

    }
    
    /**
     * Remove the specified document from the specific sites default document list.
     * @param siteNum the site number
     * @param document the specific document to remove
     */
    private void clearDefaultDocument(String siteNum, String document) 
                                        throws ConnectorInstallerException{
        
        // If this document should not be removed, return
        if (document.length() <= 0) {
		 	return;
        }
        
		// Remove the default document
		int iRet = handler.removeDefaultDocument("/" + siteNum, document);
		if (iRet < 0) {
			throw new ConnectorInstallerException(RB.getString(this, 
                "CI.IISRemoveDefaultDocErr", document, getSiteDisplayStr(siteNum)));
		}
		else if (iRet == 0) 
            CIUtil.logDebug("Removed default document " + document + 
                            " from site " + getSiteDisplayStr(siteNum));
    }
    
    /** 
     * Sets the web service extension for the connector if it isn't already 
     * set. 
     * 
     * @param dllPath the path of the dll
     */
    private void setWebServiceExtension(String dllPath) 
        throws ConnectorInstallerException {

        int iRet = handler.setWebServiceExtension(JRUN_WEBSVCEXT_NAME, 
                dllPath,
                JRUN_APP_TAG,
                JRUN_GROUP_ID);
        // Negative codes throw; positive codes are accepted without a log line.
        if (iRet < 0) 
            throw new ConnectorInstallerException(RB.getString(this, 
                    "CI.IISCreateWebSvcExtErr", JRUN_WEBSVCEXT_NAME, dllPath));

        if (iRet == 0) 
            CIUtil.logDebug("Added " + dllPath + " to web service extension " +
                "\"" + JRUN_WEBSVCEXT_NAME + "\"");
    }
    
    /** 
     * Clears the web service extension for the connector. 
     * 
     * @param dllPath the path of the dll
     */
    private void clearWebServiceExtension(String dllPath) 
        throws ConnectorInstallerException {

        int iRet = handler.clearWebServiceExtension(dllPath);
        // Negative codes throw; positive codes are accepted without a log line.
        if (iRet < 0) 
            throw new ConnectorInstallerException(RB.getString(this, 
                    "CI.IISDeleteWebSvcExtErr", JRUN_WEBSVCEXT_NAME, dllPath));
        if (iRet == 0) 
            CIUtil.logDebug("Removed " + dllPath + " from web service extension " +
                    "\"" + JRUN_WEBSVCEXT_NAME + "\"");
    }

    /* Set the EnableCopySend registry value for the HTTP service
     * (Microsoft KB 840875) if it hasn't already been set. */
    private void setWriteClientAPIWorkaround() {
        String key = "SYSTEM\\CurrentControlSet\\Services\\HTTP\\Parameters";
        String valueName = "EnableCopySend";
        int value = 1;
        int iRet = handler.setRegDWORD(key, valueName, value);
        // A return of 0 means the value was newly written, so a restart is flagged. A positive
        // return means it was already set. A negative return is only logged, and the install goes
        // on.
        if (iRet == 0) {
            restartRequired = true;
            CIUtil.logDebug("Registry key " + key + ", value " + valueName + 
                " set to " + value);
        }
        else if (iRet > 0)
            CIUtil.logDebug("Registry key " + key + ", value " + valueName + 
                " already set to " + value);
        else {
            CIUtil.logError("Registry key " + key + ", value " + valueName + 
                " could not be set to " + value);
            CIUtil.logError("See http://support.microsoft.com/default.aspx?scid=kb;EN-US;840875 for more information");
        }
    }
    
    /* The name of the connector ini file: jrun_iis6_wildcard.ini on iis6,
     * jrun.ini otherwise. */
    private String getIniFileName() {
        return (isIIS6 ? IIS6_WILDCARD_INI : IIS5_INI);
    }
    
    /* Returns the path of the stub extension installed on iis6 and later.
     * The absence of a stub extension on prior servers is indicated
     * by a return value of null. */
    private String getStubExtPath() {
        // Null before IIS6. clearScriptMaps skips the stub when given null.
        return (isIIS6 ?
                CIUtil.getJRunDir() + File.separator + IIS_CONNECTOR6_STUB : null);
    }
    
    /* Name of the WebServer connector for installation and deletion check. */
    String getConnectorName() {
        return (isIIS6 ? IIS_CONNECTOR6_WILDCARD : IIS_CONNECTOR5);
    }

    /* Name of the stub used with IIS6. */
    String getConnectorStubName() {
        return IIS_CONNECTOR6_STUB;
    }
    
    /** 
     * Copy the JRun connector to the jrunWsDir.
     *
     * @param jrunWsDir the JRun web server directory path.
     * @param force <code>true</code> if an existing connector file should
     * be replaced; <code>false</code> otherwise.
     * @return <code>true</code> if the files were extracted, i.e. they
     * did not already exist or they were deleted; <code>false</code>
     * otherwise.
     */
    boolean copyFiles(File jrunWsDir, boolean force) throws Exception {

        boolean isCopied;
        
        // Copy the connector itself: jrun.dll or jrun_iis6_wildcard.dll for iis6
        String connectorPath = jrunWsDir + File.separator + getConnectorName();
        String resourcePath = wsInfo.getResourcePath() + getConnectorName();
        // True when the connector was extracted; the stub result is ORed in below.
        isCopied = CIUtil.extractConnector(resourcePath, connectorPath, force);
        
        if (isIIS6) {
            /* Copy the stub extension to the JRun dir */
            resourcePath = wsInfo.getResourcePath() + getConnectorStubName();
            // The extraction call comes before "|| isCopied" so it always runs. With the operands
            // swapped, an earlier successful copy would skip it. The stub lives in the JRun dir,
            // not in jrunWsDir, and is deleted only when no IIS entry remains. It is never forced
            // over, even on a forced extract.
            isCopied = CIUtil.extractConnector(resourcePath, getStubExtPath(), false) || isCopied;

            /* write client api workaround if needed */
            setWriteClientAPIWorkaround();
        }
        
        return isCopied;
    }
    
    static String getJRunScriptsDir() {
         return JRUN_SCRIPTS_DIR;
    }
    
    /** 
     * Nested class to filter name of the log files. 
     */
    class JRunLogFileFilter implements FilenameFilter {
        public boolean accept(File dir, String name) {
            // Case-sensitive: "jrun.log" is accepted but "JRun.log" is not.
            return name.startsWith("jrun") &&
                   name.endsWith(".log");
        }
    }

}
