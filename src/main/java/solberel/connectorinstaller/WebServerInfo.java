package solberel.connectorinstaller;

import java.io.File;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import solberel.util.FileUtils;
import solberel.util.RB;
import solberel.util.Trace;

/**
* This class stores information about the web server.
*/
public final class WebServerInfo {
    /**
     * This is the registry key read by setCFWebRoot when an empty web root is given.
     */
    private static final String CFWebRootKey = "SOFTWARE\\Adobe\\Install Data\\Adobe ColdFusion 9";
    private static final String CFWebRootValue = "WebRoot";

    private static String osArch = System.getProperty("os.arch");
    private static String osName = System.getProperty("os.name");
    private static String osVersion = System.getProperty("os.version");
    /**
     * This is computed once, in the static block, when the class loads. It stays UNKNOWN_VALUE
     * when no branch there matches.
     */
    private static String platform = CIConstants.UNKNOWN_VALUE;

    private String webServer;
    private String webServerDir;
    private File jrunWebServerDir;

    private boolean isVerboseLogging;
    private boolean isApialloc;
    private boolean isColdFusion;
    private String cfwebroot = null;
    private boolean useIISFilter;
    private boolean isFilterPrefix;

    private Vector mapVector = new Vector();
    private Vector defaultJRunMapVector = new Vector();
    private Vector defaultCfmxMapVector = new Vector();

    private boolean isApacheApxs;
	private boolean isWS64;
	private boolean isWS32;
	private boolean enableBuffer;

    private String apacheNTServiceName;
    private String apacheBinPath;
    private String apacheScriptPath;

    private boolean isForcedExtract;

    static {
        // these are the platform strings that JRun uses in its file structure
        if( platform.equalsIgnoreCase(CIConstants.UNKNOWN_VALUE) ) {
            // "64" is tested before "86" because an arch such as "x86_64" contains both; it must
            // map to a 64-bit platform such as "intel-linux64", not "intel-linux".
            if( -1 != osArch.indexOf("64") ) {
                // Windows is detected by the file separator, not by os.name.
                if(File.separatorChar == '\\') {
                    platform = "intel-win64";
                } else if (osName.equalsIgnoreCase("Linux")) {
                    platform = "intel-linux64";
                } else if (osName.equalsIgnoreCase ("Mac OS X")) {
                    platform = "intel-macosx64";
                }
            } else if(osArch.indexOf("86") != -1) {
                if(File.separatorChar == '\\') {
                    platform = "intel-win";
                } else if (osName.equalsIgnoreCase("Linux")) {
                    platform = "intel-linux";
                } else if (osName.equalsIgnoreCase ("Mac OS X")) {
                    platform = "intel-macosx";
                }
            } else if(osArch.equals("sparc")) {
                if (osName.equalsIgnoreCase("Solaris") || osName.equalsIgnoreCase("SunOS")) {
                    platform = "sparc-solaris";
                }
            } else if(osArch.equals("sparcv9")) {
                if (osName.equalsIgnoreCase("Solaris") || osName.equalsIgnoreCase("SunOS")) {
                    platform = "sparc-solaris64";
                }
            } else if(osArch.toUpperCase().startsWith("PA-RISC") || osArch.toUpperCase().startsWith("PA_RISC")) {
                if (osName.equalsIgnoreCase("HP-UX")) {
                    platform = "pa_risc-hpux";
                }
            } else if(osArch.equals("alpha")) {
                platform = "alpha-osf1";
            } else if (osName.equalsIgnoreCase("aix")) {
                platform = "ppc-aix";
            } else if (osName.equalsIgnoreCase("Mac OS X")) {
                platform = "ppc-macosx";
            }
        }

        if(Trace.ci) {
            // output CI version
            Trace.trace(ConnectorInstaller.getInfo());

            // trace all platform information
            Trace.trace("os.name: " + osName);
            Trace.trace("os.version: " + osVersion);
            Trace.trace("os.arch: " + osArch);
            Trace.trace("platform: " + platform);
        }
    }
    public WebServerInfo() {
        // webServer stays UNKNOWN_VALUE until setWebServer succeeds, so the equals calls elsewhere
        // never see null.
        webServer = CIConstants.UNKNOWN_VALUE;
        webServerDir = CIConstants.UNKNOWN_VALUE;

        defaultJRunMapVector.add(".jsp");
        defaultJRunMapVector.add(".jws");

        defaultCfmxMapVector.add(".cfm");
        defaultCfmxMapVector.add(".cfml");
        defaultCfmxMapVector.add(".cfc");
        defaultCfmxMapVector.add(".cfr");
        defaultCfmxMapVector.add(".cfswf");

        useIISFilter = false;

        isFilterPrefix = false;

        isApacheApxs = false;
		enableBuffer = true;

        // The Apache paths and service name start as "" rather than null, so their getters never
        // return null.
        apacheBinPath = "";

        apacheScriptPath = "";

        apacheNTServiceName = "";

        isForcedExtract = false;
    }

