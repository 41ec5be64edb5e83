package solberel.ide.deploy;

import java.net.MalformedURLException;

import solberel.ide.model.JRunServer;
import solberel.ide.model.JRunWizardLogger;

/**
 * Deploys jars and directories to a server, undeploys them and lists what is deployed.
 */
public interface Deployer {

    public void setServer(JRunServer server);

    public void setLogger(JRunWizardLogger logger);

    public void deploy(String url) throws MalformedURLException, DeploymentException;

    public void undeploy(String url) throws MalformedURLException, DeploymentException;

    public boolean isDeployed(String url) throws MalformedURLException, DeploymentException;

    public String[] listDeployedURLs() throws DeploymentException;
}
