// Stand-in for the application server's cluster manager interface.
package solberel.cluster;

import java.util.ArrayList;

public interface ClusterManagerMBean {
    /** Names of the servers in the cluster. */
    ArrayList getClusteredServerNames();

    /** One ServerInfo per server in the cluster. */
    ArrayList getClusteredServersInfo();
}
