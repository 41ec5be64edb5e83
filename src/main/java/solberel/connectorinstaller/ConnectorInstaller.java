/*
 * Installs, removes, upgrades and lists web server connector configurations, from either the
 * command line or a GUI. main turns switches into a Properties object layered over getDefaults(),
 * and may layer a property file on top. It then either starts the GUI frame or builds an instance
 * whose parseArgs checks flag combinations and fills wsInfo and jrunInfo. doIt runs one action
 * chosen by a fixed precedence, and the action methods read the fields parseArgs set. removeAll
 * and upgradeAll reassign wsInfo for each stored configuration before calling the single-target
 * methods. Exceptions rise to main, which maps some types to distinct exit codes.
 */
package solberel.connectorinstaller;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.ListIterator;
import java.util.MissingResourceException;
import java.util.Properties;

import javax.naming.AuthenticationException;

import solberel.connectorinstaller.gui.ConfigFrame;
import solberel.kernel.JRun;
import solberel.util.RB;
import solberel.util.Trace;

/**
 * A single instance serves one run. Its constructor parses and validates, and doIt performs the
 * chosen action, so doIt must only follow a constructor that returned normally.
 */
public class ConnectorInstaller
{
    // private constants
    private static final String INTERFACE_GUI="gui";
    /**
     * main compares the interface type against these values after lowercasing the -i value, so the
     * GUI name is matched case-insensitively.
     */
    private static final String INTERFACE_CMDLINE="cmdline";
    
    // public constants
    public static final int NORMAL_EXIT = 0;
    /**
     * Process exit codes. main's catch block maps NoServerException to 2 and
     * WSVersionNotSupportedException to 3; every other failure, including argument errors and
     * usage, gives 1.
     */
    public static final int FATAL_ERROR_EXIT = 1;
    public static final int NO_SERVER_ERROR_EXIT = 2;
    public static final int BAD_WS_VERSION_EXIT = 3;

    /**
     * Kept so that listConfigurations can read the "ws" filter after parsing.
     */
    private Properties args;
    /**
     * Stays null on the uninstall, list-configurations, list-servers and upgrade-everything paths;
     * doIt tests for null to choose upgradeAll over upgradeConnector.
     */
    private WebServerInfo wsInfo;
    /**
     * Set only on the list-servers path and the install path; remove and upgrade never touch it.
     */
    private CIJndi jrunInfo;
    private boolean isRemove;
    private boolean isListConfigurations;
    private boolean isListServers;
    private boolean isUninstall;
    private boolean isUpgrade;
    /**
     * Comes from the "restart" key, which defaults to true and is set to false only by -norestart.
     */
    private boolean doRestart;
    /**
     * The command-line coldfusion flag. remove and upgrade check it alongside
     * wsInfo.isColdFusion(), where wsInfo may come from a stored entry and not from the command
     * line.
     */
    private boolean isCF;
    
    /**
     * p must give a value for every key that parseArgs calls length() on; main ensures this
     * through getDefaults(). A missing key such as "host" would throw NullPointerException.
     */
    public ConnectorInstaller(Properties p) throws Exception, ConnectorInstallerException
    {
        parseArgs(p);
    }

    public ConnectorInstaller(Properties defaults, String propertyFile) throws FileNotFoundException, IOException, ConnectorInstallerException, Exception
    {
        // Lookups check the file's entries first and fall back to the command-line properties and
        // then their defaults, so a key in the file overrides the same switch given on the command
        // line.
        Properties p = new Properties(defaults);
        
        // load properties from given property file
        try (FileInputStream inStream = new FileInputStream(new File(propertyFile))) {
            p.load(inStream);
        }
        
        parseArgs(p);
    }
    