    /**
    * Constructor with web server and web server directory.
    */
    public WebServerInfo(String webServer, String webServerDir) throws ConnectorInstallerException {
        // The web server must be set first, because setWebServerDirectory branches on whether
        // webServer is "IIS".
        this();
        setWebServer(webServer);
        setWebServerDirectory(webServerDir);
    }

    /**
    * Dumps all information about web server.
    */
    public void dump(boolean full) {
        if (Trace.ci) {
            Trace.trace("web server: " + getWebServer());
            Trace.trace("web server directory: " + getWebServerDir());
            if (full) {
                Trace.trace("verbose connector logging: " + getVerboseLogging());
                Trace.trace("apialloc: " + isApialloc);
                Trace.trace("force resource extract from jar: " + isForcedExtract());
                Trace.trace("CFMX: " + isColdFusion());
                Trace.trace("mappings: " + getAllMappings());
                Trace.trace("filter mapping prefix: " + getFilterPrefix());
                if (webServer.equals("IIS")) {
                    Trace.trace("use ISAPI filter: " + getUseIISFilter());
                    if (isColdFusion()) {
                        Trace.trace("cfwebroot: " + getCFWebRoot());
                    }
                } else if (webServer.equals("Apache") && File.separatorChar != '\\') {
                    Trace.trace("Apache binary: " + getApacheBinPath());
                    Trace.trace("Apache control script: " + getApacheScriptPath());
                    Trace.trace("Apache apxs: " + getApacheApxs());
                }
            }
        }
    }

    /**
     * Returns true for NT based Windows platforms (not Windows 9x).
     */
    public boolean isWindows( ) {
        if (osName.equals("Windows NT") ||
           osName.equals("Windows 2000") ||
           osName.equals("Windows XP")) {
            return true;
        } else if ((osName.startsWith("Windows ")) && (!osName.startsWith("Windows 9"))) {
            return true;
        } else {
            return false;
        }
    }

    public String getOSName( )
    {
        return osName;
    }

    public String getPlatform( )
    {
        return platform;
	}

    public String getWebServer( )
    {
        return webServer;
	}

    public String getWebServerDir( )
    {
        return webServerDir;
    }

	/**
	* Returns the canonical web server directory (including WebSite dir for IIS).
	*/
	public String formatWebServerDir( ) {
            String wsDir;
		try {
			// For IIS the stored value is a site key or name, not a filesystem path. Any failure
			// gives UNKNOWN_VALUE instead of an exception.
			if (getWebServer().equals("IIS")) {
				wsDir = CIUtil.quotePath(IISWebSites.getSiteName(getWebServerDir()));
			}
			else {
				wsDir = CIUtil.quotePath(new File(getWebServerDir()).getCanonicalPath());
			}
        }
		catch (Exception e) {
			wsDir = CIConstants.UNKNOWN_VALUE;
        }
		return wsDir;
	}

	public File getJRunWebServerDir( )
	{
		return jrunWebServerDir;
	}

