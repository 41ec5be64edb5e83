package solberel.connectorinstaller;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.StringTokenizer;
import java.util.Vector;

import solberel.util.OrderedProperties;
import solberel.util.RB;
import solberel.util.Trace;

/**
 * iPlanetInstaller class is used to install or remove the
 * JRun connector for iPlanet.
 * All methods that are specific the iPlanet webserver are to be found
 * here.
 *
 */
public class iPlanetInstaller extends WebServerInstaller
{

  private static final String VERSION_STRING_IPLANET =
    "iPlanet-WebServer-Enterprise/";
  private static final String VERSION_STRING_SUNONE_7 =
    "Sun Java System Web Server ";
  private static final String VERSION_STRING_SUNONE =
    "Sun ONE Web Server ";
  private static final String OBJ_CONF_FILE = "/obj.conf";
  private static final String MAGNUS_CONF_FILE = "/magnus.conf";
  private static final String MIME_TYPES_FILE = "/mime.types";
  /** The iPlanet error_log */
  public static final String ERROR_LOG = "/logs/errors";
  private static final String SERVER_BIN_WIN_START = "startsvr.bat";
  private static final String SERVER7_BIN_WIN_START = "startserv.bat";
  private static final String SERVER7_BIN_WIN_STOP = "stopserv.bat";
  private static final String SERVER7_BIN_UNIX_START = "startserv";
  private static final String SERVER7_BIN_UNIX_STOP = "stopserv";
  private static final String SERVER_BIN_UNIX_START = "/start";
  private static final String SERVER_BIN_UNIX_STOP = "/stop";
  private static final int IPLANET_VERSION_MAJOR_3 = 3;
  private static final int IPLANET_VERSION_MAJOR_4 = 4;
  private static final int IPLANET_VERSION_MAJOR_6 = 6;

  private static final String CONNECTOR_WIN = "jrun_nsapi.dll";
  private static final String CONNECTOR_UNIX = "libjrun_nsapi.so";

  /** make the iPlanet service name to be a class variable so only figured out once */
  private String serviceName = "";


  iPlanetInstaller()
  {
    supportedVersionStr =
      "iPlanet Web Server 4.1, iPlanet Web Server "
      + "6.0, Sun One Web Server 6.1 and Sun Java System Web Server 7.0";
    wsVersionStr = CIConstants.UNKNOWN_VALUE;
  }

  /**
   * @exception ConnectorInstallerException
   */
  @Override
  public void installConnector() throws Exception
  {
    // check to see if server NT service is started
    installConnector(getStateWS().isStarted());
  }