    private void parseArgs(Properties p) throws ConnectorInstallerException, Exception
    {
        args = p;

        // get flags
        isRemove = Boolean.valueOf(p.getProperty("remove")).booleanValue();
        isUninstall = Boolean.valueOf(p.getProperty("uninstall")).booleanValue();
        isUpgrade = Boolean.valueOf(p.getProperty("upgrade")).booleanValue();
        // One "list" switch is split by host. With no host it lists stored configurations; with a
        // host, as in -list -host myhost, it lists that host's servers.
        isListConfigurations = Boolean.valueOf(p.getProperty("list")).booleanValue() && p.getProperty("host").length() == 0;
        isListServers = Boolean.valueOf(p.getProperty("list")).booleanValue() && p.getProperty("host").length() > 0; 
        doRestart = Boolean.valueOf(p.getProperty("restart")).booleanValue();
        isCF = Boolean.valueOf(p.getProperty("coldfusion")).booleanValue();
        
        // log debugging information?
        CIUtil.setDebugEnabled(Boolean.valueOf(p.getProperty("debug")).booleanValue());

        // get ws/dir/site/host/server values
        boolean isSite = false;
        String ws = p.getProperty("ws");
        String wsDir = p.getProperty("dir");
        // "dir" takes precedence over "site". isSite only picks which option name appears in the
        // uninstall error. main stores -site under "dir", so "site" is non-empty only when it
        // comes from a property file.
        if (wsDir.length() == 0)
        {
            wsDir = p.getProperty("site");
            if (wsDir.length() > 0)
                isSite = true;                
        }

        String hostName = p.getProperty("host");
        // The default host is used for both server listing and install.
        if (hostName.length() == 0)
            hostName = CIConstants.DEFAULT_JRUN_HOST;
        
        
        // These checks reject conflicting action flags before any object is built, which lets doIt
        // rely on at most one action flag being meaningful.
        if(isRemove)
        {
            if (isListConfigurations || isListServers)
                throw new ConnectorInstallerException(RB.getString(ConnectorInstaller.class,
                    "ConnectorInstaller.Bad2Args", new String[] { new String("remove"), new String("list") }));

            if (isUninstall)
                throw new ConnectorInstallerException(RB.getString(ConnectorInstaller.class,
                    "ConnectorInstaller.Bad2Args", new String[] { new String("remove"), new String("uninstall") }));
            
            if (isUpgrade)
                throw new ConnectorInstallerException(RB.getString(ConnectorInstaller.class,
                    "ConnectorInstaller.Bad2Args", new String[] { new String("remove"), new String("upgrade") }));
        }

        if (isUpgrade)
        {
            if (isListConfigurations || isListServers)
                throw new ConnectorInstallerException(RB.getString(ConnectorInstaller.class,
                    "ConnectorInstaller.Bad2Args", new String[] { new String("upgrade"), new String("list") }));

            if (isUninstall)
                throw new ConnectorInstallerException(RB.getString(ConnectorInstaller.class,
                    "ConnectorInstaller.Bad2Args", new String[] { new String("upgrade"), new String("uninstall") }));
            
            if (isRemove)
                throw new ConnectorInstallerException(RB.getString(ConnectorInstaller.class,
                    "ConnectorInstaller.Bad2Args", new String[] { new String("upgrade"), new String("remove") }));
        }

        if (isUninstall)
        {
            if (isListConfigurations || isListServers)
                throw new ConnectorInstallerException(RB.getString(ConnectorInstaller.class,
                    "ConnectorInstaller.Bad2Args", new String[] { new String("uninstall"), new String("list") }));

            if (isUpgrade)
                throw new ConnectorInstallerException(RB.getString(ConnectorInstaller.class,
                    "ConnectorInstaller.Bad2Args", new String[] { new String("uninstall"), new String("upgrade") }));
                    
            // Uninstall always works on every stored configuration, so naming a web server,
            // directory or site with it is rejected.
            if (ws.length() > 0)
                throw new ConnectorInstallerException(RB.getString(ConnectorInstaller.class,
                    "ConnectorInstaller.Bad2Args", new String[] { new String("uninstall"), new String("ws") }));

            if (wsDir.length() > 0)
                throw new ConnectorInstallerException(RB.getString(ConnectorInstaller.class,
                    "ConnectorInstaller.Bad2Args", new String[] { new String("uninstall"), new String(isSite ? "site" : "dir") }));
            
            // Returns with wsInfo and jrunInfo still null; removeAll fills wsInfo itself.
            return;
        }

        // An upgrade with neither ws nor dir means upgrading every stored configuration; leaving
        // wsInfo null is what sends doIt to upgradeAll.
        if (isListConfigurations || (isUpgrade && ws.length() == 0 && wsDir.length() == 0))
            return;

        if (isListServers)
        {
            // Server listing needs only the connection to the host, not a web server description.
            jrunInfo = new CIJndi(hostName);
            return;
        }
        
        // get web server
        wsInfo = new WebServerInfo(ws, wsDir);
        wsInfo.setColdFusion(Boolean.valueOf(p.getProperty("coldfusion")).booleanValue());
            
        // Mapping, filter, ColdFusion web root and server or cluster selection apply only to
        // install; remove and upgrade skip this block.
        if (!this.isRemove && !this.isUpgrade)
        {
            // set CF web root
            setCFWebRoot(p.getProperty("cfwebroot"));
            
            // initialize filter prefix only flag
            String map = p.getProperty("map");
            // map is null, not empty, when -map was not given, because getDefaults supplies no
            // "map" key.
            boolean bFilterPrefix = Boolean.valueOf(p.getProperty("filter-prefix-only")).booleanValue();
            
            // prefix only flag can be used only with map
            if (bFilterPrefix && (map == null))
                throw new ConnectorInstallerException(RB.getString(ConnectorInstaller.class,
                    "ConnectorInstaller.Need2Args", new String[] { new String("filter-prefix-only"), new String("map") }));
                
            // set IIS filter usage
            if (wsInfo.getWebServer() == "IIS")
            {
                if (IISWebSites.isIIS6())
                {
                    // filter prefix only is ignored for IIS 6
                    if (bFilterPrefix)
                    {
                        CIUtil.logWarning(RB.getString(this, "ConnectorInstaller.IgnoreArgForWS",
                            new String[] { "filter-prefix-only", wsInfo.getWebServerDisplay() + " " + IISWebSites.getIISVersionStr() }));
                        bFilterPrefix = false;
                    }
                    // never use the IIS filter for IIS 6
                    wsInfo.setUseIISFilter(false);
                }
                else
                {
                    // ColdFusion always filters by prefix only
                    if (wsInfo.isColdFusion())
                        bFilterPrefix = true;
                    // use filter if no -map arg or if prefix only is specified
                    wsInfo.setUseIISFilter(map == null || bFilterPrefix);
                }
            }
            else
                wsInfo.setUseIISFilter(false);
                
            // Stored after the IIS branch so that a flag forced on or off there is the value
            // saved.
            wsInfo.setFilterPrefix(bFilterPrefix);
            
            // set map list
            if (map != null)
                wsInfo.setMappings(map);
    
            // get server or cluster name    
            String serverName = p.getProperty("server");
            String clusterName = p.getProperty("cluster");
            
            // A cluster and a server cannot both be named. With neither, the default server is
            // selected.
            if (clusterName.length() > 0)
            {
                if (serverName.length() > 0)
                    throw new ConnectorInstallerException(RB.getString(ConnectorInstaller.class,
                        "ConnectorInstaller.Bad2Args", new String[] { new String("cluster"), new String("server") }));
            }
            else
            {
                if (serverName.length() == 0)
                    serverName = CIConstants.DEFAULT_JRUN_SERVER;
            }
           
            // username and password have no defaults, so either may be null here when not
            // supplied.
            jrunInfo = new CIJndi(hostName, wsInfo.isColdFusion());
            jrunInfo.setCredentials(p.getProperty("username"), p.getProperty("password"));
    
            // A cluster, when named, is selected in place of any server.
            if (clusterName.length() > 0)
                jrunInfo.setSelectedCluster(clusterName);
            else
                jrunInfo.setSelectedServer(serverName);
        }
        
        // set extra flags
        wsInfo.setVerboseLogging(Boolean.valueOf(p.getProperty("verbose")).booleanValue());
        wsInfo.setApialloc(Boolean.valueOf(p.getProperty("apialloc")).booleanValue());
        wsInfo.setWS64(Boolean.valueOf(p.getProperty("ws64")).booleanValue());
        wsInfo.setWS32(Boolean.valueOf(p.getProperty("ws32")).booleanValue());

        // do Apache things
        setApacheApxs(Boolean.valueOf(p.getProperty("apxs")).booleanValue());
        setApacheServiceName(p.getProperty("service"));
        setApacheBinFile(p.getProperty("bin"));
        setApacheScriptFile(p.getProperty("script"));
    }