    /**
     * Returns the display names of the web servers supported on the current platform.
     */
    public Vector getSupportedWebServers( )
        {
        Vector list = new Vector( );

        // The display strings here must equal those returned by getWebServerDisplay, because
        // isSupportedWebServer matches by contains. On Windows platforms the list stays empty
        // unless isWindows is true. An unrecognised platform also gets an empty list, so
        // setWebServer rejects every server there.
        if ((platform.equals("intel-win")) ||
            (platform.equals("intel-win64")) )
        {
            if( isWindows( ) )
            {
                list.addElement("Internet Information Server (IIS)");
                list.addElement("Apache");
                list.addElement("Sun ONE Web Server (iPlanet)");
                list.addElement("Netscape Enterprise Server (NES)");
            }
        }
        else if ((platform.equals("intel-linux") ||
                 (platform.equals("intel-linux64"))) )
        {
            list.addElement("Apache");
            list.addElement("Sun ONE Web Server (iPlanet)");
            list.addElement("Netscape Enterprise Server (NES)");
        }
        else if (platform.equals("sparc-solaris"))
        {
            list.addElement("Apache");
            list.addElement("Sun ONE Web Server (iPlanet)");
            list.addElement("Netscape Enterprise Server (NES)");
        }
        else if (platform.equals("sparc-solaris64"))
        {
            list.addElement("Apache");
            list.addElement("Sun ONE Web Server (iPlanet)");
        }
        else if (platform.equals("pa_risc-hpux"))
        {
            list.addElement("Apache");
            list.addElement("Sun ONE Web Server (iPlanet)");
            list.addElement("Netscape Enterprise Server (NES)");
        }
        else if (platform.equals("alpha-osf1"))
        {
            list.addElement("Apache");
            list.addElement("Sun ONE Web Server (iPlanet)");
            list.addElement("Netscape Enterprise Server (NES)");
        }
        else if (platform.equals("ppc-aix"))
        {
            list.addElement("Apache");
            list.addElement("Sun ONE Web Server (iPlanet)");
            list.addElement("Netscape Enterprise Server (NES)");
        }
        else if (platform.equals("ppc-macosx"))
        {
            list.addElement("Apache");
        }
        else if (platform.equals("intel-macosx") || platform.equals("intel-macosx64"))
        {
            list.addElement("Apache");
        }
        return list;
    }

    /**
     * Returns true if the web server is supported on the current platform.
     */
    public boolean isSupportedWebServer(String wsCode) {
        // An unknown code maps to UNKNOWN_VALUE, which is never in the list, so the result is
        // false.
        String displayName = getWebServerDisplay(wsCode);
        return getSupportedWebServers().contains(displayName);
    }

    /**
     * Returns the display name for a web server given the web server code (IIS, Apache, etc).
     */
    public String getWebServerDisplay(String wsCode) {
        if(wsCode.equalsIgnoreCase("IIS")) {
            return "Internet Information Server (IIS)";
        } else if(wsCode.equalsIgnoreCase("Apache")) {
            return "Apache";
        } else if(wsCode.equalsIgnoreCase("NES")) {
            return "Netscape Enterprise Server (NES)";
        } else if(wsCode.equalsIgnoreCase("iPlanet")) {
            return "Sun ONE Web Server (iPlanet)";
        }
        return CIConstants.UNKNOWN_VALUE;
    }

    /**
     * Returns the display name for the selected-web server.
     */
    public String getWebServerDisplay() {
        return getWebServerDisplay(getWebServer());
    }

    /**
     * Returns the selected web server code (IIS, Apache, etc) for a web server display name.
     */
    public String getSelectedWebServer(Object displayName) {
        // Matching is exact and case-sensitive, unlike getWebServerDisplay(String), which ignores
        // case.
        if(displayName.equals("Internet Information Server (IIS)")) {
            return "IIS";
        }
        else if( displayName.equals("Apache") ) {
            return "Apache";
        }
        else if(displayName.equals("Sun ONE Web Server (iPlanet)")) {
            return "iPlanet";
        }
        else if(displayName.equals("Netscape Enterprise Server (NES)")) {
            return "NES";
        }
        return CIConstants.UNKNOWN_VALUE;
    }

    /**
        * If ws represents a supported webserver on the current OS then
        * sets the web server, else throws ConnectorInstallerException stating
        * this webserver is not supported on this OS.
        */
    public void setWebServer(String ws) throws ConnectorInstallerException {

        // A null ws throws NullPointerException here, not ConnectorInstallerException.
        if( ws.length() == 0 )
            {
            throw new ConnectorInstallerException(RB.getString(this, "ConnectorInstaller.NoWS"));
            }

        // allow for SunONE as a web server name.
        if("SunONE".equalsIgnoreCase(ws)) {
            ws = "iPlanet";
        }

        // webServer takes the canonical spelling before the platform check below, so when that
        // check throws, webServer has already changed.
        if( "IIS".equalsIgnoreCase(ws) )
            {
            webServer = "IIS";
            }
        else if( "Apache".equalsIgnoreCase(ws) )
            {
            webServer = "Apache";
            }
        else if( "NES".equalsIgnoreCase(ws) )
            {
            webServer = "NES";
            }
        else if( "iPlanet".equalsIgnoreCase(ws) )
            {
            webServer = "iPlanet";
            }
        else
            {
            if( ws.length() == 0 )
                {
                throw new ConnectorInstallerException(RB.getString(this, "ConnectorInstaller.NoWS"));
                }
            else
                {
                throw new ConnectorInstallerException(RB.getString(this, "ConnectorInstaller.WSNotSupported", ws));
                }
            }

        if( !isSupportedWebServer(ws) )
            {
            throw new ConnectorInstallerException(
                                                 RB.getString(this, "ConnectorInstaller.WSNotSupportedOnOS", ws, osName));
            }

    }