  /**
   * @exception ConnectorInstallerException
   */
  @Override
  public void installConnector(boolean bRestart) throws Exception
  {
    // 1. verify obj.conf file exists

    File objConfFile = new File(wsInfo.getWebServerDir() + OBJ_CONF_FILE);

    // isFile is false both for a missing file and for a directory.
    if (!objConfFile.isFile())
      throw new ConnectorInstallerException(
        RB.getString(this, "ConnectorInstaller.InvalidConfigDir",
                     objConfFile.getParent(), wsInfo.getWebServerDisplay()));

    // 2. verify Web Server not already configured

    PropertyFileEditor propEditor = new PropertyFileEditor();
    // A non-null entry in the connector property file means this server is already set up.
    // Installing twice would add duplicate directives.
    WebServerInfo oldWsInfo = propEditor.findEntry(wsInfo);

    if (oldWsInfo != null)
          throw new ConnectorInstallerException(RB.getString(this,
             "CI.WebServerAlreadyConfigured"));

    // 3. verify version, only warn if it is not recognized
    if (!isValidVersion())
      CIUtil.logWarning(RB.getString(this, "ConnectorInstaller.WSVersionNotRecognized",
                        supportedVersionStr));

    iPlanetConfEditor magnusConfEditor =
      new iPlanetConfEditor(new File(wsInfo.getWebServerDir() + MAGNUS_CONF_FILE),
                           wsInfo.isColdFusion());

    iPlanetConfEditor objConfEditor =
      new iPlanetConfEditor(objConfFile, wsInfo.isColdFusion());

    // Both files are read before the backups and the edits, so a read failure aborts the install
    // with nothing changed.
    magnusConfEditor.readFile();
    objConfEditor.readFile();

    // 5. backup magnus.conf and obj.conf

    CIUtil.backupFile(wsInfo.getWebServerDir() + OBJ_CONF_FILE);
    CIUtil.backupFile(wsInfo.getWebServerDir() + MAGNUS_CONF_FILE);

    // 6. extract the connector into its own directory

    File jrunWsDir = createJRunWsDir();

    try
    {
      // The resource path and connector path must stay in step with copyFiles, which uses the same
      // naming.
      String resource =  wsInfo.getResourcePath() + getConnectorName();
      String connectorPath = jrunWsDir + File.separator + getConnectorName();

      CIUtil.extractConnector(resource, connectorPath,
        wsInfo.isForcedExtract() );

      // get connector parameters for magnus.conf and obj.conf
      OrderedProperties props = getConnectorProperties(connectorPath);
      // These keys must match upgradeConfigFile, which puts the same values.
      props.put("funcs", "jruninit,jrunfilter,jrunservice");
      props.put("fn", "jruninit");

      Vector v = wsInfo.getAllMappingsVector();
      // Mappings become keys map0, map1, ... in vector order. An empty vector adds none.
      for (int i=0; i<v.size(); i++) props.put("map"+i, v.get(i));

      // 7. write changes to obj.conf/magnus.conf

      if (wsInfo.isColdFusion() && wsInfo.getCFWebRoot() != null)
        props.put("cfwebroot", wsInfo.getCFWebRoot());

      // magnus.conf is written before obj.conf. The property file entry is recorded only after
      // both inserts and the readme succeed.
      magnusConfEditor.insert(props);
      objConfEditor.insert(props);
      createReadmeFile();

      // 8.  add entries to the connector property file

      propEditor.updateEntry(jrunWsDir.getName(), wsInfo, jrunInfo);
      propEditor.writePropertyFile();
    }
    catch (Exception e)
    {
      throw e;
    }

    // 9. update mime.types for ColdFusion
    try {
      // mime.types changes are best effort. Any exception is ignored, and the file is rewritten
      // only when readFile returns true.
      if(wsInfo.isColdFusion()) {
        iPlanetConfEditor mimeTypesEditor =
          new iPlanetConfEditor(new File(wsInfo.getWebServerDir()+MIME_TYPES_FILE),
                                wsInfo.isColdFusion());

        if (mimeTypesEditor.readFile())
          mimeTypesEditor.writeFile();
      }
    }
    catch (Exception e) {}

    // The restart comes last, so the server only reloads once every file edit is complete.
    if (bRestart )
    {
      // 10. restart server
      restartWS();
    }
  }

  /**
   * @exception ConnectorInstallerException
   */
  @Override
  public void removeConnector() throws Exception
  {
    // check to see if server NT service is started
    removeConnector(getStateWS().isStarted());
  }

