/*
 * Finds JRun servers and clusters that answer over JNDI on a host, then prepares the chosen one's
 * ProxyService for connector profile generation. The constructor reads port-scan settings from
 * system properties and scans a port range. For each open port it looks up a "cluster/server"
 * name, recording unclustered servers of this host in serverMap and clusters in clusterMap, and
 * follows cluster members onto other hosts. A caller stores a principal and credentials, then
 * picks a target with one of the setSelected methods, which authenticates against the JRun admin
 * service and then enables, reconfigures and starts each ProxyService. A setSelected call must
 * succeed before getName or getProxyServerUrl, which read the resulting selectedObj and its proxy
 * port.
 */
package solberel.connectorinstaller;

import java.io.File;
import java.io.IOException;
import java.io.InvalidClassException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;

import javax.management.ObjectName;
import javax.naming.AuthenticationException;
import javax.naming.CommunicationException;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import solberel.cluster.ClusterManagerMBean;
import solberel.cluster.ServerInfo;
import solberel.kernel.agents.JRunAdminServiceMBean;
import solberel.util.IPUtil;
import solberel.util.RB;
import solberel.util.StringUtils;
import solberel.util.Trace;

public class CIJndi {
    /**
     * Parsed with Short.parseShort, so a property outside -32768..32767 is rejected as a bad
     * value; the scanned range is startPort..startPort+portCount-1, and portCount also sizes the
     * found-port array and is reused as the range for getAvailablePort.
     */
    private short startPort, portCount;
    /**
     * Passed only to the Windows scanner; portScan does not use it.
     */
    private int timeoutInMs;
    /**
     * Appended to each cluster name in getServers so clusters can be told apart from plain servers
     * in the display list, and stripped again in setSelectedServerFromList.
     */
    private final String CLUSTER_DISPLAY_TAG = " " + RB.getString(CIJndi.class, "CIJndi.ClusterDisplayTag");
    private String host;
    /**
     * Resolved once in the constructor; proxy URLs and the unclustered-server filter in
     * findServers compare against this address.
     */
    private InetAddress hostAddr;
    private String principal;
    private String credentials;
    /**
     * Set by ServerObj.authenticate to the name of the server whose admin service was last looked
     * up.
     */
    public String credentialsForServer = "";
    /**
     * Overwritten by each successful setupProxyServer(ServerObj), so for a cluster it reflects the
     * last member whose ProxyService was configured.
     */
    private boolean useSSL;
    /**
     * False only through the ColdFusion constructor, which makes setupProxyServer force the
     * ProxyService mapCheck attribute to 0.
     */
    private boolean refreshMappings = true;
    /**
     * Null until a setSelected method succeeds; getName and getProxyServerUrl throw while it is
     * null.
     */
    private ServerObj selectedObj;
    /**
     * Keyed by server name; holds only unclustered servers found on the constructor's host.
     */
    private HashMap serverMap = new HashMap(15);
    /**
     * Keyed by cluster name; each ClusterObj holds its members, including ones found on other
     * hosts.
     */
    private HashMap clusterMap = new HashMap(5);
    
    /**
     * Each scan setting falls back to its CIConstants default when the property is unset, and a
     * non-numeric value aborts construction. Discovery runs here, so construction fails with
     * NoServerException, or the saved version-mismatch error, when nothing is found.
     */
    public CIJndi(String host) throws ConnectorInstallerException, IOException {
	// Holds the last property value read so the error message can quote the offending text.
	String arg = "";
	try {
	    arg = System.getProperty("WSConfig.PortScanStartPort", CIConstants.DEFAULT_PORT_SCAN_START_PORT);
	    startPort = Short.parseShort(arg);
	} catch (NumberFormatException nfe) {
	    throw new ConnectorInstallerException(RB.getString(this, "ConnectorInstaller.BadValue", arg));
	}
		
	try {
	    arg = System.getProperty("WSConfig.PortScanCount", CIConstants.DEFAULT_PORT_SCAN_PORT_COUNT);
	    portCount = Short.parseShort(arg);
	} catch (NumberFormatException nfe) {
	    throw new ConnectorInstallerException(RB.getString(this, "ConnectorInstaller.BadValue", arg));
	}
		
	try {
	    arg = System.getProperty("WSConfig.PortScanTimeout", CIConstants.DEFAULT_PORT_SCAN_TIMEOUT);
	    timeoutInMs = Integer.parseInt(arg);
	} catch (NumberFormatException nfe) {
	    throw new ConnectorInstallerException(RB.getString(this, "ConnectorInstaller.BadValue", arg));
	}
	
	try {
	    hostAddr = InetAddress.getByName(host);
	} catch (UnknownHostException uhe) {
	    throw new ConnectorInstallerException(RB.getString(this, "CIJndi.UnknownHost", host));
	}
		
		
	this.host = host;
	// Clears principal and credentials; callers supply them with setCredentials(principal,
	// credentials) before selecting a server.
	setCredentials();
	// Throws if both maps stay empty, so a constructed instance always knows at least one server
	// or cluster.
	findServers(hostAddr);
    }
    
