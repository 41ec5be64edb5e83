/*
 * Holds the string constants shared by the connector installer: file and directory names, property
 * keys and file suffixes, web server identifiers with their display names, and default host,
 * server, port-scan and timeout values. All are compile-time constants except UNKNOWN_VALUE, which
 * is read from a resource bundle.
 */
package solberel.connectorinstaller;

import solberel.util.RB;

public class CIConstants
{
    final static String BASENAME = "wsconfig";
    final static String DEFAULT_JAR_FILE = "wsconfig.jar";
    final static String DEFAULT_LOG_FILENAME = "wsconfig.log";
    final static String STORE_FILE = "jrunserver.store";
    final static String README_FILE = "README.txt";
    final static String JRUN_DIR = "wsconfig";
    /**
     * ApacheConfEditor adds this exact line after the first AddType in the mime module block and,
     * when reading, drops a line equal to it ignoring case.
     */
    public final static String CF_AIR_MIME = "AddType application/vnd.adobe.air-application-installer-package+zip .air";
    // wsconfig properties
    final static String DEFAULT_PROPERTY_FILE = "wsconfig.properties";
    final static String PROPERTY_FILE_SERVER_SUFFIX = ".srv";
    final static String PROPERTY_FILE_CFMX_SUFFIX = ".cfmx";
    final static String PROPERTY_FILE_MOD_SUFFIX = ".mod";
    final static String NULL_TOKEN = "<null>";
    final static String PROPERTY_FILE_HEADER =
       "JRun/ColdFusion MX Web Server Configuration File";

    // Windows connector support
    final static String JNI_JAR_PATH = "connectors/installers/intel-win/prebuilt/";
    /**
     * Same layout as JNI_JAR_PATH for the 64-bit Windows build; both are relative and end in a
     * slash.
     */
    final static String JNI_JAR_PATH_64 = "connectors/installers/intel-win64/prebuilt/";  //for 64 bit
    final static String JNI_DLL = "jrunwin32.dll";

    /**
     * Same value as the literal ApacheConfEditor adds to and removes from DirectoryIndex lines.
     */
    public final static String CF_DEFAULT_DOCUMENT = "index.cfm";

    public final static String CFIDE_DIR = "CFIDE";
    public final static String CFDOCS_DIR = "cfdocs";
    
    public final static String WS_IIS   = "IIS";
    public final static String WS_NES   = "NES";
    public final static String WS_APACHE= "Apache";
    public final static String WS_IPLANET = "iPlanet";
    public final static String WS_SUNONE = "SunONE";

    public final static String WS_IIS_DISPLAY   = "Internet Information Server (IIS)";
    public final static String WS_NES_DISPLAY   = "Netscape Enterprise Server (NES)";
    public final static String WS_IPLANET_DISPLAY = "Sun ONE Web Server (iPlanet)";
    public final static String WS_APACHE_DISPLAY= "Apache";
    final static String LIST_SEPARATOR = ",";

    /**
     * Numeric defaults here and below are held as strings.
     */
    public static final String DEFAULT_PORT_SCAN_START_PORT = "2900";
    public static final String DEFAULT_PORT_SCAN_TIMEOUT   = "10";
    public static final String DEFAULT_PORT_SCAN_PORT_COUNT= "100";

    public static final String DEFAULT_JRUN_HOST = "localhost";
    public static final String DEFAULT_JRUN_SERVER = "default";

    /**
     * Connector timeouts in seconds; the proxy retry interval of 600 is ten minutes.
     */
    public static final String CONNECT_TIMEOUT_IN_SEC = "15";
    public static final String RECV_TIMEOUT_IN_SEC = "300";
    public static final String SEND_TIMEOUT_IN_SEC = "15";
    public static final String PROXY_RETRY_INTERVAL_IN_SEC = "600";
    public static final String DEFAULT_IIS_MAX_WORKER_THREADS = "25";

    public final static String PROP_WS        = "ws";
    public final static String PROP_WSDIR     = "dir";
    public final static String PROP_SITE      = "site";
    public final static String PROP_JRUN_HOST  = "host";
    public final static String PROP_JRUN_SERVER= "server";
    public final static String PROP_IIS_MAP    = "map";

    public final static String PROP_VERBOSE_LOG= "log";
    public final static String PROP_APIALLOC   = "apialloc";
    public final static String PROP_DEBUG      = "verbose";

    /**
     * Not a compile-time constant: its value comes from RB when CIConstants is initialized, so
     * reading it triggers that lookup, while reading the literal constants does not initialize the
     * class.
     */
    final static String UNKNOWN_VALUE = RB.getString(CIConstants.class,
                                        "CI.UnknownValue");
    /**
     * Non-ASCII letters are written as Unicode escapes, so the source file itself stays ASCII.
     */
    public final static String TEST_STRING = "se\u00f1or d\u00e9j\u00e0 stra\u00dfe";
}