  /**
   * @exception ConnectorInstallerException
   */
  @Override
  public void removeConnector(boolean bRestart) throws Exception
  {
    PropertyFileEditor propEditor = new PropertyFileEditor();

    File jrunWsDir = wsInfo.getJRunWebServerDir();

    // With no connector directory known, the stored entry replaces wsInfo. The later steps then
    // use the configuration recorded at install time.
    if(jrunWsDir == null)
    {
      wsInfo = propEditor.findEntry(wsInfo);
      if (wsInfo == null)
        throw new ConnectorInstallerException(
          RB.getString(this, "CI.WebServerNotConfigured") );
      jrunWsDir =   wsInfo.getJRunWebServerDir();
    }

    //
    // Scan and remove JRun entries from magnus.conf and obj.conf files
    //

    try {
      File magnusConf = new File(wsInfo.getWebServerDir() + MAGNUS_CONF_FILE);
      iPlanetConfEditor magnusConfEditor =
        new iPlanetConfEditor(magnusConf, wsInfo.isColdFusion());

      File objConf = new File(wsInfo.getWebServerDir() + OBJ_CONF_FILE);
      iPlanetConfEditor objConfEditor =
        new iPlanetConfEditor( objConf, wsInfo.isColdFusion());

      boolean jrunConfiguredMagnus = magnusConfEditor.readFile();
      boolean jrunConfiguredObj = objConfEditor.readFile();

      // A missing JRun configuration is only logged. Removal still proceeds.
      if ( !jrunConfiguredMagnus && !jrunConfiguredObj)
        CIUtil.logDebug(RB.getString(this, "CI.NoConfigInConf",
           wsInfo.getWebServer(), wsInfo.getWebServerDir()));

      File dir1 = magnusConfEditor.remove();
      File dir2 = objConfEditor.remove();

      // A directory in the conf file that differs from the recorded one is logged, not treated as
      // an error.
      if ( (dir1 != null) && (dir1.compareTo(jrunWsDir) != 0) )
        CIUtil.logDebug( RB.getString(this, "CI.ConfigNoMatch",
                           jrunWsDir.getPath(), dir1.getPath(),magnusConf.getPath()));

      if ( (dir2 != null) && (dir2.compareTo(jrunWsDir) != 0) )
        CIUtil.logDebug( RB.getString(this, "CI.ConfigNoMatch",
                           jrunWsDir.getPath(), dir2.getPath(), objConf.getPath()));

    }
    catch( IOException io )
    {
      // An IOException here is only logged, so the temp directory and the property entry are still
      // removed.
      CIUtil.logDebug( io.getMessage() );
    }

    //
    // Remove temp dir, if any
    //

    removeJRunWsDir();

    //
    // Remove JRun entries from connector property file
    //

    propEditor.removeEntry(jrunWsDir.getName());
    propEditor.writePropertyFile();



    if (bRestart )
    {
      // 10. restart server
      restartWS();
    }
  }

  @Override
  public void modifyConnector() throws Exception
  {
    // check to see if server NT service is started
    modifyConnector(getStateWS().isStarted());
  }

  @Override
  public void modifyConnector(boolean bRestart) throws Exception
  {
    throw new ConnectorInstallerException("modifyConnector TBD");
  }

  /**
   * upgrades the config file
   */
  @Override
  public void upgradeConfigFile(OrderedProperties props)
        throws Exception
  {
    String magnusConfFilePath = wsInfo.getWebServerDir() + MAGNUS_CONF_FILE;
    String objConfFilePath = wsInfo.getWebServerDir() + OBJ_CONF_FILE;

    // backup magnus.conf and obj.conf
    CIUtil.backupFile(magnusConfFilePath);
    CIUtil.backupFile(objConfFilePath);

    props.put("funcs", "jruninit,jrunfilter,jrunservice");
    props.put("fn", "jruninit");

    Vector v = wsInfo.getAllMappingsVector();
    for (int i=0; i<v.size(); i++) props.put("map"+i, v.get(i));


    if (wsInfo.isColdFusion() && wsInfo.getCFWebRoot() != null)
      props.put("cfwebroot", wsInfo.getCFWebRoot());

    File jrunWsDir = wsInfo.getJRunWebServerDir();
    String connectorPath = jrunWsDir + File.separator + getConnectorName();
    // Backslashes become forward slashes in the shlib path written to the conf files.
    connectorPath = connectorPath.replace('\\', '/');
    props.put("shlib", connectorPath);

    File magnusConfFile = new File(magnusConfFilePath);
    iPlanetConfEditor magnusConfEditor =
      new iPlanetConfEditor(magnusConfFile, wsInfo.isColdFusion());
    // magnus.conf is updated in place via upgradeProperties. obj.conf goes through the same
    // read-then-insert path as installConnector.
    magnusConfEditor.upgradeProperties(props);


    File objConfFile = new File(objConfFilePath);
    iPlanetConfEditor objConfEditor =
      new iPlanetConfEditor(objConfFile, wsInfo.isColdFusion());
    objConfEditor.readFile();
    objConfEditor.insert(props);
  }