    // Overloaded constructor for ColdFusion
    public CIJndi(String host, boolean isColdFusion) throws ConnectorInstallerException, IOException {
	// The full scan runs before refreshMappings changes, which does no harm because the flag is
	// read only later, in setupProxyServer.
	this(host);
	refreshMappings = !isColdFusion;
    }
    
    /**
     * Given a server display name in the list of display-names, set the Server with the corresponding name 
     * as the one to be used for profile generation
     * 
     */
    public void setSelectedServerFromList(String displayName) throws AuthenticationException, Exception {
    // Cleared first so a failed selection leaves no earlier target behind for getName or
    // getProxyServerUrl.
    selectedObj = null;
    ServerObj s = (ServerObj)serverMap.get(displayName);
    if (s != null) {
        s.authenticate(host, principal, credentials);
        setupProxyServer(s);
        return;
    }   
    int index = displayName.lastIndexOf(CLUSTER_DISPLAY_TAG);
    String name = displayName.substring(0,index);
    ClusterObj c = (ClusterObj) clusterMap.get(name);
    if (c != null) {
        c.authenticate(host, principal, credentials);
        setupProxyServer(c);
        return;
    }
    // Reached for a name found in neither map.
    throw new ConnectorInstallerException(RB.getString(this, "ConnectorInstaller.InternalError"));
    }
	
	/**
     * Given a server name, see if the server exists in the installation and set
     * that server's jndi container as the one to be used for profile generation.
     * If server is not found this method throws an exception.
     */
    public void setSelectedServer(String serverName) throws Exception {
        selectedObj = null;
        // Surrounding double quotes are removed only when something lies between them, so
        // "\"admin\"" becomes admin while a bare pair of quotes is kept as is. Only unclustered
        // servers of this host can be found here; cluster members are reached through
        // setSelectedCluster.
        if( serverName.startsWith("\"") && serverName.endsWith("\"") && serverName.length() > 2)
            serverName = serverName.substring(1,serverName.length()-1);
        ServerObj s = (ServerObj)serverMap.get(serverName);
        if (s != null) {
            s.authenticate(host, principal, credentials);
            setupProxyServer(s);
             return;
        }   
        throw new NoServerException(RB.getString(this, "CIJndi.InvalidServer", serverName, hostAddr.getHostAddress(), serverName));
    }
	
	/**
     * Set the cluster specified by clusterName as the one to be used for profile generation 
     * If cluster is not found this method throws an exception.
     */
    public void setSelectedCluster(String clusterName) throws Exception {
    selectedObj = null;
    if( clusterName.startsWith("\"") && clusterName.endsWith("\"") && clusterName.length() > 2)
        clusterName = clusterName.substring(1,clusterName.length()-1);
    ClusterObj c = (ClusterObj) clusterMap.get(clusterName);
    if (c == null)
        throw new NoServerException(RB.getString(this, "CIJndi.InvalidCluster", clusterName, hostAddr.getHostAddress()));
    // ClusterObj.authenticate authenticates every member, scanning member hosts when needed,
    // before any ProxyService is touched.
    c.authenticate(host, principal, credentials);
    // selectedObj becomes the cluster only if at least one member is configured; otherwise the
    // last member's exception propagates.
    setupProxyServer(c);
    }
    
    
    /**
     * Return the proxy server URL of the selected server or cluster
     */
    public String getProxyServerUrl() throws ConnectorInstallerException {
    if (selectedObj == null)
        throw new ConnectorInstallerException(RB.getString(this, "CIJndi.NoServer"));
    // The address is always this instance's host, even for a cluster whose jcp port was taken from
    // a member, giving "<host address>:<jcpPort>".
    String url = IPUtil.getHostAddress(hostAddr) + ":" + selectedObj.getJcpPort();
    if (Trace.ci) Trace.trace("JRun Proxy Service at " + url);
    return url;
    }
    
    
    /**
     * Return an array list of servers found on this host
     */
    public ArrayList getServers() {
    // Sized for every unclustered server plus every cluster; the order follows HashMap iteration
    // and is not sorted.
    ArrayList displayList = new ArrayList(serverMap.size() + clusterMap.size());
    Iterator iter = serverMap.values().iterator();
    while (iter.hasNext()) {
	ServerObj srvObj = (ServerObj)iter.next();
        // Clustered servers are left out because they are reached through their cluster entry.
        if (!srvObj.isClustered())
	    displayList.add(srvObj.getName());
    }
    
    iter = clusterMap.keySet().iterator();
    while (iter.hasNext()) {
	// The tag appended here is what setSelectedServerFromList strips.
	displayList.add((String)iter.next() + CLUSTER_DISPLAY_TAG);
    }
    return displayList;
    }
    
