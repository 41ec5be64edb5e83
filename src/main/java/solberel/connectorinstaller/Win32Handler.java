package solberel.connectorinstaller;

import java.io.File;

import solberel.util.RB;

/**
 * Windows services, registry, port scan and IIS metabase through the native library
 * jrunwin32.dll, which the installer's jar holds. Where the library cannot be loaded (any
 * platform but Windows) the constructor throws ConnectorInstallerException.
 */
public class Win32Handler
{
    private static boolean loaded = false;

    public Win32Handler() throws ConnectorInstallerException
    {
        synchronized (Win32Handler.class)
        {
            if (loaded)
                return;
            String resource = (new WebServerInfo().getPlatform().equals("intel-win64")
                               ? CIConstants.JNI_JAR_PATH_64 : CIConstants.JNI_JAR_PATH) + CIConstants.JNI_DLL;
            File dll = new File(CIUtil.getJRunDir(), CIConstants.JNI_DLL);
            try
            {
                CIUtil.extractConnector(resource, dll.getPath(), true);
                System.load(dll.getAbsolutePath());
            }
            catch (Exception | UnsatisfiedLinkError e)
            {
                throw new ConnectorInstallerException(RB.getString(this, "CI.Win32LibraryErr", resource, e.toString()));
            }
            loaded = true;
        }
    }

    public native boolean startNTService(String serviceName);
    public native boolean stopNTService(String serviceName);
    /** @return the service's current state: 1 stopped, other non-zero values running, 0 unknown */
    public native int statusNTService(String serviceName);
    public native boolean isNTServiceDisabled(String serviceName);
    /** @return the name of the service whose program is binPath */
    public native String getServiceNameFromPath(String binPath);

    /** @return the number of open ports written to outPorts, negative on failure */
    public native int portScan(String hostAddr, short startPort, short count, int timeoutMs, short[] outPorts);

    /** Reads a string value under HKEY_LOCAL_MACHINE. */
    public native String getRegString(String key, String valueName);
    /** @return 0 written, positive already set, negative error */
    public native int setRegDWORD(String key, String valueName, int value);

    /*
     * IIS metabase; site is "/" followed by the site's metabase key. The int results are 0 when
     * done, positive when there was nothing to do, negative on error.
     */
    public native int setIISJrunFilter(String site, String name, String desc, String dllPath);
    public native int clearIISJrunFilter(String site, String name);
    public native int setIISJrunVirtualDir(String site, String alias, String dir, boolean readAccess);
    public native boolean isIISJrunVirtualDir(String site, String alias);
    public native int clearIISJrunVirtualDir(String site, String alias);
    public native int setIISScriptMap(String site, String mappings, String dllPath);
    public native int clearIISScriptMap(String site, String dllPath);
    public native int addDefaultDocument(String site, String document);
    public native int removeDefaultDocument(String site, String document);
    public native int setWebServiceExtension(String name, String dllPath, String appTag, String groupId);
    public native int clearWebServiceExtension(String dllPath);

    /** @return the IIS web sites as metabase key and name pairs: { key0, name0, key1, name1, ... } */
    public native String[] getIISWebSites();
}