  /**
   * @exception ConnectorInstallerException
   */
  @Override
  public void getConnectorConfig() throws Exception
  {
    throw new ConnectorInstallerException("getConnectorConfig TBD");
  }


 /**
  * start the iPlanet server (Win32 NT Service)
  * @exception WebServerException
  */
  @Override
  public void startWS() throws WebServerException
  {
    if (File.separatorChar == '\\') 
    {
      try 
      {
        // A false return and an exception both end in the WebServerException below.
        if (new Win32Handler().startNTService(getServiceName())) 
        {
          CIUtil.logInfo(RB.getString(this, 
            "ConnectorInstaller.StartNTService", getServiceName()));
          return;
        }
      }
      catch (Exception e) {/* service failed to start but we will throw ex */}

      throw new WebServerException(wsInfo.getWebServer(), RB.getString(this,
        "ConnectorInstaller.StartNTServiceErr", getServiceName()));
    }
    else 
    {
      try 
      {
        // Try the older location first. false means do not wait for the output.
        String cmd = getServerRoot() + SERVER_BIN_UNIX_START;
        int exitCode = CIUtil.exec(cmd, false);

        // it should be -1 if file does not exist, so try the 7.x location
        if (-1 == exitCode) {
          cmd = new File(wsInfo.getWebServerDir()).getParent() + "/bin/" +
              SERVER7_BIN_UNIX_START;
          exitCode = CIUtil.exec(cmd, false); // do not wait for the output
        }

        CIUtil.logInfo(RB.getString(this,
            "ConnectorInstaller.StartService", wsInfo.getWebServerDisplay()));
      }
      catch (Exception e) 
      {
        throw new WebServerException(wsInfo.getWebServer(), RB.getString(this,
            "ConnectorInstaller.StartServiceErr", wsInfo.getWebServerDisplay()));
      }
    }
  }

