package solberel.connectorinstaller;

public class NESInstaller extends iPlanetInstaller {
	
	private static final String VERSION_STRING = "Netscape-Enterprise/";
	private static final int NES_VERSION_MAJOR_6 = 6;

	NESInstaller() {
       this.supportedVersionStr =
          "Netscape Enterprise Server 6.0 and Netscape Enterprise Server 6.1";
	}
	
	//Version checking of NES 6.x
	 public boolean isValidVersion() {
		//Try the system property approach first
	  	if (parseVersionStr(System.getProperty("WSConfig.WebServerVersion")))
	  		return true;
	  	else {
	  		//Try the enterprise's errors log file
	  		return isValidVersion(VERSION_STRING, getServerRoot() + ERROR_LOG);
	  	}	

	}
	
	/**
	 * Accepts any major version of 6 or higher, not only 6.x.
	 */
	boolean versionChecked() {
        if(wsMajorVer >= NES_VERSION_MAJOR_6)
            return true ;
        else
            return false ;
	}
	
   /** Test for Netscape Enterprise Server version 6.x. **/
   public static boolean isValidVersion(String wsDir) {
      // Builds a throwaway installer for wsDir. Any exception thrown while checking is reported as
      // an unsupported version.
      try {
      	 NESInstaller installer = new NESInstaller();
   		 installer.wsInfo = new WebServerInfo();
		 installer.wsInfo.setWebServer("NES");
		 installer.wsInfo.setWebServerDirectory(wsDir);
         return installer.isValidVersion();
      }
      catch (Exception e) {
         return false;
      }
   }
}
