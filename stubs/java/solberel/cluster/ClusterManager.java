// Stand-in for the application server's cluster manager: a service in the SERVER-INF/jrun.xml of each
// member, with attribute clusterName. At start it finds the members: the servers of lib/servers.xml
// whose jrun.xml has a ClusterManager of the same cluster. A JNDI lookup returns a copy of it.
package solberel.cluster;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

import org.w3c.dom.Element;

import solberel.kernel.Server;
import solberel.kernel.ServiceAdapter;

public class ClusterManager extends ServiceAdapter implements ClusterManagerMBean, Serializable {
    private String clusterName;
    private final ArrayList names = new ArrayList();
    private final ArrayList infos = new ArrayList();

    public String getClusterName() {
        return clusterName;
    }

    public void setClusterName(String clusterName) {
        this.clusterName = clusterName;
    }

    public synchronized void start() throws Exception {
        names.clear();
        infos.clear();
        File home = new File(getServerProperties().getProperty("jrun.rootdir"));
        for (Map.Entry<String, File> server : Server.servers(home).entrySet()) {
            Element config = Server.parse(new File(server.getValue(), "SERVER-INF/jrun.xml")).getDocumentElement();
            for (Element s : Server.children(config, "service")) {
                for (Element a : Server.children(s, "attribute")) {
                    if (s.getAttribute("class").equals(getClass().getName()) && a.getAttribute("name").equals("clusterName")
                        && a.getTextContent().trim().equals(clusterName)) {
                        names.add(server.getKey());
                        // the stand-in's servers all run on this host, bound to 127.0.0.1
                        infos.add(new ServerInfo(server.getKey(), "127.0.0.1"));
                    }
                }
            }
        }
    }

    public synchronized ArrayList getClusteredServerNames() {
        return new ArrayList(names);
    }

    public synchronized ArrayList getClusteredServersInfo() {
        return new ArrayList(infos);
    }
}
