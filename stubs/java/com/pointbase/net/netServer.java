// Stand-in for the network server of the database that the application server bundles (its
// pbserver42RE.jar, started by solberel.samples.PointBaseService). Serves one H2 database,
// <database.home>/<name>, over H2's TCP protocol on 127.0.0.1:<port>
// (jdbc:h2:tcp://127.0.0.1:<port>/<name>, user sa, no password) until its process ends.
package com.pointbase.net;

import java.io.File;
import java.sql.DriverManager;

import org.h2.tools.Server;

public class netServer {
	public static void main(String[] args) throws Exception {
		// Read by H2 when its classes load: listen on loopback only.
		System.setProperty("h2.bindAddress", "127.0.0.1");
		String database = null, port = null;
		for (String arg : args) {
			if (arg.startsWith("/database:"))
				database = arg.substring("/database:".length());
			else if (arg.startsWith("/port:"))
				port = arg.substring("/port:".length());
		}
		File home = new File(System.getProperty("database.home", "databases")).getAbsoluteFile();
		// Creates the database if needed; clients may open only existing databases.
		DriverManager.getConnection("jdbc:h2:" + new File(home, database), "sa", "").close();
		Server.createTcpServer("-tcpPort", port, "-baseDir", home.getPath()).start();
		System.out.println("Database " + database + " ready on 127.0.0.1:" + port);
	}
}
