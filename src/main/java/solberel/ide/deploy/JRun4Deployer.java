/*
 * Deploys to and undeploys from a JRun 4 server by invoking operations on its DeployerService
 * MBean through the remote admin service. Each call first locates the admin service using the
 * jndi.properties file under the server's SERVER-INF directory, so a server must be set before any
 * operation. To undeploy, the code asks the server whether the URL lies in a watched directory. If
 * it does, the files are deleted from disk instead of calling the undeploy operation.
 */
package solberel.ide.deploy;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.ObjectName;
import javax.management.ReflectionException;
import javax.management.RuntimeMBeanException;
import javax.management.RuntimeOperationsException;

import solberel.ide.controller.JRunWizardManager;
import solberel.ide.model.JRunServer;
import solberel.ide.util.Util;
import solberel.kernel.agents.JRunAdminServiceMBean;
import solberel.util.RB;

public class JRun4Deployer extends AbstractDeployer {

	/**
	 * Operation names on the DeployerService MBean; each takes a single java.net.URL.
	 */
	public static final String DEPLOY_METHOD = "deployPersistentURL";
	public static final String UNDEPLOY_METHOD = "undeployPersistentURL";

	/**
	 * Accepts only an existing directory and deploys it by its file URL.
	 */
	public void deploy(File dir)
		throws MalformedURLException, DeploymentException {
		if (dir == null || !dir.isDirectory()) {
			throw new DeploymentException(
				RB.getString(this, "DEPLOYER_DIRDEPLOY_ERROR"));
		}

		deploy(dir.toURI().toURL());
	}

	public void deploy(String url)
		throws MalformedURLException, DeploymentException {
		deploy(new URL(url));
	}

	/**
	 * Fails before contacting the server when none is set; any invocation failure is logged and
	 * wrapped in a DeploymentException.
	 */
	public void deploy(URL url)
		throws MalformedURLException, DeploymentException {
		if (server == null) {
			throw new DeploymentException(
				RB.getString(this, "DEPLOYER_SERVERNOTSPECIFIED_ERROR"));
		}

		Object[] objs = new Object[1];
		objs[0] = url;
		String[] argTypes = new String[1];
		// JMX matches the operation signature by these type names, so they must line up with objs.
		argTypes[0] = "java.net.URL";

		try {
			print(RB.getString(this, "DEPLOYER_DEPLOYJAR_MSG", url.toString()));
			invokeDeployService(DEPLOY_METHOD, objs, argTypes);
			print(RB.getString(this, "DEPLOYER_DEPLOYCOMPLETE_MSG"));
		} catch (Exception e) {
			print(RB.getString(this, "DEPLOYER_DEPLOYFAILED_MSG"));
			throw new DeploymentException(e);
		}

	}

	/**
	 * A null URL is ignored; a malformed one throws MalformedURLException before the server is
	 * contacted.
	 */
	public void undeploy(String url)
		throws MalformedURLException, DeploymentException {
		if (url == null) {
			return;
		}
		
		URL deployedUrl = new URL(url);
		
		getAdminService();
		
		
		boolean inWatchedDir = false;

		Object[] objs = new Object[1];
		objs[0] = deployedUrl;
		String[] argTypes = new String[1];
		argTypes[0] = "java.net.URL";

		try {
			inWatchedDir =
				((Boolean) invokeDeployService(
					"inWatchedDirectory",
					objs,
					argTypes))
					.booleanValue();
		} catch (Exception e) {
			throw new DeploymentException(e);
		}

		// Outside a watched directory, the server's own undeploy operation is used.
		if (!inWatchedDir) {
			print(RB.getString(this, "DEPLOYER_UNDEPLOY_MSG"));

			try {
				invokeDeployService(UNDEPLOY_METHOD, objs, argTypes);
				print(RB.getString(this, "DEPLOYER_UNDEPLOYCOMPLETE_MSG"));
			} catch (Exception e) {
				print(RB.getString(this, "DEPLOYER_UNDEPLOYFAILED_MSG"));
				throw new DeploymentException(e);
			}
		} else {
			// Inside a watched directory, the deployed file or directory is deleted directly
			// instead.
			print(RB.getString(this, "DEPLOYER_JRUNWATCHDIR_MSG"));

			try {
				// The URL's path may be encoded (%20 for a space); '+' stays itself in a path.
				File f = new File(URLDecoder.decode(deployedUrl.getFile().replace("+", "%2B"), "UTF-8"));
				// A path that no longer exists is neither deleted nor reported, and no error is
				// raised; one that is still present after deletion counts as a failure.
				if(f != null && f.exists())
				{
					if(f.isDirectory())
						Util.deleteDirectory(f);
					else
						f.delete();
					if(f.exists())
						throw new Exception(RB.getString(this, "DEPLOYER_UNDEPLOYFAILED_MSG"));
					
					print(RB.getString(this, "DEPLOYER_WATCHCOMPLETE_MSG"));
				}

			} catch (Exception e) {
				print(RB.getString(this, "DEPLOYER_UNDEPLOYFAILED_MSG"));
				throw new DeploymentException(e);
			}
		}

	}

