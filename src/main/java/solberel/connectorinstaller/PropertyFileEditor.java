package solberel.connectorinstaller;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.StringTokenizer;

import solberel.util.FileUtils;
import solberel.util.OrderedProperties;
import solberel.util.RB;

/** A utility class for reading and writing wsconfig.properties. */
public final class PropertyFileEditor {   

   /**
    * enumNames and currentKey are shared by nextEntry, nextFullEntry and findEntry. Any findEntry
    * call restarts the walk.
    */
   Enumeration enumNames;       // Enumerator used in nextEntry method
   OrderedProperties p = new OrderedProperties();  // Property entries in wsconfig.properties
   String currentKey;           // key of last entry returned by nextEntry method

   public PropertyFileEditor() throws IOException, ConnectorInstallerException {
      FileInputStream inStream = null;

      // A missing wsconfig.properties is not an error; the editor then starts with no entries.
      try {
         inStream = new FileInputStream(getPropertyFile());
         p.load(inStream);
         inStream.close();
      }
      catch (FileNotFoundException e) {}

      // Go through web server configuration list and delete any
      // directories under JRun that do not have an entry in the list.

      resetEnumerator();
      // Every subdirectory of the JRun directory whose name is not a key is deleted, so with a
      // missing or empty property file all of them are removed.
      File[] list = new File(CIUtil.getJRunDir()).listFiles();
      if (list != null) {
         for (int i = 0; i < list.length; i++) {
            if (list[i].isDirectory() && !p.containsKey(list[i].getName())) {
               CIUtil.deleteDir(list[i]);
            }
         }
      }
   }

   public void writePropertyFile() throws IOException {
      // Existing comments are dropped, and the file is rewritten in full from the in-memory
      // entries under the fixed header.
      p.clearComments();
      FileOutputStream outStream = new FileOutputStream(getPropertyFile());
      p.store(outStream, "JRun/ColdFusion MX Web Server Configuration File");
      outStream.close();
      CIUtil.logDebug(RB.getString(this, "ConnectorInstaller.WriteFile", getPropertyFile()));
   }   

   public void resetEnumerator() {
      currentKey = null;
      enumNames = p.propertyNames();
   }

   /**
    * Fill and return an array of wsInfo, host, and servername.
    */
   public Object[] nextFullEntry() {
      // Returns { wsInfo, host, server }, or null once the entries are used up. host and server
      // stay empty strings when the key has no .srv entry or that entry has fewer fields.
      WebServerInfo wsInfo;
      wsInfo= nextEntry();
      if (wsInfo == null) return null;
      String host = "";
      String server = "";
      if (currentKey != null) {
         if (!currentKey.endsWith(".srv")) {
            String key = currentKey + ".srv";
            String value = p.getProperty(key);
            if (value != null) {
               StringTokenizer tok = new StringTokenizer(value, ",");
               if (tok.hasMoreTokens())
                  host = CIUtil.unquoteString(tok.nextToken());
               if (tok.hasMoreTokens())
                  server = CIUtil.unquoteString(tok.nextToken());
            }
         }
      }
      return new Object [] { wsInfo, host, server };
   }
                                       