    public String getHost() {
    return host;
    }
    
    public String getHostName() {
    // May perform a reverse lookup when the constructor was given a numeric address.
    return hostAddr.getHostName();
    }
    
    /**
     * Get the InetAddress for this host as a number
     */
    public String getHostAddress() {
        return hostAddr.getHostAddress();
    }
    
    /**
     * Return whether the JRun proxy service uses SSL on this host
     */
    public boolean getSSL() {
        return useSSL;
    }
    
    /**
     * Returns the name of the container that will be used for
     * profile generation. 
     */
    public String getName() throws ConnectorInstallerException {
    if (selectedObj == null)
        throw new ConnectorInstallerException(RB.getString(this, "CIJndi.NoServer"));
    return selectedObj.getName();
    }
    
    /**
     * Returns true if host is the same as the host of this object
     *
     * This covers the case where host is a loopback address and h is localhost
     */
    public boolean hostsEqual(String h) {
    return host.equalsIgnoreCase(h) || ((host.equals("127.0.0.1") || host.equals("[0:0:0:0:0:0:0:1]") || host.equals("[::1]")) && h.equalsIgnoreCase("localhost"));
    }
    
    /**
     * Set the security credentials for the JRun admin service.
     * Set the credentials invalid until they have been explicitly set
     */
    public void setCredentials() {
    // Null values make getContext skip the security properties, so later lookups carry no
    // principal.
    principal = null;
    credentials = null;
    }
    
    /**
     * Set the security credentials for the JRun admin service.
     */
    public void setCredentials(String principal, String credentials) {
    // Must be called before a setSelected method; ServerObj.authenticate reuses an admin service
    // it already looked up and does not pick up changed credentials.
    this.principal = principal;
    this.credentials = credentials;
    }
    
    
    public String getPrincipal() {
    return principal;
    }
    
    public String getCredentials() {
    return credentials;
    }
    