    /**
     * The precedence follows parseArgs: remove, uninstall and upgrade exclude one another and
     * exclude list. The list branches are therefore reached only when none of those three is set,
     * and install runs when no action flag is set.
     */
    private void doIt() throws Exception
    {
        if(isRemove)
            removeConnector();
        else if (isUninstall)
            removeAll();
        else if (isUpgrade)
        {
            if (wsInfo == null)
                upgradeAll();
            else
                upgradeConnector();
        }
        else if (isListConfigurations)
            listConfigurations();
        else if (isListServers)
            listServers();
        else
            installConnector();
    }
    
    /**
     * webRoot is null when -cfwebroot was absent. An empty value, which main stores when no value
     * follows, still counts as given and still requires -coldfusion.
     */
    private void setCFWebRoot(String webRoot) throws ConnectorInstallerException
    {
        if (webRoot != null)
        {
            if (! wsInfo.isColdFusion())
                throw new ConnectorInstallerException(RB.getString(ConnectorInstaller.class, "ConnectorInstaller.Need2Args",
                    new String[] {"cfwebroot", "coldfusion"}));
            wsInfo.setCFWebRoot(webRoot);
        }
    }

    /**
     * -service is accepted only for Apache on a platform whose file separator is a backslash.
     */
    private void setApacheServiceName(String serviceName) throws ConnectorInstallerException
    {
        if (serviceName.length() > 0)
        {
            if (! wsInfo.getWebServer().equals("Apache") 
                || File.separatorChar != '\\')
                throw new ConnectorInstallerException(RB.getString(ConnectorInstaller.class, "ConnectorInstaller.BadArgForWS",
                    new String[] {"-service", wsInfo.getWebServer()}));
            wsInfo.setApacheNTServiceName(serviceName);
        }
    }
    
