/*
 * Provides the shared base for deployers: a target server, a message sink that uses the logger or
 * the console, no-op defaults for the deployment operations, and the steps to remove named beans
 * from an EJB jar. Bean removal reads META-INF/ejb-jar.xml from the jar into a project model and
 * drops the matching beans from that model. It then rewrites the jar in place with a freshly
 * printed deployment descriptor. The rewrite works through temporary copies beside the jar, so the
 * original can be restored if writing fails.
 */
package solberel.ide.deploy;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarInputStream;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipException;

import solberel.ide.controller.JRunWizardManager;
import solberel.ide.controller.ServerManager;
import solberel.ide.model.EJBProject;
import solberel.ide.model.EJBean;
import solberel.ide.model.JRunServer;
import solberel.ide.model.JRunWizardLogger;
import solberel.ide.util.ParserUtils;
import solberel.ide.util.Util;
import solberel.util.RB;

import org.w3c.dom.Document;

public abstract class AbstractDeployer implements Deployer {

	/**
	 * Set through setServer; the subclass reads it and treats null as having no target.
	 */
	protected JRunServer server = null;
	protected JRunWizardLogger logger = null;

	public void setServer(JRunServer server) {
		this.server = server;
	}

	/**
	 * Routes messages to the logger when one is set, otherwise to standard output.
	 */
	protected void print(String msg) {
		if (logger != null)
			logger.logMessage(msg);
		else
			System.out.println(msg);
	}

	/**
	 * The default operations do nothing, report nothing as deployed and list null; subclasses
	 * override the ones they support.
	 */
	public void deploy(String url)
		throws MalformedURLException, DeploymentException {
	}

	public void undeploy(String url)
		throws MalformedURLException, DeploymentException {
	}

	public boolean isDeployed(String url)
		throws MalformedURLException, DeploymentException {
		return false;
	}

	public String[] listDeployedURLs() throws DeploymentException {
		return null;
	}

	public void setLogger(JRunWizardLogger logger) {
		this.logger = logger;
	}

	/**
	 * Returns the number of beans left in the descriptor after removal, or -1 when no names are
	 * given; names that are not found are skipped silently. For example, a jar holding A, B and C
	 * with the names {B, X} loses B, is rewritten and returns 2. The jar is rewritten only if at
	 * least one bean was removed. Any failure, including a jar without an ejb-jar.xml, surfaces as
	 * a DeploymentException.
	 */
	public int removeBeans(String jarFileStr, String[] beanNames)
		throws DeploymentException {
		File jarFile = new File(jarFileStr);

		if (beanNames != null && beanNames.length > 0) {
			try {
				EJBProject ejbproject = loadEjbProject(jarFile);
				if (ejbproject == null)
					throw new DeploymentException(
						RB.getString(
							this,
							"DEPLOYER_REMOVEBEANS_ERROR",
							jarFile));
				ArrayList ejbeans = ejbproject.getEjbeans();

				boolean found = false;
				boolean ddChanged = false;
				Iterator iter = null;
				EJBean delBean = null;
				// Each name removes at most one bean, the first whose ejb name equals it exactly;
				// the break stops iterating at the match, so the removal happens outside the
				// iterator loop.
				for (int i = 0; i < beanNames.length; i++) {
					found = false;
					iter = ejbeans.iterator();
					while (iter.hasNext()) {
						delBean = (EJBean) iter.next();
						if (delBean.getEjbName() != null
							&& delBean.getEjbName().equals(beanNames[i])) {
							found = true;
							break;
						}
					}
					if (found) {
						print("Undeploying " + beanNames[i]);
						ddChanged = true;
						ejbeans.remove(delBean);
					}
				}

				if (ddChanged) {
					addDepDescToJar(jarFile, ejbproject);
					print("Undeployment successful.");
				}

				return ejbeans.size();
			} catch (Exception ioe) {
				throw new DeploymentException(ioe);
			}
		}

		return -1;
	}