    /**
     * Find the servers and clusters on the given host and record them.
     */
    private void findServers(InetAddress hostAddr) throws IOException, ConnectorInstallerException {
    int portCnt;
    String url;
    InitialContext context;
    String jndiPort;
    // Capacity equals the number of ports scanned, so every open port in the range fits.
    short[] jndiPortList = new short[portCount];
    ConnectorInstallerException savedEx = null;

    /*
     * Use the win32 library if this is Windows, else use portScan()
     */
    if (File.separatorChar == '\\') {
        Win32Handler win32Handler = new Win32Handler();
        portCnt = win32Handler.portScan(hostAddr.getHostAddress(),
                            startPort, portCount,
                            timeoutInMs, jndiPortList);
        if (portCnt < 0) {
            throw new ConnectorInstallerException(RB.getString(this,
                                "CIJndi.PortScanError", host));
        }
    } else {
        portCnt = portScan(hostAddr, startPort, portCount, jndiPortList);
    }
    
    /**
     * Connect to each port to see if we find a JRun server
     */
    for (int i = 0; i < portCnt; i++) {
        // Only the first portCnt entries were filled by the scanner.
        jndiPort = String.valueOf(jndiPortList[i]);
        context = null;
        try {
            url = IPUtil.getHostAddress(hostAddr) + ":" + jndiPort;
            context = getContext(url);
            // The value has the form cluster/server, split at the first slash, e.g. "web/node1"
            // gives cluster "web" and server "node1".
            String info = (String)context.lookup("jrun.server.cluster.name");
            String serverName = info.substring(info.indexOf('/') + 1);
            
            // A port answering for a server already in serverMap is skipped; clustered servers are
            // never put in serverMap, so this check does not catch them.
            if (serverMap.containsKey(serverName)) {
                if (Trace.ci) {
                    Trace.trace("findServers(): skipping " + serverName + " at " + url);
                }
                continue;
            }
            // Created unclustered and marked clustered below only if its cluster part names a
            // cluster.
            ServerObj s = new ServerObj(serverName, jndiPort, false);
            
            String clusterName = info.substring(0, info.indexOf('/'));
            // JRUN_DISABLED_DOMAIN as the cluster part marks a server that belongs to no cluster.
            if (!clusterName.equals("JRUN_DISABLED_DOMAIN")) {
                if (Trace.ci) {
                    Trace.trace("findServers(): found cluster " + clusterName + " at " + url);
                }
                if (!clusterMap.containsKey(clusterName)) {
                    // The first server found for a cluster becomes its lookup server, and the
                    // cluster takes that server's JNDI port.
                    ClusterObj c = new ClusterObj(clusterName, jndiPort);
                    c.setLookupServer(serverName);
                    // Put in the map before the member scan so a recursive findServers on another
                    // host finds the cluster already known and neither repopulates nor rescans it.
                    clusterMap.put(clusterName, c);
                    c.populateServersList(hostAddr.getHostAddress());
                    ArrayList svrsList = c.getClusteredServers();
                    for (int j = 0; j < svrsList.size(); j++) {
                        String svrName = (String)svrsList.get(j);
                        // Only members with no ServerObj yet are followed, and their host is
                        // scanned only when it differs from the host scanned now; members on this
                        // host are recorded when the loop reaches their own port.
                        if (c.getSvrInfo(svrName) == null) { 
                            String hostOfServer = c.getHostForServer(svrName);
                            InetAddress ip = null;
                            try {
                                ip  = InetAddress.getByName(hostOfServer);
                                if (!hostAddr.equals(InetAddress.getByName(hostOfServer))) {
                                    findServers(ip);
                                }
                            } catch (UnknownHostException uhe) {
                                throw new ConnectorInstallerException(RB.getString(this, "CIJndi.UnknownHost", hostOfServer));
                            }
                        }
                    }
                }
                
                // Re-read because the ClusterObj may come from this iteration, an earlier one or a
                // recursive call.
                ClusterObj c = (ClusterObj)clusterMap.get(clusterName);
                // The first ServerObj recorded for a member name is kept.
                if (c.getSvrInfo(s.getName()) == null)
                    c.putSvrInfoInCluster(s.getName(), s);
                
                s.setClustered(true);
                
                CIUtil.logDebug(RB.getString(this, "CIJndi.FoundCluster", clusterName, url));
            } else {
                // Unclustered servers count only when found on the constructor's host, not on
                // hosts reached through a cluster.
                if (hostAddr.equals(InetAddress.getByName(host))) {
                    serverMap.put(s.getName(), s);
                }
            }
            if (Trace.ci) {
                Trace.trace("findServers(): found server " + serverName + " at " + url);
            }
            CIUtil.logDebug(RB.getString(this, "CIJndi.FoundServer", serverName, url));
        } catch (Exception e) {
            
            if (Trace.ci) {
                String msg = "could not connect to port " + jndiPort
                + " on host " + this.hostAddr.getHostAddress();
                Trace.trace(msg);
                e.printStackTrace();
            }
            
            // Only the first failure whose root cause is InvalidClassException is kept, as the
            // WrongServerVersion message; it is thrown only if the scan ends with nothing found.
            if (savedEx == null && e instanceof CommunicationException) {
                CommunicationException ne = (CommunicationException)e;
                if (ne.getRootCause() instanceof InvalidClassException) {
                    savedEx = new ConnectorInstallerException(RB.getString(this, "CIJndi.WrongServerVersion", this.hostAddr.getHostAddress()));
                }
            }
        } finally {
            try {
                // context stays null when the connection could not be made
                if (context != null) {
                    context.close();
                }
            } catch (NamingException ne) {
            }
        }
    }
    
    // Recursive calls never throw here because the cluster that led to them is already in
    // clusterMap.
    if (clusterMap.isEmpty() && serverMap.isEmpty()) {
        if (savedEx != null) {
	     throw savedEx;
	} else {
            throw new NoServerException(RB.getString(this, "CIJndi.ConnectError", host));
        }
    }
    }
    
