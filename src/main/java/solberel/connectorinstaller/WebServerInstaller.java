/*
 * Defines the base for installers that install, remove, modify and upgrade a JRun proxy connector
 * in one kind of web server, plus a factory that picks the subclass from the web server type name.
 * A caller gets an instance from createObject, which sets the shared wsInfo and jrunInfo fields
 * before any other method runs, while subclasses supply the server-specific install, start, stop
 * and file-copy steps. The helpers keep the per-server JRun directory on wsInfo: createJRunWsDir
 * makes it, the README, server store path and connector properties are built from it, and
 * removeJRunWsDir deletes and clears it. upgradeConnector ties copyFiles, upgradeConfigFile and
 * the stop and start calls together.
 */
package solberel.connectorinstaller;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

import solberel.util.FileUtils;
import solberel.util.OrderedProperties;
import solberel.util.RB;
import solberel.util.Trace;

public abstract class WebServerInstaller {

  protected boolean restartRequired = false;

  // web server information
  protected WebServerInfo wsInfo = null;

  // jrun information
  protected CIJndi jrunInfo = null;

  /**
   * Version parts default to zero and the strings to empty; createReadmeFile writes wsVersionStr
   * only when it is non-empty.
   */
  protected int    wsMajorVer      = 0;
  protected int    wsMinorVer      = 0;
  protected int    wsBuildNum      = 0;
  protected String wsVersionStr    = "";
  protected String supportedVersionStr = "";


  // Creates an instance of the WebServerInstaller subclass for the
  // specified WebServerInfo object
  public static WebServerInstaller
  createObject(WebServerInfo wsInfo, CIJndi jrunInfo)
  throws ConnectorInstallerException
  {
    WebServerInstaller wsInstaller = null;
    wsInfo.dump(jrunInfo != null);

    String wsType = wsInfo.getWebServer();
    // Any failure here, whether the class is missing, cannot be instantiated or is not a
    // WebServerInstaller, is reported below as an unsupported web server naming wsType.
    try {
      // The type name maps straight to a class, e.g. "IIS" gives
      // solberel.connectorinstaller.IISInstaller, which needs a public no-argument constructor.
      Class classDefinition = Class.forName("solberel.connectorinstaller." +
                                            wsType + "Installer");
      wsInstaller = (WebServerInstaller) classDefinition.newInstance();
      // The fields are set only after construction, so a subclass constructor cannot use wsInfo or
      // jrunInfo.
      wsInstaller.wsInfo = wsInfo;
      wsInstaller.jrunInfo = jrunInfo;
    }
    catch (Exception ex) {
      throw new ConnectorInstallerException
          (RB.getString(ConnectorInstaller.class,
                        "ConnectorInstaller.WSNotSupported", wsType));
    }
    return wsInstaller;
  }


  // Creates an installer without JRun information.
  public static WebServerInstaller
  createObject(WebServerInfo wsInfo)
  throws ConnectorInstallerException
  {
    // With jrunInfo null, getConnectorProperties cannot be used, since it reads the proxy server
    // URL from jrunInfo.
    return createObject(wsInfo, null);
  }


  public abstract void installConnector() throws Exception;
  public abstract void installConnector(boolean restart) throws Exception;
  public abstract void removeConnector() throws Exception;
  public abstract void removeConnector(boolean restart) throws Exception;
  public abstract void modifyConnector() throws Exception;
  public abstract void modifyConnector(boolean restart) throws Exception;
  public abstract void getConnectorConfig() throws Exception;

  public abstract void restartWS() throws WebServerException;
  public abstract void startWS()   throws WebServerException;
  public abstract void stopWS()    throws WebServerException;

  public abstract WebServerState getStateWS() throws Exception;

  public abstract boolean isValidVersion() throws ConnectorInstallerException;

  abstract String getConnectorName()  throws ConnectorInstallerException;
  abstract boolean copyFiles(File jrunWsDir, boolean overwrite)
  throws Exception;

  public boolean upgradeConnector() throws Exception
  {
    // The restart flag follows the current state, and isStarted also counts an unknown state as
    // started, so a server whose state cannot be read is treated as running and restarted.
    return upgradeConnector(getStateWS().isStarted());
  }