   /**
    * Fill a WebServerInfo object with the next entry in the property file.
    * Upon reaching the end of the list, initialize the next enumeration by calling resetEnumerator.
    */
   public WebServerInfo nextEntry() {

      while (enumNames.hasMoreElements()) {
         // skip over keys containing '.', such as the .srv and .cfmx entries
         currentKey = (String) enumNames.nextElement();
         if (currentKey.indexOf('.') != -1) {
            continue;
         }
         // get the property as a comma separated list
         String value = p.getProperty(currentKey);
         if (value != null) {
            WebServerInfo wsInfo = null;

            // load web server info from property
            StringTokenizer tok = new StringTokenizer(value, ",");
            // An entry needs at least <webserver>,<webserverdir>. Shorter or rejected entries are
            // removed from memory, and the walk goes on by recursion, one call deeper per removed
            // entry.
            if (tok.countTokens() >= 2) {

               String ws = tok.nextToken();
               String dir = tok.nextToken();

               try {
                  wsInfo = new WebServerInfo(ws, dir);
               }
               catch (ConnectorInstallerException e) {
                  // web server entry in wsconfig.properties not valid, delete and go to next entry
                  removeEntry(currentKey);
                  return nextEntry();
               }

               if (ws.equalsIgnoreCase("IIS")) {
                  // IIS specific stuff
                  if (tok.hasMoreTokens()) {
                     // new Boolean(String) is true only for "true", ignoring case.
                     wsInfo.setUseIISFilter( new Boolean((String)tok.nextElement()) );
                  }
                  try {
                     if (tok.hasMoreTokens()) {
                        // An empty delimiter set returns the rest of the line, leading comma
                        // included, so mappings may contain commas. For ...,true,"/a,/b" the map
                        // becomes "/a,/b" with its quotes kept.
                        String map = tok.nextToken("");
                        if (map.startsWith(",")) map = map.substring(1);
                        wsInfo.setMappings(map);
                     }
                  }
                  catch (Exception e) { } // ignore, backwards compat
               }

               else if (ws.equalsIgnoreCase("Apache")) {
                  // Apache specific stuff
                  try {
                     if (tok.hasMoreTokens()) {
                        String name = tok.nextToken();
                        if ( name.length() > 0 ) {
                           wsInfo.setApacheNTServiceName( name );
                        }
                     }
                  }
                  catch (Exception e) { } // ignore, backwards compat
                  try {
                     if (tok.hasMoreTokens()) {
                        wsInfo.setApacheBinPath( tok.nextToken() );
                     }
                  }
                  catch (Exception e) { } // ignore, backwards compat
                  try {
                     if (tok.hasMoreTokens()) {
                        wsInfo.setApacheScriptPath( tok.nextToken() );
                     }
                  }
                  catch (ConnectorInstallerException e) { } // ignore, backwards compat
                  // A missing apxs field means false.
                  if (tok.hasMoreTokens())
                     wsInfo.setApacheApxs(Boolean.valueOf(tok.nextToken()) );
                  else
                     wsInfo.setApacheApxs(false);
               }

               // set web server instance name
               wsInfo.setJRunWebServerDir(new File(CIUtil.getJRunDir(), currentKey));

               // get ColdFusion info
               value = p.getProperty(currentKey + ".cfmx");
               if (value != null) {
                  tok = new StringTokenizer(value, ",");
                  try {
                     if (tok.hasMoreTokens())
                        wsInfo.setColdFusion(Boolean.valueOf(tok.nextToken()) );
                  }
                  catch (Exception e) { }

                  // The web root is read only when the first .cfmx field is true.
                  if (wsInfo.isColdFusion()) {
                     try {
                        if (tok.hasMoreTokens())
                           wsInfo.setCFWebRoot(tok.nextToken());
                     }
                     catch (Exception e) { }
                  }
               }

               return wsInfo;
            }
            else {
               // web server entry in wsconfig.properties not valid, delete and go to next entry
               removeEntry(currentKey);
               return nextEntry();
            }
         }
      }
      return null;
   }

   /** updates an entry in the property file
    *  @param key         the name of the wsconfig entry
    *  @param wsInfo      the web server's info
    *
    */
   public void updateEntry(String key, WebServerInfo wsInfo, CIJndi jrunInfo) throws ConnectorInstallerException {
      // entry equals '<key>=<webserver>,<webserverdir>'
      String value = wsInfo.getWebServer() + "," +
                     wsInfo.getWebServerDir();

      // entry equals '<key>=<webserver>,<webserverdir>,<useiisfilter>,<mappings>'
      if (wsInfo.getWebServer().equals("IIS")) {
         // This only changes memory; writePropertyFile persists it. Extra fields are written only
         // for the exact names "IIS" and "Apache", though nextEntry reads the names ignoring case.
         // The mappings are quoted, and nextEntry reads them as the rest of the line, so their
         // commas survive.
         value += ("," + wsInfo.getUseIISFilter() + "," +      // use web server's filter option
                   "\"" + wsInfo.getSetMappings() + "\"") ;    // Save the mappings
      }

      // entry equals '<key>=<webserver>,<webserverdir>,<apache.service>,<apache.binpath>,<apache.scriptpath>,<apache.apxs>'
      else if (wsInfo.getWebServer().equals("Apache")) {
         // Empty Apache fields are written as "" because StringTokenizer merges adjacent commas. A
         // truly empty field would shift every later field one place on reading.
         value += ("," + ((wsInfo.getApacheNTServiceName().length() > 0 )
                         ? wsInfo.getApacheNTServiceName()
                         : "\"\"") +                           // Save the service name
                   "," + ((wsInfo.getApacheBinPath().length() > 0 )
                         ? wsInfo.getApacheBinPath()
                         : "\"\"") +                           // Save the binary path
                   "," + ((wsInfo.getApacheScriptPath().length() > 0 )
                         ? wsInfo.getApacheScriptPath()
                         : "\"\"") +                           // Save the script path
                   "," + wsInfo.getApacheApxs()) ;             // use Apache's apxs
      }

      // update property in property file
      p.setProperty( key, value);

      // entry equals '<key>.srv=<host>,<instance name>'
      value = jrunInfo.getHost() +
              "," +
                 "\"" + jrunInfo.getName() + "\"";
      // The .srv entry keeps the host and the quoted instance name that nextFullEntry unquotes.
      p.setProperty( key + ".srv", value);

      // entry equals '<key>.cfmx=false|true,<web root>'
      value = String.valueOf(wsInfo.isColdFusion());
      // A ColdFusion entry with no web root is written with the literal <null>.
      if (wsInfo.isColdFusion()) {
         if (wsInfo.getCFWebRoot() != null)
            value += ("," + FileUtils.normalizeSeparator(wsInfo.getCFWebRoot()));
         else
            value += ",<null>";
      }
      p.setProperty( key + ".cfmx", value);
   }