    /**
     * Create an adminservice and set a proxyservice on a all servers in the cluster
     *
     * @param clusterObj  The cluster server object whose servers are to be profiled.
     * @return an array list of the server names that are part of the cluster
     *         but could not be proxied
     * @exception Exception if no server could be proxied; the last exception thrown.
     */
    private ArrayList setupProxyServer(ClusterObj clusterObj)
    throws Exception {
    ArrayList serversNotConfigured = new ArrayList();
    Exception savedException = null;
    
    ArrayList clusteredServers = clusterObj.getClusteredServers();
    
    // Members are configured in list order; the first one that succeeds fixes the cluster's jcp
    // port.
    for(int i = 0; i < clusteredServers.size(); i++) {
        String serverName = (String)clusteredServers.get(i);
        // Null for a member no scan recorded; the exception that follows counts it as not
        // configured.
        ServerObj srvObj = clusterObj.getSvrInfo(serverName);
        try {
            setupProxyServer(srvObj);
            // Callers clear selectedObj beforehand and clustered ServerObjs never set it, so this
            // branch runs only for the first successful member.
            if (selectedObj == null) {
            // Use the clusterjcp as the jcpport to be used for services
            clusterObj.setJcpPort(srvObj.getJcpPort());
            if (Trace.ci) {
                Trace.trace("setupProxyServer(c): set cluster jcpPort to " + clusterObj.getJcpPort());
            }
            selectedObj = clusterObj;
            }
        } catch (Exception e) {
            // save the exception
            savedException = e;
            serversNotConfigured.add(serverName);
        }
    }
    
    // Partial failures are only logged; the caller still gets the cluster selected.
    if (serversNotConfigured.size() > 0) {
        CIUtil.logInfo(RB.getString(this, "CIJndi.ServersNotConfigured",
                    serversNotConfigured, host));
    }
    
    // If no servers could be adminservice-enabled for the cluster; throw the last exception
    if(selectedObj == null && savedException != null) {
        throw savedException;
    }
    return serversNotConfigured;
    }
    