    /**
     * -bin is accepted for Apache on any platform.
     */
    private void setApacheBinFile(String binFile) throws ConnectorInstallerException
    {
        if (binFile.length() > 0)
        {
            if (! wsInfo.getWebServer().equals("Apache"))
                throw new ConnectorInstallerException(RB.getString(ConnectorInstaller.class, "ConnectorInstaller.BadArgForWS",
                    new String[] {"-bin", wsInfo.getWebServer()}));
            wsInfo.setApacheBinPath(binFile);
        }
    }

    /**
     * -script is accepted only for Apache on a platform whose file separator is '/'.
     */
    private void setApacheScriptFile(String scriptFile) throws ConnectorInstallerException
    {
        if (scriptFile.length() > 0)
        {
            if (! wsInfo.getWebServer().equals("Apache") 
                || File.separatorChar != '/')
                throw new ConnectorInstallerException(RB.getString(ConnectorInstaller.class, "ConnectorInstaller.BadArgForWS",
                    new String[] {"-script", wsInfo.getWebServer()}));
            wsInfo.setApacheScriptPath(scriptFile);
        }
    }

    /**
     * On Apache with '/' separators, the flag is stored whether true or false. Anywhere else it is
     * ignored when false and rejected when true.
     */
    private void setApacheApxs(boolean apxs) throws ConnectorInstallerException
    {
        if (wsInfo.getWebServer().equals("Apache") 
                && File.separatorChar == '/')
            wsInfo.setApacheApxs(apxs);
        else if(apxs)
            throw new ConnectorInstallerException(RB.getString(ConnectorInstaller.class, "ConnectorInstaller.BadArgForWS",
                new String[] {"-apxs", wsInfo.getWebServer()}));
    }

    /**
     * Three install variants are used. Without restart it calls installConnector(false);
     * ColdFusion calls installConnector(true); otherwise the no-argument form runs, and a
     * WebServerException from it is only logged at info level, so success is still reported.
     */
    private void installConnector() throws Exception
    {
        WebServerInstaller installer = WebServerInstaller.createObject(wsInfo, jrunInfo);

        if (! doRestart)
            installer.installConnector(false);
        else
        {
            if (wsInfo.isColdFusion()) 
                installer.installConnector(true);
            else
            {
                try
                    {installer.installConnector();}
                catch (WebServerException e)
                    {CIUtil.logInfo(e.getLocalizedMessage());}
            }
        }
        // restartRequired is read after the install call, which may set it. The notice goes to
        // stderr while the success line goes to stdout.
        if (installer.restartRequired)
            System.err.println(RB.getString(ConnectorInstaller.class, "CISuccess.RestartRequired"));
        System.out.println(RB.getString(ConnectorInstaller.class, "CISuccess.Install",
            new String[] {wsInfo.getWebServerDisplay(), wsInfo.formatWebServerDir()}));
    }
    
    /**
     * Built from wsInfo alone, since removal needs no server connection. Restart handling matches
     * installConnector, but the ColdFusion case also honours the command-line isCF flag.
     */
    private void removeConnector() throws Exception
    {
        WebServerInstaller installer = WebServerInstaller.createObject(wsInfo);
        
        if (! doRestart)
            installer.removeConnector(false);
        else
        {
            if (this.isCF || wsInfo.isColdFusion()) 
                installer.removeConnector(true);
            else
            {
                try
                    {installer.removeConnector();}
                catch (WebServerException e)
                    {CIUtil.logInfo(e.getLocalizedMessage());}
            }
        }
        if (installer.restartRequired)
            System.err.println(RB.getString(ConnectorInstaller.class, "CISuccess.RestartRequired"));
        System.out.println(RB.getString(ConnectorInstaller.class, "CISuccess.Remove",
            new String[] {wsInfo.getWebServerDisplay(), wsInfo.formatWebServerDir()}));
    }
    
    /**
     * Each stored entry replaces wsInfo in turn, and one failure does not stop the loop. For
     * example, three entries with one failure give cnt 3 and errorCnt 1, so the exception comes
     * only after all three were tried. With no entries, a message is printed and no exception is
     * thrown.
     */
    private void removeAll() throws Exception
    {
        int cnt = 0, errorCnt = 0;
        PropertyFileEditor propEditor = new PropertyFileEditor();
        
        // iterate through all <ws,dir>
        while((wsInfo = propEditor.nextEntry()) != null)
        {
            try
                {removeConnector();}
            catch (Exception e)
            {
                System.err.println(e.getLocalizedMessage() != null ? e.getLocalizedMessage() : e.toString());
                errorCnt++;
            }
            cnt++;
        }
        
        // was there anything to remove?
        if (cnt == 0)
            System.err.println(RB.getString(ConnectorInstaller.class, "ConnectorInstaller.NoConfigurations"));
        else if (errorCnt > 0)
           throw new ConnectorInstallerException(RB.getString(ConnectorInstaller.class, "CIError.RemoveAll")); 
    }
    
