/*
 * Tests that PointBaseService, run as a service of a server, serves each listed database over H2's
 * TCP protocol and closes them when the server stops. A second test checks that stopping the
 * service before its starter thread acts starts no database. Both tests build their server home in
 * a JUnit temporary folder. They need pbserver42RE.jar and h2.jar already under
 * target/server-home/pointbase/lib. Ports come from TestServerHome.freePorts, and readiness or
 * shutdown is judged by polling a loopback connect, not by asking the service.
 */
package solberel.samples;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.concurrent.CountDownLatch;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import solberel.kernel.Server;
import solberel.kernel.TestServerHome;
import solberel.logger.Logger;

public class PointBaseServiceTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Creates any missing parent directories first, so a deep path such as
	 * servers/pb/SERVER-INF/jrun.xml can be written into the empty temporary folder.
	 */
	private static void write(File home, String path, String text) throws IOException {
		File f = new File(home, path);
		f.getParentFile().mkdirs();
		Files.writeString(f.toPath(), text);
	}

	/** The database program and H2, where the service runs them from. */
	private static void copyServerJars(File home) throws IOException {
		new File(home, "pointbase/lib").mkdirs();
		// Files.copy throws if a target already exists, so each test copies into a fresh home. It
		// also throws if the build has not put the jars under target/server-home.
		for (String jar : new String[] { "pbserver42RE.jar", "h2.jar" })
			Files.copy(new File("target/server-home/pointbase/lib", jar).toPath(), new File(home, "pointbase/lib/" + jar).toPath());
	}

	/**
	 * True only if a TCP connect to the port on the loopback address succeeds at this moment; a
	 * refused connect gives false.
	 */
	private static boolean listening(int port) {
		try (Socket s = new Socket(InetAddress.getLoopbackAddress(), port)) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** A server whose jrun.xml lists the service with two databases and a bad entry. */
	@Test
	public void serverStartsAndStopsTheListedDatabases() throws Exception {
		File home = tmp.getRoot();
		// The four ports are chosen together so they all differ: two for the databases, one for
		// the control endpoint and one for the JNDI provider.
		int[] ports = TestServerHome.freePorts(4);
		int one = ports[0], two = ports[1];
		write(home, "lib/servers.xml", "<servers><server><name>pb</name><directory>{jrun.home}/servers/pb</directory></server></servers>");
		write(home, "lib/users.properties", "");
		write(home, "servers/pb/local.properties", "control.endpoint.main.port=" + ports[2]);
		write(home, "servers/pb/SERVER-INF/jndi.properties", "java.naming.provider.url=127.0.0.1:" + ports[3]);
		// The middle entry "bad" has no ":port" part; the server must still start and serve the
		// two valid entries.
		write(home, "servers/pb/SERVER-INF/jrun.xml", "<server><service name='PointBaseService' class='solberel.samples.PointBaseService'>"
				+ "<attribute name='database'>one:" + one + "</attribute><attribute name='database'>bad</attribute>"
				+ "<attribute name='database'>two:" + two + "</attribute></service></server>");
		copyServerJars(home);

		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// Start-up output is captured here, and the finally block restores System.out even if
		// start throws.
		System.setOut(new PrintStream(log, true));
		Server server;
		try {
			server = Server.start(home, "pb");
		} finally {
			System.setOut(out);
		}
		// The service must name the malformed entry in quotes; the whole log is the failure
		// message.
		assertTrue(log.toString(), log.toString().contains("\"bad\""));
		try {
			for (String db : new String[] { "one:" + one, "two:" + two }) {
				String url = "jdbc:h2:tcp://127.0.0.1:" + db.split(":")[1] + "/" + db.split(":")[0];
				// The database may come up after Server.start returns, so the port is polled every
				// 100 ms for up to 300 tries, about 30 s; if it is still closed, the connect below
				// fails the test.
				for (int i = 0; !listening(Integer.parseInt(db.split(":")[1])) && i < 300; i++)
					Thread.sleep(100);
				try (Connection c = DriverManager.getConnection(url, "sa", "")) {
					ResultSet r = c.createStatement().executeQuery("SELECT 1 + 1");
					r.next();
					assertEquals(2, r.getInt(1));
				}
			}
		} finally {
			server.stop();
		}
		// Shutdown may also finish later: both ports get up to 100 polls, about 10 s, to close.
		for (int i = 0; (listening(one) || listening(two)) && i < 100; i++)
			Thread.sleep(100);
		assertTrue(!listening(one) && !listening(two));
	}

	/** A service stopped before its starter has made the database process starts no database. */
	@Test
	public void stopBeforeTheStarterRunsStartsNoDatabase() throws Exception {
		File home = tmp.getRoot();
		copyServerJars(home);
		CountDownLatch stopped = new CountDownLatch(1);
		// Overriding getLogger holds the starter thread before it has made the database process,
		// for as long as the latch is closed.
		PointBaseService service = new PointBaseService() {
			public Logger getLogger() {
				// the starter goes on only once the service has been stopped
				if (Thread.currentThread() instanceof PointBaseThread)
					try {
						stopped.await();
					} catch (InterruptedException e) {
					}
				return super.getLogger();
			}
		};
		service.getServerProperties().setProperty("jrun.rootdir", home.getAbsolutePath());
		int port = TestServerHome.freePorts(1)[0];
		service.setDatabase("late:" + port);
		service.init();
		PointBaseService.PointBaseThread starter = null;
		// init leaves the starter as a live thread. It is found among all threads by its type and
		// by dbname, the name part of "late:<port>".
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t instanceof PointBaseService.PointBaseThread && ((PointBaseService.PointBaseThread) t).dbname.equals("late"))
				starter = (PointBaseService.PointBaseThread) t;
		service.stop();
		// The latch opens only after stop, so the starter resumes with the service already
		// stopped.
		stopped.countDown();
		starter.join(10000);
		boolean running = starter.isAlive();
		// isAlive is read first, then every child process is killed before the asserts, so a
		// failing run leaves no database process behind.
		ProcessHandle.current().descendants().forEach(ProcessHandle::destroy);
		assertFalse(running);
		assertFalse(listening(port));
	}
}