    /**
     * Create an adminservice and set a proxyservice on a the server passed as an arg.
     *
     * @param srvObj  The server object of the server to be profiled.
     * @exception Exception if any one of the services fail to be proxied
     */
    private void setupProxyServer(ServerObj srvObj) throws AuthenticationException, Exception {
    String serverName = srvObj.getName();

        JRunAdminServiceMBean adminService = srvObj.getAdminService();
        if (Trace.ci) {
            if (!adminService.getServerName().equals(serverName)) {
                Trace.trace("setupProxyServer(): JRunAdminService server name is " + adminService.getServerName());
            }
        }

        // ProxyConfig
        ObjectName proxyObjName = new ObjectName(":service=ProxyService");
        String proxyServicePath = "ProxyService";
        Object[] params = null;
        String[] types = null;

        // Add to the interface if necessary
        String ifaceSeperator = "|";
        boolean ifaceChanged = false;
        String iface = (String)adminService.invoke(proxyObjName, 
                                                   "getInterface", null, null);

        // Add the local host address if the target host is this machine and
        // iface does not already contain it
        String localHost = IPUtil.getLocalHostAsNumber();
        // Compared as addresses, so a host given by name or by number matches when it resolves to
        // the local address.
        if (hostAddr.equals(InetAddress.getByName(localHost))) {
        if (!StringUtils.matchString(iface, localHost)) {
            iface += ifaceSeperator + localHost;
            ifaceChanged = true;
        }
        }
        
        //Add the other IP addresses of the same host.
        InetAddress[] addrList = java.net.InetAddress.getAllByName(java.net.InetAddress.getLocalHost().getHostName());
        for(int i = 0; i < addrList.length; i++) {
	    if(!StringUtils.matchString(iface, addrList[i].getHostAddress())){
	        iface = iface + ifaceSeperator + addrList[i].getHostAddress();
	        ifaceChanged = true;
	    } 
          
            if (Trace.ci) {
                Trace.trace("this host is "+ addrList[i].getHostName()+":"+addrList[i].getHostAddress());
            }
        }
        
        // Nothing is written when every address already matched.
        if (ifaceChanged) {
            adminService.setOfflineServiceProperty(serverName, proxyServicePath,
                               "interface", iface);
            
            params = new Object[] {iface};
            types = new String[]  {"java.lang.String"};
            adminService.invoke(proxyObjName, "setInterface", params, types);
            if (Trace.ci)
                Trace.trace("changed interface in init'd server and offline to " + iface);
        }
        // SSL is only read, never changed.
        useSSL = ((Boolean)adminService.invoke(proxyObjName, "getSSL",
                            null, null)).booleanValue();
        
        if (!refreshMappings) {
            int mapCheck = ((Integer)adminService.invoke(proxyObjName,
                                     "getMapCheck", null, null)).intValue();
            // Written only when not already 0, so repeated runs leave the setting alone.
            if (mapCheck != 0) {
                mapCheck = 0;
                Integer mapCheckInt = new Integer(mapCheck);
                adminService.setOfflineServiceProperty(serverName, proxyServicePath,
                                   "mapCheck", mapCheckInt.toString());
                
                params = new Object[] { mapCheckInt };
                // int.class.toString() yields "int", the primitive type name used in the invoke
                // signature.
                types = new String[]  { int.class.toString() };
                adminService.invoke(proxyObjName, "setMapCheck", params, types);
                CIUtil.logInfo(RB.getString(this, "CIJndi.SetMapCheckAttribute", mapCheckInt));
            }
        }
        
        // Port
        int currentPort = ((Integer)adminService.invoke(proxyObjName,
                                "getPort",
                                null, null)).intValue();
        
        // Only a deactivated service gets a port check and is started; an active one keeps its
        // current port.
        boolean deactivated = ((Boolean)adminService.invoke(proxyObjName,
                                "getDeactivated",
                                null, null)).booleanValue();
        //
        // Start Service
        //
        if (deactivated) {
            // Asks for a free port starting at the configured one, over portCount ports.
            params = new Object[] { new Integer(currentPort),
                        new Integer(portCount) };
            types = new String[]  { int.class.toString(),
                        int.class.toString()  };
            
            int availPort = ((Integer)adminService.invoke(proxyObjName,
                                      "getAvailablePort",
                                      params, types)).intValue();
            // A non-positive result means no free port; the service stays deactivated.
            if (availPort <= 0) {
                throw new ConnectorInstallerException(RB.getString(this, "CIJndi.NoPort", serverName));
            }
            
            if (availPort != currentPort) {
                adminService.setOfflineServiceProperty(serverName, proxyServicePath,
                                   "port", String.valueOf(availPort));
                
                params = new Object[] { new Integer(availPort) };
                types = new String[]  { int.class.toString() };
                adminService.invoke(proxyObjName, "setPort", params, types);
                
                if (Trace.ci)
                    Trace.trace("changed port in init'd server and offline from " +
                        currentPort + " to " + availPort);
            }
            
            // Activation is stored offline and set live before the service is started, so the jcp
            // port is recorded only after start succeeds.
            adminService.setOfflineServiceProperty(serverName, proxyServicePath,
                               "deactivated", String.valueOf(false));
            
            params = new Object[] { Boolean.valueOf("false") };
            types = new String[]  { boolean.class.toString() };
            adminService.invoke(proxyObjName, "setDeactivated", params, types);
            adminService.invoke(proxyObjName, "start", null, null);
            srvObj.setJcpPort(String.valueOf(availPort));
            if (Trace.ci) {
                Trace.trace(serverName + " ProxyService activated, saved deactivated offline and started");
            }
        } else {
            srvObj.setJcpPort(String.valueOf(currentPort));
        }
        
        // Clustered servers are not selected here; setupProxyServer(ClusterObj) selects their
        // cluster instead.
        if (!srvObj.isClustered()) {
            selectedObj = srvObj;
        }
    }
    
    /**
     * Java based port scan routine
     */
    private int portScan(InetAddress hostAddr, short startPort, int portCount, short[] portList) {
    int portsFound = 0;
    int endPort = startPort + portCount - 1;
    Socket s;
    for (short port = startPort; port <= endPort; port++) {
        try {
        s = new Socket(hostAddr, port);
        // The socket only probes the port and is closed right away.
        portList[portsFound++] = port;
        if (Trace.ci)
            Trace.trace("Found port " + String.valueOf(port) + " on host " + hostAddr.getHostAddress());
        try {
            s.close();
        } catch (IOException e) {
        }
        } catch (IOException e) {
        }
    }
    return portsFound;
    }