    /**
     * Any failure prints a NoUpgrade error naming the target and is then rethrown, so upgradeAll
     * prints this line and the exception message too. A false result is not an error and prints
     * the informational NoUpgrade message.
     */
    private void upgradeConnector() throws Exception
    {
        boolean isUpgraded = false;
        WebServerInstaller installer = WebServerInstaller.createObject(wsInfo);
        
        try
        {
            if (! doRestart)
                isUpgraded = installer.upgradeConnector(false);
            else
            {
                if (this.isCF || wsInfo.isColdFusion()) 
                    isUpgraded = installer.upgradeConnector(true);
                else
                    isUpgraded = installer.upgradeConnector();
            }
            if (installer.restartRequired)
                System.err.println(RB.getString(ConnectorInstaller.class, "CISuccess.RestartRequired"));
            if (isUpgraded)
                System.out.println(RB.getString(ConnectorInstaller.class, "CISuccess.Upgrade",
                    new String[] {wsInfo.getWebServerDisplay(), wsInfo.formatWebServerDir()}));
            else
                System.out.println(RB.getString(ConnectorInstaller.class, "CISuccess.NoUpgrade",
                    new String[] {wsInfo.getWebServerDisplay(), wsInfo.formatWebServerDir()}));
        }
        catch (Exception e)
        {
            System.err.println(RB.getString(ConnectorInstaller.class, "CIError.NoUpgrade",
                                new String[] {wsInfo.getWebServerDisplay(), wsInfo.formatWebServerDir()}));
            throw e;
        }
    }

    /**
     * Works like removeAll: every stored entry is tried, failures are counted, and a single
     * exception is thrown at the end if any failed.
     */
    private void upgradeAll() throws Exception
    {
        int cnt = 0, errorCnt = 0;
        PropertyFileEditor propEditor = new PropertyFileEditor();
        
        // iterate through all <ws,dir>
        while((wsInfo = propEditor.nextEntry()) != null)
        {
            try
                {upgradeConnector();}
            catch (Exception e)
            {
                System.err.println(e.getLocalizedMessage() != null ? e.getLocalizedMessage() : e.toString());
                errorCnt++;
            }
            cnt++;
        }
        
        // was there anything to upgrade?
        if (cnt == 0)
            System.err.println(RB.getString(ConnectorInstaller.class, "ConnectorInstaller.NoConfigurations"));
        else if (errorCnt > 0)
           throw new ConnectorInstallerException(RB.getString(ConnectorInstaller.class, "CIError.Upgrade")); 
    }

    /**
     * Each full entry is an array holding the web server description, host and server. The "ws"
     * argument filters by web server name, ignoring case, and its empty default shows every entry.
     */
    private void listConfigurations() throws Exception
    {
        PropertyFileEditor propEditor = new PropertyFileEditor();

        int cnt = 0;
        boolean displayedIIS = false;
        String selectedWS = args.getProperty("ws");
        
        Object[] info;
        String host = null, server = null;
            
        // retrieve each <ws, dir, host, server> and write to stdout
        while ((info = propEditor.nextFullEntry()) != null)
        {
            wsInfo = (WebServerInfo)(info[0]);
            host = (String)(info[1]);
            server = (String)(info[2]);
            
            // A new IIS entry triggers one listIISWebSites call, which lists all sites itself.
            // Later IIS entries then continue before cnt++, so they are neither shown again nor
            // counted.
            if ("".equals(selectedWS) ||
                wsInfo.getWebServer().equalsIgnoreCase(selectedWS))
            {
                if (wsInfo.getWebServer().equals("IIS"))
                {
                    if (displayedIIS)
                        continue;
                    displayedIIS = true;
                    listIISWebSites();
                }
                else
                {
                    // Canonicalizing may throw IOException, which ends the whole listing and
                    // reaches main.
                    String wsDir = CIUtil.quotePath(new File(wsInfo.getWebServerDir()).getCanonicalPath());                
                    System.out.println(wsInfo.getWebServerDisplay() + " : " + wsDir);
                }
                cnt++;
            }
        }
        if (cnt == 0)
            System.err.println(RB.getString(ConnectorInstaller.class, "ConnectorInstaller.NoConfigurations"));
    }
    