	/**
	 * Rewrites jarFile in place, with the project's descriptor replacing its META-INF/ejb-jar.xml
	 * (matched ignoring case); every other entry keeps its content, and all entries get the
	 * current time.
	 */
	protected void addDepDescToJar(File jarFile, EJBProject ejbproject)
		throws Exception {
		File tempJarFile = null;
		File tempJarFileCopy = null;
		File tempEjbJarXml = null;

		// Expects the name to contain a dot: beans.jar gives beans, so the temporaries are
		// beans_tmp.jar, beans_tmp1.jar and beans_ejb-jar.xml.
		String jarName =
			jarFile.getName().substring(0, jarFile.getName().lastIndexOf('.'));

		if (jarFile.getParentFile() != null
			&& jarFile.getParentFile().isDirectory()) {
			tempJarFile = new File(jarFile.getParentFile(), jarName + "_tmp.jar");
			tempJarFileCopy =
				new File(jarFile.getParentFile(), jarName + "_tmp1.jar");
			tempEjbJarXml =
				new File(jarFile.getParentFile(), jarName + "_ejb-jar.xml");
		} else {
			tempJarFile =
				new File(System.getProperty("user.dir"), jarName + "_tmp.jar");
			tempJarFileCopy =
				new File(System.getProperty("user.dir"), jarName + "_tmp1.jar");
			tempEjbJarXml =
				new File(System.getProperty("user.dir"), jarName + "_ejb-jar.xml");
		}

		// Two copies are needed because jarFile itself is truncated and rewritten: one copy is
		// streamed for entry order and the manifest, and the other is opened as a JarFile to read
		// each entry's bytes.
		Util.copyFile(jarFile, tempJarFile);
		Util.copyFile(jarFile, tempJarFileCopy);

		// The descriptor is written to disk first so it can be streamed into the jar when its
		// entry comes up.
		FileWriter frw = new FileWriter(tempEjbJarXml);
		ejbproject.printDD(new PrintWriter(frw));
		frw.close();

		JarInputStream fin = new JarInputStream(new FileInputStream(tempJarFile));
		FileOutputStream fo = new FileOutputStream(jarFile);
		// The input stream reads the manifest itself and never returns it as an entry.
		JarOutputStream jo = fin.getManifest() != null
			? new JarOutputStream(fo, fin.getManifest())
			: new JarOutputStream(fo);

		InputStream jarStream = null;
		JarEntry nextEntry = null;
		JarFile tempJar = new JarFile(tempJarFileCopy);
		IOException failure = null;

		try {
			while (true) {
				nextEntry = fin.getNextJarEntry();
				if (nextEntry != null) {
					if (nextEntry
						.getName()
						.equalsIgnoreCase("META-INF/ejb-jar.xml")) {
						JarEntry ejb_jar_xml_entry = new JarEntry("META-INF/ejb-jar.xml");
						ejb_jar_xml_entry.setTime(System.currentTimeMillis());
						jo.putNextEntry(ejb_jar_xml_entry);
						FileInputStream ddFin = new FileInputStream(tempEjbJarXml);
						Util.copy(ddFin, jo);
						ddFin.close();
						jo.closeEntry();
					} else {
						jarStream = tempJar.getInputStream(nextEntry);
						JarEntry jarEntry = new JarEntry(nextEntry.getName());
						jarEntry.setTime(System.currentTimeMillis());
						jo.putNextEntry(jarEntry);
						solberel.ide.util.Util.copy(jarStream, jo);
						jo.closeEntry();
						jarStream.close();
					}
				} else
					break;
			}
			fin.close();
			jo.flush();
			jo.close();
			tempJar.close();
		} // try
		catch (ZipException e) {
			fin.close();
			jo.flush();
			jo.close();
			tempJar.close();
			failure = e;
		}
		catch (IOException e) {
			fin.close();
			jo.flush();
			jo.close();
			tempJar.close();
			failure = e;
		}
		// A failed rewrite puts the original jar back and is reported.
		if (failure != null)
			Util.copyFile(tempJarFile, jarFile);
		// The temporary files are removed on both success and failure.
		tempJarFile.delete();
		tempJarFileCopy.delete();
		tempEjbJarXml.delete();
		if (failure != null)
			throw failure;
	}

	/**
	 * Returns null when the jar has no entry named exactly META-INF/ejb-jar.xml; otherwise it
	 * parses that entry through the server manager into a new project.
	 */
	protected EJBProject loadEjbProject(File jarFile) throws Exception {

		EJBProject ejbproject = new EJBProject("   ");

		ParserUtils.getEJBDocumentBuilder();
		Document doc = null;
		JarEntry ejb_jar_xml_entry = null;
		JarFile actualJarFile = new JarFile(jarFile);
		FileInputStream fis = new FileInputStream(jarFile);
		JarInputStream fin = new JarInputStream(fis);

		try {
			while (true) {
				// The loop stops on the matching entry, or leaves null once the stream is
				// exhausted.
				ejb_jar_xml_entry = fin.getNextJarEntry();
				if (ejb_jar_xml_entry != null) {
					if (ejb_jar_xml_entry
						.getName()
						.equals("META-INF/ejb-jar.xml"))
						break;
				} else
					break;
			}
			fin.close();
			fis.close();
		} catch (ZipException e) {
			fin.close();
		} catch (IOException e) {
			fin.close();
		}

		if (ejb_jar_xml_entry == null)
			return null;

		// C:\app\beans.jar gives "jar:file:/C:/app/beans.jar!/META-INF/ejb-jar.xml", /app/beans.jar
		// gives "jar:file:/app/beans.jar!/META-INF/ejb-jar.xml".
		String jarUrl =
			"jar:"
				+ jarFile.getAbsoluteFile().toURI()
				+ "!/META-INF/ejb-jar.xml";

		ServerManager svrMgr =
			JRunWizardManager.getJRunWizardManager().getServerManager();
		doc = svrMgr.getXmlDocument(new URL(jarUrl));
		ejbproject.importEJBXml(doc.getDocumentElement());
		actualJarFile.close();

		return ejbproject;

	}

	private EJBean[] convertToEJBean(Vector v) {
		if (v != null && v.size() > 0) {
			EJBean[] allBeans = new EJBean[v.size()];
			for (int i = 0; i < v.size(); i++)
				allBeans[i] = (EJBean) v.elementAt(i);
			return allBeans;
		}
		return null;
	}
}