    /**
     * Get an InitialContext
     */
    private static InitialContext getContext(String url) throws NamingException {
    // Uses JRun's context factory with the given host:port as provider URL and no security
    // properties.
    Properties jndiProps = new java.util.Properties();
    jndiProps.put("java.naming.factory.initial", "jrun.naming.JRunContextFactory");
    jndiProps.put("java.naming.provider.url", url);

    return new InitialContext(jndiProps);
    }

    /**
     * Get an InitialContext using some authentication properties
     */
    private static InitialContext getContext(String url, String principal,
					     String credentials) throws NamingException {
    InitialContext context = getContext(url);
    // Each value is added only when non-null, so the cleared state from setCredentials() gives an
    // unauthenticated context.
    if (principal != null) {
	context.addToEnvironment("java.naming.security.principal",
				 principal);
    }
    if (credentials != null) {
	context.addToEnvironment("java.naming.security.credentials",
				 credentials);
    }
    return context;
    }
    
    /**
     * Extend the context for a new user
     */
    private static InitialContext getContext(InitialContext ic, String principal,
					     String credentials) throws NamingException {
    ic.addToEnvironment("java.naming.security.principal", principal);
    ic.addToEnvironment("java.naming.security.credentials", credentials);
    return ic;
    }

    /**
     * Non-static inner class, so it uses the outer getContext and writes the outer
     * credentialsForServer. jndiPort is the scanned port the server answered on; jcpPort stays
     * empty until setupProxyServer records the ProxyService port.
     */
    private class ServerObj {
  
    private String name = "";
    private String jcpPort = ""; 
    private String jndiPort;
    private boolean isClustered;
    private JRunAdminServiceMBean adminService;
    ServerObj(String name, String port, boolean clustered) {
        this.name = name;
        setJndiPort(port);
        setClustered(clustered);
    }
    ServerObj(String name, String port) {
        this(name, port, false);
    }
    ServerObj(String name) {
        this(name, "", false);
    }
    String getName() {
        return name;
    }
    void setJndiPort(String port) {
        jndiPort = port;
    }
    String getJndiPort() {
        return jndiPort;
    }
    void setJcpPort(String port) {
        jcpPort = port;
    }
    String getJcpPort() {
        return jcpPort;
    }
    void setClustered(boolean clustered) {
        isClustered = clustered;
    }
    boolean isClustered() {
        return isClustered;
    }
    JRunAdminServiceMBean getAdminService() {
        return adminService;
    }
    /**
     * Looks up the admin service only once; later calls reuse it whatever credentials they pass.
     * The context is closed after the lookup whether or not it succeeds.
     */
    void authenticate(String host, String principal, String credentials)
        throws AuthenticationException, NamingException, ConnectorInstallerException
    {
        if (adminService == null) {
                String url = null;
                try {
            InetAddress address = InetAddress.getByName(host);
            url = IPUtil.getHostAddress(address) + ":" + getJndiPort();
                } catch (UnknownHostException uh) {
            throw new ConnectorInstallerException(RB.getString(this, "CIJndi.UnknownHost", host));
                }
                InitialContext context = getContext(url, principal, credentials);
        try {
            credentialsForServer = getName();
            adminService = (JRunAdminServiceMBean)context.lookup("jrun:service/" + getName() +
                                 "/JRunAdminService");
        } finally {
                    try {
                        context.close();
                    } catch (NamingException ne) {
                    }
                }
            }
    }
    }

    /**
     * Name and JNDI port come from the first member found. htNameToHost maps member names to hosts
     * reported by the cluster manager, and htClusterSvrMap maps member names to ServerObjs
     * recorded by findServers.
     */
    private class ClusterObj extends ServerObj {
    private ArrayList clusteredServers;
    private String lookupServer;
    private Hashtable htNameToHost = new Hashtable();
    private Hashtable htClusterSvrMap = new Hashtable();
    ClusterObj(String name, String port) {
        super(name, port, true);
    }
    void setLookupServer(String name) {
        lookupServer = name;
    }
    String getLookupServer() {
        return lookupServer;
    }
    void setClusteredServers(ArrayList servers) {
        clusteredServers = servers;
    }
    ArrayList getClusteredServers() {
        return clusteredServers;
    }
    boolean isServerMember(String server) {
        if (clusteredServers == null) return false;

        for (int i = 0; i < clusteredServers.size(); i++) {
        if (server.equals(clusteredServers.get(i)))
            return true;
        }
        return false;
    }
  
    public String getHostForServer(String serverName) {
        return (String)htNameToHost.get(serverName);
    }
  