    public void setWebServerDirectory( String wsDir )
        throws ConnectorInstallerException
        {
    	// Strip quotation marks off of webServerDir if they exist.  This may happen because it
    	// is passed to a batch/shell script via a command line, thus "$ARG" versus $ARG.
    	if(wsDir != null && wsDir.length() != 0 && wsDir.startsWith("\"") && wsDir.endsWith("\"")
    		&& wsDir.length() > 2) {
    		wsDir = wsDir.substring(1,wsDir.length() - 1);
    	}

        // An IIS value is first tried as a metabase key. Otherwise getSiteName is called only so
        // its failure can propagate; its result is discarded and the raw value is stored.
        if (webServer.equals("IIS")) {
        	if (wsDir != null && wsDir.length() != 0) {
            	try {
            		// It's a metabase key format or CI will fail at this point.
                	webServerDir = IISWebSites.getSiteMetabaseKey(wsDir);
                }
                catch (ConnectorInstallerException e) {
                	//not valid metabase keys - attempt to get the sitename from the path.
					IISWebSites.getSiteName(wsDir);
					webServerDir = wsDir;
                }
			}
		    else {
		    	throw new ConnectorInstallerException(RB.getString(this, "ConnectorInstaller.NoIISWebSite"));
		    }
        } else {
        	if(wsDir == null || wsDir.length() == 0) {
            	throw new ConnectorInstallerException(RB.getString(this, "ConnectorInstaller.NoConfigDir"));
            }
            else {
	            File dir = new File(wsDir);
	            // The directory must exist when this is called; a file or a missing path raises
	            // DirNotFound.
	            if (dir.isDirectory()) {
	                webServerDir = FileUtils.getPath(dir);
	            } else {
	                throw new ConnectorInstallerException(RB.getString(this, "ConnectorInstaller.DirNotFound", wsDir));
	            }
            }
		}

    }

    /**
    * Sets JRun web server directory.
    */
    public void setJRunWebServerDir(File jrunWebServerDir) {
        this.jrunWebServerDir = jrunWebServerDir;
    }

    String getResourcePath( ) throws Exception
    {
        // This uses the currently selected web server.
        return getResourcePath( webServer );
    }
    
    /**
     * Returns the path of the prebuilt connector resources for the web server and platform.
     */
    String getResourcePath(String ws) throws Exception
    {
        String wsDir;

        // IIS
        if ("IIS".equals(ws) ) {
            wsDir = "isapi";
        }
        // Apache
        else if ("Apache".equals(ws) ) {
            wsDir = "apache";
        }
        // iPlanet or NES
        else if ("NES".equals(ws) || "iPlanet".equals(ws)) {
            wsDir = "nsapi";
        }
        // not supported
        else {
            wsDir = CIConstants.UNKNOWN_VALUE;
        }

        // determine the proper platform directory
        if( -1 != platform.indexOf("sparc-solaris") && ! isWS64 ) {
            return "connectors/" + wsDir + "/sparc-solaris/prebuilt/";
        }
        else if( isWS32 && platform.equals("intel-win64") ) {
            return "connectors/" + wsDir + "/intel-win/prebuilt/";
        } 
        else if( isWS32 && platform.equals("intel-linux64") ) {
            return "connectors/" + wsDir + "/intel-linux/prebuilt/";
        }
        else if( isWS32 && platform.equals("intel-macosx64") ) {
            // The live os.arch is read again here: on a 64-bit Mac a 32-bit web server raises
            // WebServer32Err when the JVM reports "x86_64", instead of returning the 32-bit path.
            if( -1 != System.getProperty("os.arch").indexOf("x86_64") ) {
                throw new ConnectorInstallerException( 
                    RB.getString(this, "ConnectorInstaller.WebServer32Err") );
            }
            else {
                return "connectors/" + wsDir + "/intel-macosx/prebuilt/";
            }
        }
        else {
            return "connectors/" + wsDir + "/" + platform + "/prebuilt/";
        }
    }

