/*
 * Holds a web site's metabase key, site name and optional port, fixed at construction.
 */
package solberel.connectorinstaller;

public class WebSite {

  private String metabaseKey;
  private String siteName;
  private String port;

  /**
   * Leaves the port null.
   */
  public WebSite(String metabaseKey, String siteName) {
    this.metabaseKey = metabaseKey;
    this.siteName = siteName;
  }

  public WebSite(String metabaseKey, String siteName, String port) {
    this.metabaseKey = metabaseKey;
    this.siteName = siteName;
    this.port = port;
  }

  public String getMetabaseKey() {
    return metabaseKey;
  }

  public String getSiteName() {
    return siteName;
  }

  /**
   * The site with metabase key "0" is the global one; calling equals on the literal keeps a null
   * key false.
   */
  public boolean isGlobalSite() {
    return "0".equals(metabaseKey);
  }

  public String getPort() {
    return port;
  }
}
