// Stand-in for the management interface of the application server's deployer service.
package solberel.kernel;

import java.net.URL;

public interface DeployerServiceMBean extends ServiceMBean {
    void deployPersistentURL(URL url) throws Exception;

    void undeployPersistentURL(URL url);

    boolean inWatchedDirectory(URL url);

    String[] getDeployedURLs();

    String[] getEJBs();
}
