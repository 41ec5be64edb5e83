package solberel.kernel;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * For tests: a copy of stubs/server-home on free loopback ports, its servers started in this JVM. The
 * JNDI ports are consecutive from jndiPort (below 32768), in lib/servers.xml order.
 */
public class TestServerHome {
    public final File dir;
    public final int jndiPort;
    public final List<Server> servers = new ArrayList<>();

    public TestServerHome(File dir) throws Exception {
        this(dir, true);
    }

    /** start false: its servers are not running, so nothing answers on its ports. */
    public TestServerHome(File dir, boolean start) throws Exception {
        this.dir = dir;
        Path from = new File("stubs/server-home").toPath();
        Pattern port = Pattern.compile("(?<=127\\.0\\.0\\.1:|port=|\"port\">)\\d+");
        Map<String, String> ports = new TreeMap<>();
        List<Path> files;
        try (Stream<Path> walk = Files.walk(from)) {
            files = walk.filter(Files::isRegularFile).toList();
        }
        for (Path f : files) {
            Matcher m = port.matcher(Files.readString(f));
            while (m.find()) {
                ports.put(m.group(), null);
            }
        }
        jndiPort = freeRun(ports.keySet().stream().filter(p -> p.startsWith("29")).count());
        int next = jndiPort, i = 0;
        int[] free = freePorts(ports.size());
        for (Map.Entry<String, String> e : ports.entrySet()) {
            e.setValue(String.valueOf(e.getKey().startsWith("29") ? next++ : free[i++]));
        }
        for (Path f : files) {
            Path to = dir.toPath().resolve(from.relativize(f).toString());
            Files.createDirectories(to.getParent());
            Files.writeString(to, port.matcher(Files.readString(f)).replaceAll(m -> ports.get(m.group())));
        }
        for (String name : Server.servers(dir).keySet()) {
            if (start) servers.add(Server.start(dir, name));
        }
    }

    public void stop() {
        servers.forEach(Server::stop);
    }

    /**
     * Free ports, all different: each socket stays open until every port is chosen, because a port
     * closed at once may be given out again, and two users of one port fail to start.
     */
    public static int[] freePorts(int count) throws IOException {
        ServerSocket[] sockets = new ServerSocket[count];
        int[] ports = new int[count];
        try {
            for (int i = 0; i < count; i++) {
                sockets[i] = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
                ports[i] = sockets[i].getLocalPort();
            }
        } finally {
            for (ServerSocket s : sockets) {
                if (s != null) {
                    s.close();
                }
            }
        }
        return ports;
    }

    /** The first of count consecutive free ports between 20000 and 32000. */
    private static int freeRun(long count) {
        Random random = new Random();
        while (true) {
            int first = 20000 + random.nextInt(12000);
            int p = first;
            for (; p < first + count; p++) {
                try (ServerSocket s = new ServerSocket(p, 1, InetAddress.getLoopbackAddress())) {
                    // free
                } catch (IOException e) {
                    break;
                }
            }
            if (p == first + count) {
                return first;
            }
        }
    }
}