    /**
     * Queries the ClusterManager of the lookup server over an unauthenticated context at
     * host:jndiPort, replacing the member list and the name-to-host map; when a name repeats, the
     * first host reported is kept.
     */
    void populateServersList(String host)
        throws NamingException {
        htNameToHost.clear();
        
        // The JNDI lookup to be used
        String serverName = getLookupServer();
    
        // Create a initial context
        InitialContext context = getContext(host + ":" + getJndiPort());
            
        // Lookup the cluster manager
        ClusterManagerMBean clusterMgr;
        clusterMgr = (ClusterManagerMBean)context.lookup("jrun:service/" +
                                 serverName +
                                 "/JRunServer-Domain/ClusterManager");
        // Get all the server names
        setClusteredServers(clusterMgr.getClusteredServerNames());
        // Get all the information about the servers
        ArrayList serverInfoList = clusterMgr.getClusteredServersInfo();
        for (int i = 0; i < serverInfoList.size(); i++) {
            ServerInfo si = (ServerInfo)serverInfoList.get(i);
            if (htNameToHost.get(si.getName()) == null) {
                htNameToHost.put(si.getName(), si.getHost());
            }
        }
    }
    public void putSvrInfoInCluster(String name, ServerObj info) {
        htClusterSvrMap.put(name, info);
    }
    
    public ServerObj getSvrInfo(String name) {
        return (ServerObj)htClusterSvrMap.get(name);
    }
    
    /**
     * Loads the member list through the lookup server if it was never set, makes sure each member
     * has a ServerObj by scanning its host when missing, and authenticates each member against its
     * own host rather than the host argument.
     */
    @Override
    void authenticate(String host, String principal, String credentials)
             throws AuthenticationException, NamingException, ConnectorInstallerException
    {
            // Null only while populateServersList has not yet set the list.
            if (getClusteredServers() == null) {
                    String serverName = getLookupServer();

                    ServerObj s = (ServerObj)htClusterSvrMap.get(serverName);
                // The lookup server is authenticated first because it serves the cluster manager
                // lookup.
                s.authenticate(host, principal, credentials);
                String url = host + ":" + String.valueOf(getJndiPort());
                InitialContext context;
                context = getContext(url, principal, credentials);
                    populateServersList(host);
                    try {
                    context.close();
                    } catch (NamingException ne) {
                    }
                }

            ArrayList clusteredServers = getClusteredServers();
            for (int i=0; i<clusteredServers.size(); i++) {
        String serverName = (String)clusteredServers.get(i);
                ServerObj s = (ServerObj)htClusterSvrMap.get(serverName);
        if (s==null) {
        String hostName = getHostForServer(serverName);
        try {
        InetAddress inetAddr = InetAddress.getByName(hostName);
        // findServers records the member in htClusterSvrMap through its cluster branch, so it is
        // fetched again; it can still be null if the scan did not reach it.
        findServers(inetAddr);
        s = (ServerObj)htClusterSvrMap.get(serverName);
        } catch (UnknownHostException uhe) {
        CIUtil.logDebug("Host [" + hostName + 
                        "] for server " + serverName +
                        " not found", uhe);
        CIUtil.logError(RB.getString(this, "CIJndi.UnknownHost", hostName), uhe);
        throw new ConnectorInstallerException(RB.getString(this, "CIJndi.UnknownHost", hostName));
        } catch (IOException ioe) {
        CIUtil.logDebug("Got an IOException for server " + serverName +
                        " on host " + hostName + ".", ioe);
        CIUtil.logError(RB.getString(this, "ConnectorInstaller.InternalError"), ioe);
        throw new ConnectorInstallerException(RB.getString(this, "ConnectorInstaller.InternalError"));
        }
        }
                // Members still missing are skipped here, and setupProxyServer(ClusterObj) later
                // counts them as not configured.
                if (s!=null && s.getAdminService() == null) {
                    s.authenticate(getHostForServer(serverName), principal, credentials);
                }
            }
        }
    }

    /**
     * Manual run against the local host: scans, lists servers and selects two by name, failing
     * with NoServerException when one is not an unclustered server there.
     */
    public static void main(String[] args) throws Exception {
    CIJndi jrunInfo = new CIJndi(IPUtil.getLocalHostAsNumber());
    jrunInfo.getServers();
    jrunInfo.setSelectedServer("admin"); 
    jrunInfo.setSelectedServer("test1");
    }
}