   /** removes an entry from the property file
    *  @param key        the name of the wsconfig entry
    */
   public void removeEntry(String key) {
      // Only the in-memory entry and its .srv and .cfmx keys are removed; writePropertyFile
      // persists the removal.
      p.remove(key);
      p.remove(key + ".srv");
      p.remove(key + ".cfmx");
  }

   /** Loop through wsconfig.properties and return the first WebServerInfo of the given
    *  type.
    * <p>
    *  @param webServer   the web server type, e.g. 'IIS' or 'Apache'
    *
    *  @return            a WebServerInfo object for the entry, null if not found.
    */
   public WebServerInfo findEntry( String webServer) {
      // Restarts the shared enumeration, and nextEntry may drop invalid entries along the way. The
      // type is matched ignoring case.
      resetEnumerator();
      WebServerInfo curWsInfo;
      while ((curWsInfo = nextEntry()) != null) {
         if(curWsInfo.getWebServer().equalsIgnoreCase(webServer))
            return curWsInfo;
      }
      return null;
   }

   /** Loop through wsconfig.properties and return the first WebServerInfo
    *  of the given type and from the given directory.
    * <p>
    *  @param wsInfo         a WebServerInfo object containing the type and install directory of
    *                        the web server to find.
    *
    *  @return                a WebServerInfo object for the entry, null if not found.
    */
   public WebServerInfo findEntry(WebServerInfo wsInfo) {
     return findEntry( wsInfo.getWebServer(),
                       wsInfo.getWebServerDir());
   }

   /** Loop through wsconfig.properties;  return the first WebServerInfo
    *  of the given type and from the given directory.
    * <p>
    *  @param webServer      the web server type, e.g. 'IIS' or 'Apache'
    *  @param webServerDir   the web server's install directory
    *
    *  @return                a WebServerInfo object for the entry, null if not found.
    */
   public WebServerInfo findEntry( String webServer,
                                   String webServerDir) {
      resetEnumerator();
      WebServerInfo curWsInfo;
      while ((curWsInfo = nextEntry()) != null) {
         if (curWsInfo.getWebServer().equalsIgnoreCase(webServer)) {
            // Separators are normalised on both sides and case is ignored before comparing.
            String wsDir1 = FileUtils.normalizeSeparator(curWsInfo.getWebServerDir());
            String wsDir2 = FileUtils.normalizeSeparator(webServerDir);
            if (wsDir1.equalsIgnoreCase(wsDir2)) {
               return curWsInfo;
            }
         }
      }
      return null;
   }

   private File getPropertyFile() {
      return new File(CIUtil.getJRunDir(), "wsconfig.properties");
   }

   /** debug method to print out all web server properties */
   private void dumpEntries() {
      for (Enumeration e = p.propertyNames() ; e.hasMoreElements() ;) {
         String key = (String)e.nextElement();
         String value = p.getProperty(key);
         System.err.println(key + " : " + value);
      }
   }
}