    /**
     * Sets verbose logging for the connector errors.
     */
    public void setVerboseLogging(boolean verbose) {
        isVerboseLogging = verbose;
    }

    /**
     * Returns true if verbose logging for the connector is enabled.
     */
    public boolean getVerboseLogging() {
        return isVerboseLogging;
    }

    /**
     * Sets whether to use apialloc or not.
     */
    public void setApialloc(boolean apialloc) {
        isApialloc = apialloc;
    }
   
    public boolean setWS64( )
    {
        return isWS64;
    }

    public boolean isWS64() {
        return isWS64;
    }
    
    public boolean isBufferEnabled() {
	return enableBuffer;
    }
    
    /**
     * Returns whether to use apialloc or not.
     */
    public boolean getApialloc() {
        return isApialloc;
    }

    /**
     * Sets whether to use Apxs for Apache.
     * Apxs is not supported on windows - silently ignore.
     */
    public void setApacheApxs(boolean apxs) {
        // Only systems whose separator is '/' record the flag; elsewhere it stays false.
        if (File.separatorChar == '/') {
            isApacheApxs = apxs;
        }
    }

    /**
     * Returns whether to use Apxs for Apache.
     */
    public boolean getApacheApxs() {
        return isApacheApxs;
    }

    /**
     * Sets the Apache NT service name.
     *
     * Letters, digits, underscore '_', hyphen '-' and space are valid.  A string with any other characters
     * will throw an exception.
     *
     * @throws ConnectorInstallerException
     */
    public void setApacheNTServiceName(String serviceName) throws ConnectorInstallerException {
        // On non-Windows systems the call is ignored and the name stays "".
        if (File.separatorChar != '\\') {
            return;
        }

        // The name is trimmed, checked for emptiness, and then one surrounding quote pair is
        // removed before the character check. For example, "  \"Apache 2\" " becomes Apache 2.
        serviceName = serviceName.trim();
        if(serviceName.length() == 0){
            throw new ConnectorInstallerException(RB.getString(this, "ConnectorInstaller.NoServiceName", serviceName));
        }

        if(serviceName.charAt(0) == '\"' && serviceName.charAt(serviceName.length() - 1) == '\"') {
            serviceName = serviceName.substring(1, serviceName.length() - 1);
        }

        char[] chars = serviceName.toCharArray();
        for (int i= 0; i < chars.length; i++) {
            // isLetterOrDigit also accepts non-ASCII letters and digits.
            if (!Character.isLetterOrDigit(chars[i]) &&
                (chars[i] != '_') &&
                (chars[i] != '-') &&
                (chars[i] != ' ')) {
                throw new ConnectorInstallerException(RB.getString(this, "ConnectorInstaller.BadValue", serviceName));
            }
        }
        this.apacheNTServiceName = serviceName;

    }

    /**
     * Gets the Apache NT service name.
     */
    public String getApacheNTServiceName() {
        return this.apacheNTServiceName;
    }

    /**
     * Sets the path to the Apache installation binary.
     *
     * @throws ConnectorInstallerException
     */
    public void setApacheBinPath(String path) throws ConnectorInstallerException {
        // A blank path leaves the previous value in place. The error message shows the path as
        // passed, before trimming and unquoting.
        String binPath = path.trim();
        if(binPath.length() == 0){
            return;
        }
        binPath = CIUtil.unquotePath(binPath);
        if(!(new File(binPath)).isFile()) {
            throw new ConnectorInstallerException(RB.getString(this, "ConnectorInstaller.FileNotFound", path));
        }
        apacheBinPath = CIUtil.getPath(new File(binPath));
    }

    /**
     * Gets the path to the Apache installation binary.
     */
    public String getApacheBinPath() {
        return this.apacheBinPath;
    }

    /**
     * Sets the path to the Apache control script.
     *
     * Ignored on windows platforms.
     *
     * @throws ConnectorInstallerException
     */
    public void setApacheScriptPath(String path) throws ConnectorInstallerException {
        // On Windows the script path is never set and stays "".
        if (File.separatorChar == '\\') {
            return;
        }

        String scriptPath = path.trim();
        if(scriptPath.length() == 0){
            return;
        }
        scriptPath = CIUtil.unquotePath(scriptPath);
        if(!(new File(scriptPath)).isFile()) {
            throw new ConnectorInstallerException(RB.getString(this, "ConnectorInstaller.FileNotFound", path));
        }
        apacheScriptPath = CIUtil.getPath(new File(scriptPath));
    }