    /**
     * Reads wsInfo for the display name, so wsInfo must already hold an IIS entry, as
     * listConfigurations ensures. Any failure prints a stack trace and an unknown marker; nothing
     * is thrown.
     */
    public void listIISWebSites()
    {
        try
        {
            String globalTag = RB.getString(this, "CI.IISAllSitesGuiTag");
    
            PropertyFileEditor propEditor = new PropertyFileEditor();
            IISWebSites sites = new IISWebSites(propEditor, true);
            ArrayList configuredList = sites.getConfigured();
            ArrayList unconfiguredList = sites.getUnconfigured();

            System.out.println(wsInfo.getWebServerDisplay() + " : ");
            System.out.println(RB.getString(this, "CI.IISList", new String[] {Integer.toString(configuredList.size()), Integer.toString(unconfiguredList.size())}));
            
            if (configuredList.size() > 0)
            {
                System.out.println(RB.getString(this, "CI.IISConfiguredSites"));
                 
                for (ListIterator iter = configuredList.listIterator(); iter.hasNext();)
                {
                    WebSite site = (WebSite)(iter.next());
                    // Appending fifteen spaces and keeping the first fifteen characters gives a
                    // fixed-width column. A key "1" becomes "1" plus fourteen spaces, and a longer
                    // key is cut to fifteen characters.
                    StringBuffer siteId = new StringBuffer(site.getMetabaseKey());
                    siteId.append("               ");
                    // Printed without a newline so that the global-site tag can be appended on the
                    // same line.
                    System.out.print(RB.getString(this, "CI.IISWebSiteDisplay",
                        new String[] {siteId.substring(0, 15), site.getSiteName()}));
   
                    // The tag marks a site that is configured only because the global site is
                    // configured; the global site itself never gets it.
                    if(!site.isGlobalSite() && sites.isConfiguredUnderGlobal(site))
                        System.out.println(" (" + globalTag + ")");
                    else
                        System.out.println("");
                }
            }
            if (unconfiguredList.size() > 0)
            {
                System.out.println(RB.getString(this, "CI.IISUnconfiguredSites"));
                 
                for (ListIterator iter = unconfiguredList.listIterator(); iter.hasNext();)
                {
                    WebSite site = (WebSite)(iter.next());
                    StringBuffer siteId = new StringBuffer(site.getMetabaseKey());
                    siteId.append("               ");
                    System.out.println(RB.getString(this, "CI.IISWebSiteDisplay",
                        new String[] {siteId.substring(0, 15), site.getSiteName()}));
                }
            }
        }
        catch (Exception e)
            { e.printStackTrace(); System.out.println(CIConstants.UNKNOWN_VALUE); }
    }

    private void listServers() throws Exception
    {
        // Found names are printed on one line after the message, with no trailing newline. For
        // example, servers a and b print the message followed by " a b".
        ArrayList servers = jrunInfo.getServers();
        
        if (servers.size() == 0)
            System.out.println(RB.getString(ConnectorInstaller.class, "ConnectorInstaller.NoServersFound",
                jrunInfo.getHostName() + "/" + jrunInfo.getHostAddress()));

        else
        {
            System.out.print(RB.getString(ConnectorInstaller.class, "ConnectorInstaller.ServersFound"));
            for (int i = 0; i < servers.size(); i++)
                System.out.print(" " + (String)(servers.get(i)));
        }
    }

    /*****************************************************************************/

