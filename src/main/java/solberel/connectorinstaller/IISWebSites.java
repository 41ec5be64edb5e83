package solberel.connectorinstaller;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.StringTokenizer;

import solberel.util.RB;

/**
 * The IIS web sites, read from the IIS metabase through Win32Handler, and which of them
 * wsconfig.properties has configured. The global pseudo-site has the metabase key "0"; a site is
 * configured under global when "0" is configured and the site has no entry of its own.
 */
public class IISWebSites
{
    private static final String INETSTP_KEY = "SOFTWARE\\Microsoft\\InetStp";

    private static String versionStr;

    private ArrayList sites = new ArrayList();
    private HashSet configuredKeys = new HashSet();

    public IISWebSites(boolean includeGlobal) throws IOException, ConnectorInstallerException
    {
        this(new PropertyFileEditor(), includeGlobal);
    }

    public IISWebSites(PropertyFileEditor pe, boolean includeGlobal) throws ConnectorInstallerException
    {
        if (includeGlobal)
            sites.add(new WebSite("0", RB.getString(IISWebSites.class, "CI.IISAllSitesGuiTag")));
        sites.addAll(getSites());

        // the web server dir of an IIS entry is the site's metabase key
        for (Enumeration e = pe.p.propertyNames(); e.hasMoreElements();)
        {
            String key = (String) e.nextElement();
            if (key.indexOf('.') != -1)
                continue;
            StringTokenizer tok = new StringTokenizer(pe.p.getProperty(key), ",");
            if (tok.countTokens() >= 2 && tok.nextToken().equalsIgnoreCase("IIS"))
                configuredKeys.add(tok.nextToken());
        }
    }

    /** The sites of the metabase, without the global pseudo-site. */
    private static List getSites() throws ConnectorInstallerException
    {
        String[] pairs = new Win32Handler().getIISWebSites();
        ArrayList list = new ArrayList();
        for (int i = 0; pairs != null && i + 1 < pairs.length; i += 2)
            list.add(new WebSite(pairs[i], pairs[i + 1]));
        return list;
    }

    /** Sites with their own entry, the global site if configured and the sites under it. */
    public ArrayList getConfigured()
    {
        ArrayList list = new ArrayList();
        for (int i = 0; i < sites.size(); i++)
        {
            WebSite site = (WebSite) sites.get(i);
            if (configuredKeys.contains(site.getMetabaseKey()) || isConfiguredUnderGlobal(site))
                list.add(site);
        }
        return list;
    }

    public ArrayList getUnconfigured()
    {
        ArrayList list = new ArrayList(sites);
        list.removeAll(getConfigured());
        return list;
    }

    /** Sites without an entry of their own, including those configured under global. */
    public List getConfigurable()
    {
        ArrayList list = new ArrayList();
        for (int i = 0; i < sites.size(); i++)
        {
            WebSite site = (WebSite) sites.get(i);
            if (!configuredKeys.contains(site.getMetabaseKey()))
                list.add(site);
        }
        return list;
    }

    public List getGlobalLevelConfigured()
    {
        ArrayList list = new ArrayList();
        for (int i = 0; i < sites.size(); i++)
        {
            WebSite site = (WebSite) sites.get(i);
            if (isConfiguredUnderGlobal(site))
                list.add(site);
        }
        return list;
    }

    public boolean isConfiguredUnderGlobal(WebSite site)
    {
        return isConfiguredUnderGlobal(site.getMetabaseKey());
    }

    public boolean isConfiguredUnderGlobal(String siteKey)
    {
        return !siteKey.equals("0") && configuredKeys.contains("0") && !configuredKeys.contains(siteKey);
    }

    /** The display name of the site with this metabase key or name. */
    public static String getSiteName(String keyOrName) throws ConnectorInstallerException
    {
        return findSite(keyOrName).getSiteName();
    }

    /** The metabase key of the site with this name or key; "0" for the global site. */
    public static String getSiteMetabaseKey(String nameOrKey) throws ConnectorInstallerException
    {
        return findSite(nameOrKey).getMetabaseKey();
    }

    private static WebSite findSite(String keyOrName) throws ConnectorInstallerException
    {
        String globalTag = RB.getString(IISWebSites.class, "CI.IISAllSitesGuiTag");
        if (keyOrName.equals("0") || keyOrName.equals(globalTag))
            return new WebSite("0", globalTag);
        List list = getSites();
        for (int i = 0; i < list.size(); i++)
        {
            WebSite site = (WebSite) list.get(i);
            if (site.getMetabaseKey().equals(keyOrName) || site.getSiteName().equals(keyOrName))
                return site;
        }
        throw new ConnectorInstallerException(RB.getString(IISWebSites.class, "CI.IISSiteNotFound", keyOrName));
    }

    /** The IIS version as "major.minor", empty where IIS cannot be queried. */
    public static synchronized String getIISVersionStr()
    {
        if (versionStr == null)
        {
            versionStr = "";
            try
            {
                // the registry holds e.g. "Version 7.0"
                String s = new Win32Handler().getRegString(INETSTP_KEY, "VersionString");
                if (s != null)
                    versionStr = s.replaceAll("^[^0-9]*", "").trim();
            }
            catch (Exception e)
            {
                CIUtil.logDebug("IIS version not found", e);
            }
        }
        return versionStr;
    }

    private static int getVersionPart(int part)
    {
        String[] parts = getIISVersionStr().split("\\.");
        try
        {
            return Integer.parseInt(parts[part]);
        }
        catch (Exception e)
        {
            return 0;
        }
    }

    public static int getIISMajorVer()
    {
        return getVersionPart(0);
    }

    public static int getIISMinorVer()
    {
        return getVersionPart(1);
    }

    /** IIS 6 and later (their connector is the wildcard dll with a stub). */
    public static boolean isIIS6()
    {
        return getIISMajorVer() >= 6;
    }
}