    /**
     * Gets the the path to the Apache control script.
     */
    public String getApacheScriptPath() {
        return this.apacheScriptPath;
    }

    /**
     * Sets whether to use the prefix syntax for the web server filter mapping.
     */
    public void setFilterPrefix(boolean enabled) {
        isFilterPrefix = enabled;
    }

    /**
     * Returns whether to use the prefix syntax or the suffix syntax for the web server filter mapping.
     */
    public boolean getFilterPrefix() {
        return isFilterPrefix;
    }

    /**
     * Sets whether to use IIS filter or not.
     */
    public void setUseIISFilter(boolean enabled) {
        useIISFilter = enabled;
    }

    /**
     * Returns whether to use IIS filter or not.
     */
    public boolean getUseIISFilter() {
        // The stored flag applies only to IIS; for any other server this returns false whatever
        // was set.
        if (webServer.equals("IIS")) {
            return useIISFilter;
        }
        return false;
    }

    /**
     * Returns whether mappings exist or not.
     */
    public boolean getUseMappings() {
        return mapVector.size() > 0;
    }

    /**
     * Returns a list of only those mappings set by the user.
     */
    public String getSetMappings() {
        return vectorToString(mapVector, ",");
    }

    /**
     * Returns a mapping list of the mappings set + default mappings.
     */
    public String getAllMappings() {
        return vectorToString(getAllMappingsVector(), ",");
    }

    /**
     * Returns a mapping list by merging the mappings set + default mappings.  It uses the specified delimiter.
     */
    public String getAllMappings(String sep) {
        return vectorToString(getAllMappingsVector(), sep);
    }

    /**
     * Returns a mapping vector by merging the mappings set + default mappings.
     */
    public Vector getAllMappingsVector() {

        //the cfhbmxml mapping is not a typical mapping so it is hardcoded here
        if(isColdFusion() && webServer.equals("IIS") && !defaultCfmxMapVector.contains(".hbmxml")) {
            defaultCfmxMapVector.add(".hbmxml");
        }

        // Defaults come first, then user mappings in insertion order, with duplicates skipped. For
        // example, user ".jsp,.htm" without ColdFusion gives ".jsp,.jws,.htm".
        Vector mergedMappings = getDefaultMappingsVector();
        String map;
        Iterator i = mapVector.iterator();

        while(i.hasNext()) {
            map = (String)i.next();
            if(!mergedMappings.contains(map)) {
                mergedMappings.add(map);
            }
        }

        return mergedMappings;
    }


    /**
     * Returns a list of default mappings.
     */
    public Vector getDefaultMappingsVector() {
        // The defaults are copied so that callers adding to the result leave the stored defaults
        // unchanged.
        Vector v = new Vector(defaultJRunMapVector);

        if(isColdFusion()) {
            v.addAll(defaultCfmxMapVector);
        }

        return v;
    }

    /**
     * Converts a vector to a delimted string.
     */
    private String vectorToString(Vector v, String sep) {
        // An empty vector gives "", and the separator goes only between elements.
        StringBuffer s = new StringBuffer();
        for(int i=0; i<v.size(); i++) {
            if (i > 0)
                s.append(sep);
            s.append(v.elementAt(i));
        }
        return s.toString();
    }

    /**
     * Sets the mapping list.
     */
    public void setMappings(String newMapList) throws ConnectorInstallerException {
        // ">= 2" lets a bare pair of quotes become empty, which the next check rejects. Only one
        // pair of surrounding quotes is removed.
        if(newMapList.startsWith("\"") && newMapList.endsWith("\"") && newMapList.length() >= 2) {
            newMapList = newMapList.substring(1, newMapList.length() - 1);
        }

        if(newMapList.length() == 0) {
            throw new ConnectorInstallerException(RB.getString(this, "ConnectorInstaller.BadMapList", "-map"));
        }

        StringTokenizer tok = new StringTokenizer(newMapList, ",");
        String mapExt;
        // Consecutive commas are skipped by StringTokenizer, but a blank token such as " " trims
        // to "" and fails the "." test. Tokens read before a bad one have already been added.
        // Calls add to the existing list rather than replacing it.
        while(tok.hasMoreTokens()) {
            mapExt =  tok.nextToken().trim();
            if(!mapExt.startsWith(".")) {
                throw new ConnectorInstallerException(RB.getString(this, "ConnectorInstaller.BadMapList", "-map"));
            }
            if(!mapVector.contains(mapExt)) {
                mapVector.add(mapExt);
            }
        }
    }