    public static void main(String[] args)
    {
        String interfaceType = "";
        String propertyFile = "";

        Properties props = new Properties(getDefaults());
        
        // parse args
        int i = 0;
        // Options may begin with '-' or '/'. Parsing stops at the first argument that does
        // neither, and any such argument left over leads to usage().
        while (i < args.length && (args[i].startsWith("-") || args[i].startsWith("/")))
        {
            String arg = args[i++].substring(1);
            if (arg.equals("i"))
            {
                // -i accepts only the GUI value; a missing or different value exits with an error.
                if (i >= args.length || ! args[i].equalsIgnoreCase(INTERFACE_GUI))
                    printErrorAndExit("ConnectorInstaller.BadInterface", arg);
                else
                    interfaceType = args[i++].toLowerCase(java.util.Locale.ROOT);
            }
            else if (arg.equals("f"))
            {
                if (i < args.length)
                    propertyFile = args[i++];
                else
                    printErrorAndExit("ConnectorInstaller.BadPropertyFile", arg);
            }
            else if (arg.equals("ws"))
            {
                if (i < args.length)
                    props.setProperty("ws", args[i++]);
                else
                    printErrorAndExit("ConnectorInstaller.BadWS", arg);
            }
            else if (arg.equals("dir") || arg.equals("site"))
            {
                // -dir and -site are stored under the same key, so a site given on the command
                // line goes through the "dir" path in parseArgs.
                if (i < args.length)
                    props.setProperty("dir", args[i++]);
                else
                    printErrorAndExit("ConnectorInstaller.BadConfigDir", arg);
            }
            else if (arg.equals("host"))
            {
                if (i < args.length)
                    props.setProperty("host", args[i++]);
                else
                    printErrorAndExit("ConnectorInstaller.BadHost", arg);
            }
            else if (arg.equals("server"))
            {
                if (i < args.length)
                    props.setProperty("server", args[i++]);
                else
                    printErrorAndExit("ConnectorInstaller.BadServer", arg);
            }
            else if (arg.equals("cluster"))
            {
                if (i < args.length)
                    props.setProperty("cluster", args[i++]);
                else
                    printErrorAndExit("ConnectorInstaller.BadCluster", arg);
            }
            else if (arg.equals("map"))
            {
                if (i < args.length)
                    props.setProperty("map", args[i++]);
                else
                    printErrorAndExit("ConnectorInstaller.BadMapList", arg);
            }
            else if (arg.equals("filter-prefix-only"))
            {
                props.setProperty("filter-prefix-only", "true");
            }
            else if (arg.equals("service"))
            {
                if (i < args.length)
                    props.setProperty("service", args[i++]);
                else
                    printErrorAndExit("ConnectorInstaller.BadServiceName", arg);
            }
            else if (arg.equals("bin"))
            {
                if (i < args.length)
                    props.setProperty("bin", args[i++]);
                else
                    printErrorAndExit("ConnectorInstaller.BadBinFile", arg);
            }
            else if (arg.equals("script"))
            {
                if (i < args.length)
                    props.setProperty("script", args[i++]);
                else
                    printErrorAndExit("ConnectorInstaller.BadScriptFile", arg);
            }
            else if (arg.equals("username"))
            {
                if (i < args.length)
                    props.setProperty("username", args[i++]);
                else
                    printErrorAndExit("ConnectorInstaller.BadValue", arg);
            }
            else if (arg.equals("password"))
            {
                if (i < args.length)
                    props.setProperty("password", args[i++]);
                else
                    printErrorAndExit("ConnectorInstaller.BadValue", arg);
            }
            else if (arg.equals("cfwebroot"))
            {
                // if no next arg defined, set an empty string as the argument
                if (i >= args.length || args[i].startsWith("-"))
                    props.setProperty("cfwebroot", "");
                else
                    props.setProperty("cfwebroot", args[i++]);
            }
            else if (arg.equals("coldfusion"))
            {
                props.setProperty("coldfusion", "true");
            }
            else if (arg.equals("norestart"))
            {
                // Restart is on by default, so the only switch here turns it off.
                props.setProperty("restart", "false");
            }
            else if (arg.equals("list"))
            {
                props.setProperty("list", "true");
            }
            else if(arg.equals("remove"))
            {
                props.setProperty("remove", "true");
            }
            else if(arg.equals("uninstall"))
            {
                props.setProperty("uninstall", "true");
            }
            else if(arg.equals("upgrade"))
            {
                props.setProperty("upgrade", "true");
            }
            else if(arg.equals("apxs"))
            {
                props.setProperty("apxs", "true");
            }
            else if(arg.equals("ws64"))
            {
                props.setProperty("ws64", "true");
            }
            else if(arg.equals("ws32"))
            {
                props.setProperty("ws32", "true");
            }
            else if(arg.equals("info"))
            {
                // Prints version information and exits at once, so any arguments after it are
                // ignored.
                System.err.println(getInfo());
                System.exit(NORMAL_EXIT);
            }
            else
            {
                // An unrecognized option is read as a group of one-letter flags, so -rv sets both
                // remove and debug. -h or any unknown letter calls usage(), which exits.
                for (int j = 0; j < arg.length(); j++)
                {
                    char flag = arg.charAt(j);
                    switch (flag)
                    {
                        case 'a':
                            props.setProperty("apialloc", "true");
                            break;

                        case 'h':
                            usage();
                            break;
                        
                        case 'l':
                            props.setProperty("verbose", "true");
                            break;
                        
                        case 'r':
                            props.setProperty("remove", "true");
                            break;
                            
                        case 'u':
                            props.setProperty("uninstall", "true");
                            break;
                                                        
                        case 'v':
                            props.setProperty("debug", "true");
                            break;
                        
                        default:
                            usage();
                    }
                }
            }
        }

        // Reached when a non-option argument stops the loop, so that argument and everything after
        // it are rejected.
        if (i < args.length)
            usage();

        // Without -i, any argument selects the command line and no arguments at all select the
        // GUI.
        if (interfaceType.length() == 0)
            interfaceType = (args.length > 0) ? INTERFACE_CMDLINE : INTERFACE_GUI; 
            
        // create logger
        boolean logToStdOut = interfaceType.equals(INTERFACE_CMDLINE) || Trace.ci;
        // Created only after argument parsing, which is why parsing errors exit through
        // System.exit and not through the logger.
        CIUtil.createLogger(logToStdOut, getInfo());

        // show command line
        StringBuffer cmdLine = new StringBuffer();
        for(i = 0; i < args.length; i++)
            cmdLine.append(args[i] + " ");
        CIUtil.logDebug("command line: " + cmdLine);
        
        try
        {
            // The GUI path builds no ConnectorInstaller and makes no exit call here.
            if (interfaceType.equals(INTERFACE_GUI))
                ConfigFrame.run();

            else
            {
                ConnectorInstaller ci = null;

                // With a property file, its values override the command-line properties; see the
                // two-argument constructor.
                if (propertyFile.length() > 0)
                    ci = new ConnectorInstaller(props, propertyFile);
                else
                    ci = new ConnectorInstaller(props);

                // Exceptions from either the constructor or doIt reach the catch block below.
                ci.doIt();
                CIUtil.exit(NORMAL_EXIT);
            }
        }
        catch (Exception e)
        {
            int exitCode = FATAL_ERROR_EXIT;
            
            // An authentication failure is replaced by a localized message but keeps the fatal
            // exit code; only the two other types change the code.
            if (e instanceof AuthenticationException)
                e = new ConnectorInstallerException(RB.getString(ConnectorInstaller.class, "CIError.Authentication"));
            else if (e instanceof NoServerException)
                exitCode = NO_SERVER_ERROR_EXIT;
            else if (e instanceof WSVersionNotSupportedException)
                exitCode = BAD_WS_VERSION_EXIT;
                
            CIUtil.logError(e.getLocalizedMessage() != null ? e.getLocalizedMessage() : e.toString(), e);
            CIUtil.exit(exitCode);
        }
    }
        