  /**
   * stop the iPlanet server (Win32 NT Service)
   * @exception WebServerException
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
          CIUtil.logInfo(RB.getString(this, "ConnectorInstaller.StopNTService", 
                                                       getServiceName()));
          return;
        }
      }
      catch (Exception e) {/* service failed to stop but we will throw ex */}
      
      throw new WebServerException(wsInfo.getWebServer(), RB.getString(this,
        "ConnectorInstaller.StopNTServiceErr", getServiceName()));
    }
    else 
    {
      try 
      {
        // Try the older location first. false means do not wait for the output.
        String cmd = getServerRoot() + SERVER_BIN_UNIX_STOP;
        int exitCode = CIUtil.exec(cmd, false);

        // it should be -1 if file does not exist, so try the 7.x location
        if (-1 == exitCode) {
          cmd = new File(wsInfo.getWebServerDir()).getParent() + "/bin/" +
              SERVER7_BIN_UNIX_STOP;
          exitCode = CIUtil.exec(cmd, false); // do not wait for the output
        }

        CIUtil.logInfo(RB.getString(this,
            "ConnectorInstaller.StopService", wsInfo.getWebServerDisplay()));
      }
      catch (Exception e) 
      {
        throw new WebServerException(wsInfo.getWebServer(), RB.getString(this,
            "ConnectorInstaller.StopServiceErr", wsInfo.getWebServerDisplay()));
      }
    }
  }

  /**
   * restart the iPlanet server (Win32 NT Service)
   * @exception WebServerException
   */
  @Override
  public void restartWS() throws WebServerException
  {
    // If stopWS throws, startWS is never reached, so a failed stop leaves the server down or
    // untouched rather than double-started.
    stopWS();
    startWS();
  }

  /**
   * get the state of the iPlanet server (Win32 NT Service)
   */
  @Override
  public WebServerState getStateWS()
  {
    WebServerState wsState = new WebServerState();

    if (File.separatorChar == '\\') {
        wsState = getNTServiceState(getServiceName());
    } else {
        // Service state is only queried on Windows. Elsewhere it is always reported as unknown.
        wsState.setUnknown();
    }

    if (Trace.ci) Trace.trace(  wsInfo.getWebServerDisplay()
                                     + " state is " + wsState);

    return wsState;
  }

  /**
   * get the iPlanet server service name
   */
  private String getServiceName()
  {
	/* figure out the service name  and cache it */  
    if( serviceName.length() == 0  &&  File.separatorChar == '\\') {
           BufferedReader in = null;
           try{
                 try {
                      // try opening startsvr.bat
                      in = new BufferedReader(new
                          InputStreamReader(
                              new FileInputStream(
                                  new File(getServerRoot(), SERVER_BIN_WIN_START) )));

                 }catch (Exception e) {

                   // try opening startserv.bat
                   in = new BufferedReader(new
                          InputStreamReader(
                              new FileInputStream(
                                  new File(getServerRoot().concat("\\bin\\"),
                                           SERVER7_BIN_WIN_START))));
                 }

                 String line;

                 while ((line=in.readLine()) != null)
                 {
                   line=line.trim();

                   // This looks for a line such as "net start https-host" and takes "https-host".
                   // No space is required after "net" or "start", and the first candidate without
                   // an inner space wins.
                   if (line.startsWith("net"))
                   {
                       line = line.substring(line.indexOf("net")+"net".length());
                       line = line.trim();
                       if (line.startsWith("start"))
                       {
                         line = line.substring(line.indexOf("start")+"start".length());
                         line = line.trim();

                         // service name should have no whitespace in it

                         if (line.indexOf(" ") < 0)
                         {
                           serviceName = line;
                           break;
                         }
                       }
                   }
                 }
           }catch (Exception e) { /* file could not be read */
	   } finally {
	         try{
	           // If neither batch file opened, in is null. The resulting exception is swallowed
	           // here.
	           in.close();
	         }catch (Exception ex) {/* ignored */}
	   }
    }
  	
    return serviceName;
  }

  @Override
  public boolean isValidVersion()
  {
      // An explicit WSConfig.WebServerVersion property wins over scanning the log. If the property
      // is unset it is null, parseVersionStr returns false, and the log scan runs.
      if (parseVersionStr(System.getProperty(
                           "WSConfig.WebServerVersion")))
        return true;


    // All three product strings are checked against the same errors log. wsVersionStr is left set
    // by whichever check last found a line with a version in it.
    return (   isValidVersion(VERSION_STRING_IPLANET, getServerRoot()+ERROR_LOG)
            || isValidVersion(VERSION_STRING_SUNONE,  getServerRoot()+ERROR_LOG)
            || isValidVersion(VERSION_STRING_SUNONE_7, getServerRoot()+ERROR_LOG)
            );

  }

  /**
   * The server root is the parent of the directory holding obj.conf and magnus.conf. The errors
   * log, the start and stop scripts, and the batch files are all found relative to it.
   */
  String getServerRoot()
  {
    return new File(wsInfo.getWebServerDir()).getParent();
  }

  boolean isValidVersion(String idStr, String errorLog)
  {
    String s = null;
    BufferedReader reader = null;
    File errorsFile = null;
    boolean valid = false;

    try
    {
      int beginIndex = -1;
      int endIndex = -1;

      errorsFile = new File(errorLog);
      reader = new BufferedReader( new FileReader(errorsFile));

      while ((s = reader.readLine()) != null)
      {
        // Only the first line that contains idStr decides the result, because of the break below,
        // even if its version cannot be parsed. For "iPlanet-WebServer-Enterprise/6.0SP2 B..." the
        // version read is "6.0SP2".
        beginIndex =  s.indexOf(idStr);
        if (beginIndex >= 0)
        {
          beginIndex += idStr.length();
          endIndex   =  s.indexOf(" ", beginIndex);
          // The version must end at a space. If no space follows, indexOf returns -1, or if the
          // version is empty, valid stays false.
          if (endIndex > beginIndex)
          {
            wsVersionStr = s.substring(beginIndex, endIndex);
            valid = parseVersionStr(wsVersionStr);
          }
          break;
        }
      }

    }catch(Exception ex) {
      if (Trace.ci) ex.printStackTrace();
    }finally{
      try{reader.close();} catch (Exception ex) {}
    }

    return valid;
  }

  /* Strip major- and minor-version number from the specified string.
   * A valid version string should be of the form:
   *   major_ver.minor_ver[optional_extension]
   * eg. 4.1SP8-URD or 6.0 or 6.1
   */
  boolean parseVersionStr(String verStr)
  {
      if (verStr == null){
          return false; // version not found
      }

      // The string is split on dots and spaces. For "4.1SP8-URD" the tokens are "4" and
      // "1SP8-URD", giving major 4 and minor 1. The major token must be all digits, or parseInt
      // throws NumberFormatException.
      StringTokenizer tok = new StringTokenizer(verStr, ". ");

      if (tok.countTokens() >= 2) {
          wsMajorVer = Integer.parseInt(tok.nextToken());

          String minor = tok.nextToken();
          char[] arr = new char[minor.length()];
          minor.getChars(0, minor.length(), arr, 0);
          StringBuffer minorVerStr = new StringBuffer();
          // Only the leading digits of the minor token count, and the value is reparsed after each
          // digit ("10b" gives 1, then 10). A minor token with no leading digit leaves wsMinorVer
          // at whatever value it held before.
          for (int i = 0; i < minor.length(); i++) {
              if (Character.isDigit(arr[i])) {
                  minorVerStr.append(arr[i]);
                  wsMinorVer = Integer.parseInt(minorVerStr.toString());
              } else {
                  break;
              }
          }

          if (versionChecked()) {
              if (Trace.ci) Trace.trace(RB.getString(
                      this,
                      "CI.VersionIsSupported",
                      wsInfo.getWebServerDisplay(),
                      wsVersionStr));

              return true;
          }
      }

      return false;
  }

  /**
   * Check whether the web server version is supported.
   */
  boolean versionChecked()
  {
      // Accepted versions are any 4.x, 6 or higher (which covers 7.0), and 3.6 only. Every other
      // 3.x and every 5.x is rejected.
      if ( wsMajorVer == IPLANET_VERSION_MAJOR_4 ||
           wsMajorVer >= IPLANET_VERSION_MAJOR_6 ||
          (wsMajorVer == IPLANET_VERSION_MAJOR_3 &&
          wsMinorVer == 6) ) {

          return true;
      }

      return false;
  }

  @Override
  String getConnectorName()
  {
    return ( File.separatorChar == '\\'
               ? CONNECTOR_WIN     // win32
               :CONNECTOR_UNIX ); // unix
  }

  /**
   * extracts the appropriate connector file and places it in the
   * directory specified by the jrunWsDir parameter.
   */
  @Override
  boolean copyFiles(File jrunWsDir, boolean  force)
        throws Exception
  {
    String resource =  wsInfo.getResourcePath() + getConnectorName();
    String connectorPath = jrunWsDir + File.separator + getConnectorName();
    return CIUtil.extractConnector(resource, connectorPath, force);
  }

  public static boolean isValidVersion( String wsDir)
  {
    try{
      // A throwaway installer is used just for the version check. Any exception counts as an
      // unsupported version.
      iPlanetInstaller installer = new iPlanetInstaller();
      installer.wsInfo = new WebServerInfo();
      installer.wsInfo.setWebServer("iPlanet");
      installer.wsInfo.setWebServerDirectory(wsDir);
      return installer.isValidVersion();
    }catch (Exception e) {}

    return false;
  }

}