  // Upgrades the connector files and, if they were upgraded, the
  // connector configuration file
  public boolean upgradeConnector(boolean bRestart) throws Exception
  {
    boolean isUpgraded = false;

    File jrunWsDir = wsInfo.getJRunWebServerDir();
    // With no JRun directory on wsInfo, the stored entry replaces the wsInfo field for the rest of
    // this object's life; if no entry is found, the server was never configured and the upgrade
    // fails.
    if (jrunWsDir == null)
    {
      // look up the stored entry for this web server
      PropertyFileEditor propEditor = new PropertyFileEditor();
      wsInfo = propEditor.findEntry(wsInfo);

      if (wsInfo == null) {
        throw new ConnectorInstallerException
            (RB.getString(this, "CI.WebServerNotConfigured"));
      }
      jrunWsDir = wsInfo.getJRunWebServerDir();
    }

    // on Windows the web server is stopped before copying and
    // started again afterwards
    try {
      // A File.separatorChar of '\\' is the Windows test; a failed stop is only logged, so copying
      // still goes ahead.
      if (bRestart && File.separatorChar == '\\') {
        stopWS();
      }
    }
    catch (WebServerException e) {
      CIUtil.logInfo(e.getLocalizedMessage());
    }

    try {
      // Existing files are overwritten, and the config file is changed only when copyFiles reports
      // that something was upgraded.
      isUpgraded = copyFiles(jrunWsDir, true);
      if (isUpgraded) {
        upgradeConfigFile();
      }
    }
    catch (Exception e) {
      // A web server stopped above is started again before the failure is passed on.
      if (bRestart && File.separatorChar == '\\') {
        try {
          startWS();
        }
        catch (WebServerException wse) {
          CIUtil.logInfo(wse.getLocalizedMessage());
        }
      }
      throw e;
    }

    // On Windows the server was stopped above, so it is started again whether or not anything
    // changed; elsewhere it was never stopped and is restarted only when files changed. Start and
    // restart failures are logged, not thrown, so the result is still returned.
    try {
      if (bRestart) {
        if (File.separatorChar == '\\') {
          startWS();
        }
        else if (isUpgraded) {
          restartWS();
        }
      }
    }
    catch (WebServerException e) {
      CIUtil.logInfo(e.getLocalizedMessage());
    }

    return isUpgraded;
  }


  // default values for properties added to the connector configuration
  void upgradeConfigFile() throws Exception
  {
    // Collects the keys that upgraded connectors expect, with their defaults, and hands them to
    // the overload, which does nothing here; a subclass can override that overload to merge them
    // into its own config file.
    OrderedProperties props = new OrderedProperties();

    props.put("errorurl",            "url <optionally redirect to this URL on errors>");
    props.put("proxyretryinterval",  CIConstants.PROXY_RETRY_INTERVAL_IN_SEC);
    props.put("connecttimeout",      CIConstants.CONNECT_TIMEOUT_IN_SEC);
    props.put("recvtimeout",         CIConstants.RECV_TIMEOUT_IN_SEC);
    props.put("sendtimeout",         CIConstants.SEND_TIMEOUT_IN_SEC);

    upgradeConfigFile(props);
  }


  // does nothing by default
  void upgradeConfigFile(OrderedProperties prop) throws Exception
  {
  }


  /**
   * Uses the service name as the display name in log and trace text.
   */
  WebServerState getNTServiceState(String serviceName) {
    return getNTServiceState(serviceName, serviceName);
  }

  WebServerState getNTServiceState(String serviceName,
                                   String displayName)
  {
    WebServerState wsState = new WebServerState();

    // A disabled service is logged, but the status check still runs: status 1 sets stopped, 0
    // keeps the earlier state (disabled or unknown), and any other value sets started, so a
    // disabled service reporting 1 ends up stopped, not disabled.
    try {
      if(new Win32Handler().isNTServiceDisabled(serviceName)) {
        wsState.setDisabled();
        CIUtil.logInfo(RB.getString(this, "CI.WebServerDisabled", displayName));
      }

      int statusCode = new Win32Handler().statusNTService(serviceName);
      if (statusCode == 1) {
        wsState.setStopped();
      }
      else if (statusCode != 0) {
        wsState.setStarted();
      }
    }
    catch (Exception e) {
      // Any exception, even one thrown after the disabled check, leaves the state unknown, which
      // isStarted treats as started.
      wsState.setUnknown();
    }

    if (Trace.ci)
      Trace.trace(displayName + " (" + serviceName +")" +
                  " service state is " + wsState);

    return wsState;

  }//getNTServiceState


  // convenience method to get the normalized path name for the
  // server store
  String getServerstoreFile() {
    // If no JRun directory is set, the parent is null and the path is just the bare file name.
    File storeFile = new File(wsInfo.getJRunWebServerDir(), "jrunserver.store");
    return FileUtils.normalizeSeparator(storeFile.getPath());
  }