    /**
     * Exits directly because it runs during argument parsing, before the logger exists.
     */
    private static void printErrorAndExit(String resource, String arg)
    {
        System.err.println(RB.getString(ConnectorInstaller.class, resource, arg));
        System.exit(FATAL_ERROR_EXIT);
    }
        
    /**
     * Prints numbered resource lines CI.Usage1, CI.Usage2 and so on until the first missing key,
     * each formatted with the jar file name. It always exits with the fatal code, even for -h.
     */
    private static void usage()
    {
        String prefix = "CI.Usage";
        boolean done = false;
        
        for (int i = 1; ! done; i++)
        {
            try { System.out.println(RB.getString(ConnectorInstaller.class,
                    prefix + Integer.toString(i), CIUtil.getJarFilename())); }
            
            catch (MissingResourceException e) { done = true; }
        }
        System.exit(FATAL_ERROR_EXIT);
    }
    
    /**
     * Built as vendor, name and version followed by the build in parentheses, all taken from
     * resources.
     */
    static String getInfo()
    {
        return RB.getString(JRun.class, "jrun.vendor") + " "
                + RB.getString(JRun.class, "jrun.name") + " "
                + RB.getString(JRun.class, "jrun.version") + " "
                + "(Build " + RB.getString(JRun.class, "jrun.build") + ")";
    }

    /**
     * Every key that parseArgs reads with length() has a default, so its getProperty never returns
     * null for those keys. "map", "cfwebroot", "username", "password", "ws64" and "ws32" are left
     * undefined and read as null, and Boolean.valueOf(null) yields false.
     */
    static Properties getDefaults()
    {
        Properties defaultProps = new Properties();
        defaultProps.setProperty("ws", "");
        defaultProps.setProperty("dir", "");
        defaultProps.setProperty("site", "");
        defaultProps.setProperty("host", "");
        defaultProps.setProperty("server", "");
        defaultProps.setProperty("cluster", "");
        defaultProps.setProperty("service", "");
        defaultProps.setProperty("bin", "");
        defaultProps.setProperty("script", "");
        defaultProps.setProperty("apxs", "false");
        defaultProps.setProperty("filter-prefix-only", "false");
        defaultProps.setProperty("apialloc", "false");
        defaultProps.setProperty("verbose", "false");
        // Defaults to true so that connector changes restart the web server unless -norestart is
        // given.
        defaultProps.setProperty("restart", "true");
        defaultProps.setProperty("coldfusion", "false");
        defaultProps.setProperty("debug", "false");
        defaultProps.setProperty("remove", "false");
        defaultProps.setProperty("list", "false");
        defaultProps.setProperty("uninstall", "false");
        defaultProps.setProperty("upgrade", "false");
        return defaultProps;
    }
}
