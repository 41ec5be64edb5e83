// Stand-in for the application server's description of a cluster member.
package solberel.cluster;

import java.io.Serializable;

public class ServerInfo implements Serializable {
    private final String name;
    private final String host;

    public ServerInfo(String name, String host) {
        this.name = name;
        this.host = host;
    }

    public String getName() {
        return name;
    }

    public String getHost() {
        return host;
    }
}