	/**
	 * Always reports false.
	 */
	public boolean isDeployed(String url)
		throws MalformedURLException, DeploymentException {
		return false;
	}

	/**
	 * Returns whatever the getDeployedURLs operation yields, cast to a String array.
	 */
	public String[] listDeployedURLs() throws DeploymentException {
		try {
			return (String[]) invokeDeployService("getDeployedURLs", null, null);
		} catch (Exception e) {
			throw new DeploymentException(e);
		}
	}

	/**
	 * Returns null when no server is set or when the lookup fails for any reason, so callers test
	 * for null rather than catching.
	 */
	private JRunAdminServiceMBean getAdminService() {
		if(server == null)
			return null;
			
		JRunAdminServiceMBean svc = null;
		File propsFile = new File(server.getLocation() + File.separator + "SERVER-INF" + File.separator + "jndi.properties");
		try{
			svc = (JRunAdminServiceMBean)JRunWizardManager.getJRunWizardManager().getLookupManager().lookup(propsFile, "jrun:service/JRunAdminService");
		}catch(Exception ex){
			svc = null;
		}
		
		return svc;
	}
	
	private Object invokeDeployService(String action, Object[] args, String[] argTypes)throws Exception
	{
		// Every operation targets this one MBean name.
		ObjectName jmxName = new ObjectName("DefaultDomain:service=DeployerService");
		JRunAdminServiceMBean adminService = getAdminService();
		if(adminService == null)
			throw new Exception(RB.getString(this, "DEPLOYER_ADMINSERVICE_CONNECTION_ERROR", server.getName()));
			
		try{
			return adminService.invoke(jmxName, action, args, argTypes);
		}catch(RuntimeOperationsException ex){
			throw ex.getTargetException();
		}catch(InstanceNotFoundException ex){
			throw ex;
		}catch(MBeanException ex){
			throw ex.getTargetException();
		}catch(ReflectionException ex){
			throw ex.getTargetException();
		}catch(RuntimeMBeanException ex){
			throw ex.getTargetException();
		}catch(Exception ex){
			throw ex;
		}
	}

	/**
	 * Prints a String array as its length followed by one element per line, anything else by its
	 * string form, and nothing for null.
	 */
	public static void printEjbs(Object obj) {
		if (obj == null)
			return;
		if (obj instanceof String[]) {
			String[] ejbs = (String[]) obj;
			System.out.println(ejbs.length);
			for (int i = 0; i < ejbs.length; i++) {
				System.out.println(ejbs[i]);
			}
		} else {
			System.out.println(obj);
		}
	}

	/**
	 * Manual check that targets the first listed server and prints the result of getEJBs; any
	 * failure, including an empty server list, is printed as a stack trace.
	 */
	public static void main(String[] args) {
		try {
			Object obj = null;
			JRunWizardManager wizmgr = JRunWizardManager.getJRunWizardManager();
			JRun4Deployer deployer = new JRun4Deployer();
			JRunServer[] servers = wizmgr.listServers();
			deployer.setServer(servers[0]);
			
			ObjectName jmxName =
				new ObjectName("DefaultDomain:service=DeployerService");
			JRunAdminServiceMBean adminService = deployer.getAdminService();
			obj = adminService.invoke(jmxName, "getEJBs", null, null);
			printEjbs(obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