    /**
     * Sets the vector of mapping extensions.
     */
    public void setMappingsVector(Vector v) {
        // The vector is stored by reference, so later setMappings calls add to the caller's
        // vector.
        mapVector = v;
    }

    /**
     * Returns true if this is a ColdFusion application.
     */
    public boolean isColdFusion() {
        return isColdFusion;
    }

    /**
     * Sets whether this is a ColdFusion application.
     */
    public void setColdFusion(boolean isCF) {
        isColdFusion = isCF;
    }

    /**
     *  Sets whether using a 64bit web server
     */
    public void setWS64(boolean is64) {
        isWS64 = is64;
    }

    /**
     *  Sets whether using a 32bit web server
     */
    public void setWS32(boolean is32) {
        isWS32 = is32;
    }
    
    /**
     *  Sets whether to enable or disable the connector buffer
     */
    public void setEnableBuffer(boolean bBuffer) {
	this.enableBuffer = bBuffer;
    }
    
    /**
     * Returns the ColdFusion web root.
     */
    public String getCFWebRoot() {
        return cfwebroot;
    }

    /**
     * Sets the ColdFusion web root. If the directory is not valid then throw an exception.
     * Get the ColdFusion web root path from the registry if it is not specified.
     */
    public void setCFWebRoot(String cfwebroot) throws ConnectorInstallerException {
        //Strip out <null> value.
        if(cfwebroot == null || cfwebroot.equals("<null>")){
            this.cfwebroot = null;
        } else {
            // An empty value means the path is read from the registry key above.
            if(cfwebroot.length() == 0){

                /*
                 * Get path to ColdFusion web root from the registry.
                 */
                Exception savedEx = null;
                try {
                    Win32Handler handler = new Win32Handler();
                    cfwebroot = handler.getRegString(CFWebRootKey, CFWebRootValue);
                    if(Trace.ci) Trace.trace("registry key \""+CFWebRootKey+"\\"+CFWebRootValue+"\\");
                    CIUtil.logInfo("Using " + cfwebroot + " for cfwebroot");
                } catch (Exception e) {
                    if(Trace.ci) Trace.trace("Registry key \""+CFWebRootKey+"\\"+CFWebRootValue+"\\"+" not found.");

                    try {
                        Win32Handler handler = new Win32Handler();
                        cfwebroot = handler.getRegString(CFWebRootKey, CFWebRootValue);
                        if(Trace.ci) Trace.trace("registry key \""+CFWebRootKey+"\\"+CFWebRootValue+"\\");
                        CIUtil.logInfo("Using " + cfwebroot + " for cfwebroot");
                    } catch (Exception ee) {
                        if(Trace.ci) Trace.trace("Registry key \""+CFWebRootKey+"\\"+CFWebRootValue+"\\"+" not found.");
                        savedEx = e;
                    }
                }

                // A missing registry value or a read error raises NoCFWebRoot, naming the key and
                // value that were tried.
                if (cfwebroot == null || savedEx != null) {
                    throw new ConnectorInstallerException(RB.getString(this, "ConnectorInstaller.NoCFWebRoot", CFWebRootKey, CFWebRootValue));
                }
            }

            // Surrounding quotes are removed before the directory test. IIS stores the path
            // through CIUtil.getPath, and the other servers through FileUtils.getPath.
            File dir = new File(CIUtil.unquotePath(cfwebroot));
            if(dir.isDirectory()) {
                if (webServer.equals("IIS")) {
                    this.cfwebroot = CIUtil.getPath(dir);
                } else {
                    this.cfwebroot = FileUtils.getPath(dir);
                }

            } else {
                throw new ConnectorInstallerException(RB.getString(this, "ConnectorInstaller.DirNotFound", cfwebroot));
            }
        }
    }

    /**
     * Returns whether to force connector resource extract files from the connector jar.
     */
    public boolean isForcedExtract() {
        // ColdFusion always forces extraction, whatever the flag says.
        return isForcedExtract || isColdFusion();
    }

}