  File createReadmeFile() throws ConnectorInstallerException {

    // FileWriter replaces any existing README, and the JRun directory must already exist, for
    // example from createJRunWsDir.
    File readmeFile = new File(wsInfo.getJRunWebServerDir(), "README.txt");
    try {
      PrintWriter pw =
          new PrintWriter(new BufferedWriter(new FileWriter(readmeFile)));

      pw.println("This file was created by the JRun Connector Installer.");
      pw.println("Do not delete this directory or the files in it because " +
                 "your web server");
      pw.println("configuration files contain references to the files " +
                 "in this directory.\n");

      pw.println("web server: " + wsInfo.getWebServer());
      if (wsVersionStr.length() > 0) {
        pw.println("web server version: " + wsVersionStr);
      }
      // The cast relies on createObject having mapped the type name "IIS" to IISInstaller; for
      // other types the web server directory is written instead.
      if (wsInfo.getWebServer().equals("IIS")) {
        pw.println("IIS web site: " + ((IISInstaller)this).getSiteDisplayStr());
      }
      else {
        pw.println("directory: " + wsInfo.getWebServerDir());
      }
      pw.close();

      CIUtil.logDebug
          (RB.getString(this, "ConnectorInstaller.CreateFile", readmeFile));

      return readmeFile;
    }
    catch (Exception e) {
      // Any failure while opening or writing becomes a ConnectorInstallerException naming the
      // README file.
      throw new ConnectorInstallerException
          (RB.getString(this,
          "ConnectorInstaller.WriteFileErr", readmeFile));
    }
  }

  File createJRunWsDir()
  throws ConnectorInstallerException
  {
    // A directory that is already set is returned unchanged, so repeated calls create only one
    // directory.
    if (wsInfo.getJRunWebServerDir() == null) {
      String jrunDir = CIUtil.getJRunDir();
      boolean bDir = false;
      // The first number without a directory is used, giving jrunDir/1, jrunDir/2, and so on. A
      // plain file with that name makes mkdir fail, and the loop moves to the next number; when
      // nothing of that name exists, jrunDir itself cannot be written, and the loop stops.
      for (int i = 1; i < Integer.MAX_VALUE; i++) {
        File d = new File(jrunDir + File.separator + i);
        if (!d.isDirectory()) {
          if (d.mkdir()) {
            wsInfo.setJRunWebServerDir(d);
            bDir = true;
            break;
          }
          else {
            CIUtil.logDebug
                (RB.getString(ConnectorInstaller.class,
                              "ConnectorInstaller.WriteDirErr", d));
            if (!d.exists())
              break;
          }
        }
      }
      // The message shows the whole searched range, jrunDir/1-2147483647, rather than the number
      // that failed.
      if (!bDir) {
        throw new ConnectorInstallerException
            (RB.getString(ConnectorInstaller.class,
                          "ConnectorInstaller.WriteDirErr",
                          jrunDir + File.separator + 1 + "-" + Integer.MAX_VALUE));
      }

      // Permissions are set only on a directory created by this call.
      CIUtil.makeExecutableAndWritable(wsInfo.getJRunWebServerDir().getPath());
    }

    return wsInfo.getJRunWebServerDir();
  }


  void removeJRunWsDir() {

    // Clearing the field after deletion makes the next createJRunWsDir pick a numbered directory
    // again instead of returning the deleted one.
    CIUtil.deleteDir(wsInfo.getJRunWebServerDir());
    wsInfo.setJRunWebServerDir(null);
  }


  // create JRun Proxy connector properties
  OrderedProperties getConnectorProperties(String connectorPath)
  throws ConnectorInstallerException
  {
    OrderedProperties props = new OrderedProperties();

    // Values are stored as strings; the empty-string concatenation turns the wsInfo values into
    // text.
    props.put("verbose", "" + wsInfo.getVerboseLogging());
    props.put("apialloc", "" + wsInfo.getApialloc());
    props.put("serverstore", getServerstoreFile());
    // jrunInfo must be set, which only the two-argument createObject does.
    props.put("bootstrap", jrunInfo.getProxyServerUrl());
    props.put("shlib", connectorPath);
    props.put("ignoresuffixmap", String.valueOf(wsInfo.getFilterPrefix()));

    // fill in uncommon properties with default values
    props.put("errorurl",            "url <optionally redirect to this URL on errors>");
    // These last entries use the same defaults as upgradeConfigFile, so new and upgraded installs
    // get the same values.
    props.put("proxyretryinterval",  CIConstants.PROXY_RETRY_INTERVAL_IN_SEC);
    props.put("connecttimeout",      CIConstants.CONNECT_TIMEOUT_IN_SEC);
    props.put("recvtimeout",         CIConstants.RECV_TIMEOUT_IN_SEC);
    props.put("sendtimeout",         CIConstants.SEND_TIMEOUT_IN_SEC);

    return props;
  }

}
