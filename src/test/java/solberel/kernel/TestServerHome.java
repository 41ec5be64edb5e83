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
        int next = jndiPort;
        for (Map.Entry<String, String> e : ports.entrySet()) {
            e.setValue(String.valueOf(e.getKey().startsWith("29") ? next++ : freePort()));
        }
        for (Path f : files) {
            Path to = dir.toPath().resolve(from.relativize(f).toString());
            Files.createDirectories(to.getParent());
            Files.writeString(to, port.matcher(Files.readString(f)).replaceAll(m -> ports.get(m.group())));
        }
        for (String name : Server.servers(dir).keySet()) {
            servers.add(Server.start(dir, name));
        }
    }

    public void stop() {
        servers.forEach(Server::stop);
    }

    private static int freePort() throws IOException {
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return s.getLocalPort();
        }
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
