// Stand-in for the application server's deployer service: deploys EJB jars and directories by URL,
// reading the bean names from their META-INF/ejb-jar.xml. The deployed URLs are kept in
// SERVER-INF/deployed.txt and deployed again at start; the watched directory is the server's directory.
package solberel.kernel;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarFile;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class DeployerService extends ServiceAdapter implements DeployerServiceMBean {
    /** EJB names by deployed URL. */
    private final Map<String, List<String>> deployed = new LinkedHashMap<>();

    private File serverDir() {
        return new File(getServerProperties().getProperty("jrun.server.rootdir"));
    }

    private File store() {
        return new File(serverDir(), "SERVER-INF/deployed.txt");
    }

    public synchronized void start() throws Exception {
        if (store().exists()) {
            for (String url : Files.readAllLines(store().toPath())) {
                try {
                    deployed.put(url, ejbNames(new URL(url)));
                } catch (Exception e) {
                    getLogger().logError("cannot deploy " + url, e);
                }
            }
        }
    }

    public synchronized void deployPersistentURL(URL url) throws Exception {
        // A real deployer loads and runs the module's beans. This stub only reads their names and
        // records the URL in deployed.txt.
        deployed.put(url.toString(), ejbNames(url));
        save();
        getLogger().logInfo("deployed " + url + ": " + deployed.get(url.toString()));
    }

    public synchronized void undeployPersistentURL(URL url) {
        if (deployed.remove(url.toString()) == null) {
            throw new IllegalArgumentException(url + " is not deployed");
        }
        save();
        getLogger().logInfo("undeployed " + url);
    }

    public boolean inWatchedDirectory(URL url) {
        try {
            return file(url).getCanonicalPath().startsWith(serverDir().getCanonicalPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /** The deployed URLs whose jar or directory still exists. */
    public synchronized String[] getDeployedURLs() {
        List<String> urls = new ArrayList<>();
        for (String url : deployed.keySet()) {
            try {
                if (file(new URL(url)).exists()) {
                    urls.add(url);
                }
            } catch (IOException e) {
                // not a URL of this machine
            }
        }
        return urls.toArray(new String[0]);
    }

    public synchronized String[] getEJBs() {
        List<String> names = new ArrayList<>();
        for (String url : getDeployedURLs()) {
            names.addAll(deployed.get(url));
        }
        return names.toArray(new String[0]);
    }

    private void save() {
        try {
            Files.write(store().toPath(), deployed.keySet());
        } catch (IOException e) {
            getLogger().logError("cannot write " + store(), e);
        }
    }

    private static File file(URL url) {
        try {
            return new File(url.toURI().getPath());
        } catch (URISyntaxException e) {
            return new File(url.getPath());
        }
    }

    /** The ejb-name of each bean in META-INF/ejb-jar.xml of a jar or directory. */
    private static List<String> ejbNames(URL url) throws Exception {
        File f = file(url);
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder = factory.newDocumentBuilder();
        // The descriptor's DTD is not needed to read it, and is not fetched.
        builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
        Element root;
        if (f.isDirectory()) {
            root = builder.parse(new File(f, "META-INF/ejb-jar.xml")).getDocumentElement();
        } else {
            try (JarFile jar = new JarFile(f)) {
                if (jar.getEntry("META-INF/ejb-jar.xml") == null) {
                    throw new IOException(f + " has no META-INF/ejb-jar.xml");
                }
                try (InputStream in = jar.getInputStream(jar.getEntry("META-INF/ejb-jar.xml"))) {
                    root = builder.parse(in).getDocumentElement();
                }
            }
        }
        List<String> names = new ArrayList<>();
        NodeList beans = root.getElementsByTagName("enterprise-beans");
        if (beans.getLength() > 0) {
            NodeList list = ((Element) beans.item(0)).getElementsByTagName("ejb-name");
            for (int i = 0; i < list.getLength(); i++) {
                names.add(list.item(i).getTextContent().trim());
            }
        }
        return names;
    }
}
