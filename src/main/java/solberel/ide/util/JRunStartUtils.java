/*
 * Builds the jrun command line for the current platform, runs it and then polls the server's
 * control port until the requested state shows up or the attempts run out. The start, stop and
 * restart methods differ only in the action switch at index 3 of the command array. exec reads
 * that same index back to decide which status ends the polling. getStatus finds the port in
 * local.properties under the given JVM root and asks the server over a socket.
 */
package solberel.ide.util;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.Socket;
import java.util.Properties;

import solberel.util.IPUtil;

/**
 * Starts, stops and restarts a JRun server and queries its status
 * through the control port.
 */
public class JRunStartUtils {

	/**
	 * Number of status polls exec makes after the command returns; with the 2-second sleep before
	 * each, that allows about 20 seconds.
	 */
	public static final int START_ATTEMPTS = 10;

	public static final int RUNNING = 0;
	public static final int STOPPED = 1;
	public static final int UNKNOWN = 2;

	/**
	 * Quotes the whole path and turns forward slashes into backslashes, so "C:/jrun" gives
	 * "C:\jrun\bin\jrun.exe" including the surrounding quotes.
	 */
	public static String getWin32JRunCmd( String jrunRoot ) {
		StringBuffer sb = new StringBuffer();
		sb.append( "\"" );
		sb.append( jrunRoot.replace( '/' , '\\' ) );
		sb.append( "\\bin\\jrun.exe\"" );

		return sb.toString();
	}

	public static String getUnixJRunCmd( String jrunRoot ) {
		StringBuffer sb = new StringBuffer();
		sb.append( jrunRoot );
		sb.append( "/bin/jrun" );

		return sb.toString();
	}

	/**
	 * Chooses the Windows form when the file separator is a backslash and the Unix form otherwise.
	 */
	public static void start( String jvm, String jvmroot, String jrunRoot ) {
		String[] cmd = new String[5];
		if( File.separatorChar == '\\' )
			cmd[0] = getWin32JRunCmd( jrunRoot );
		else
			cmd[0] = getUnixJRunCmd( jrunRoot );
		cmd[1] = "-jrundir";
		cmd[2] = jrunRoot;
		cmd[3] = "-nohup";
		cmd[4] = jvm;

		String cmdStr = Util.arrayToString( cmd, ' ' );

		exec( jvmroot, cmd, cmdStr );
	}

	public static void stop( String jvm, String jvmroot, String jrunRoot ) {
		String[] cmd = new String[5];
		if( File.separatorChar == '\\' )
			cmd[0] = getWin32JRunCmd( jrunRoot );
		else
			cmd[0] = getUnixJRunCmd( jrunRoot );
		cmd[1] = "-jrundir";
		cmd[2] = jrunRoot;
		cmd[3] = "-stop";
		cmd[4] = jvm;

		String cmdStr = Util.arrayToString( cmd, ' ' );

		exec( jvmroot, cmd, cmdStr );
	}

	public static void restart( String jvm, String jvmroot, String jrunRoot ) {
		String[] cmd = new String[5];
		if( File.separatorChar == '\\' )
			cmd[0] = getWin32JRunCmd( jrunRoot );
		else
			cmd[0] = getUnixJRunCmd( jrunRoot );
		cmd[1] = "-jrundir";
		cmd[2] = jrunRoot;
		cmd[3] = "-restart";
		cmd[4] = jvm;

		String cmdStr = Util.arrayToString( cmd, ' ' );

		exec( jvmroot, cmd, cmdStr );
	}

	/**
	 * Waits for the command process to exit first, then polls. If the wanted status never appears,
	 * it returns quietly after the last attempt. IO and interrupt errors are only logged.
	 */
	public static void exec( String jvmroot, String[] cmd, String cmdStr ) {
		try {
			Process p = Runtime.getRuntime().exec( cmd );
			p.waitFor();

			for( int i = 0 ; i < START_ATTEMPTS ; i++ ) {
				// sleep for 2 seconds
				Thread.sleep( 2000 );

				int status = getStatus( jvmroot );
				// cmd[3] holds the action switch
				if( ( ( cmd[3].equals( "-nohup" ) || cmd[3].equals( "-restart" ) ) &&
						status == JRunStartUtils.RUNNING )
						|| ( cmd[3].equals( "-stop" ) && status == JRunStartUtils.STOPPED ) ) {
					break;
				}
			}
		} catch( IOException ioe ) {
			Util.debug( ioe );
		} catch( InterruptedException ie ) {
			Util.debug( ie );
		}
	}

	/**
	 * A missing property makes the equals call throw, which is caught and gives UNKNOWN, as does a
	 * port that is not a number.
	 */
	public static int getStatus( String jvmroot ) {
		String port;
		try {
			Properties props = getLocalProperties( jvmroot );

			port = props.getProperty( "control.endpoint.main.port" );
			if ( port.equals( "{default}" ) ) {
				port = "53000";
			}
		} catch( Exception e ) {
			Util.debug( e );
			return UNKNOWN;
		}

		int p = 0;
		try {
			p = Integer.parseInt( port );
		} catch( NumberFormatException ex ) {
			return UNKNOWN;
		}

		// Writes the integer 3 and reads one integer back with a 1-second read timeout. Only a
		// reply of 42 gives RUNNING. Any other reply stays UNKNOWN, and any socket failure, such
		// as a refused connection, gives STOPPED.
		int status = UNKNOWN;

		Socket s = null;
		try {
			s = new Socket( IPUtil.getLocalHostAsNumber(), p );
			s.setSoTimeout( 1000 );

	   		DataInputStream in = new DataInputStream( s.getInputStream() );
	   		DataOutputStream out = new DataOutputStream( s.getOutputStream() );

	   		out.writeInt( 3 );
	   		out.flush();

	   		int ans = in.readInt();

	   		if ( ans == 42 ) {
	   			status = RUNNING;
	   		}

		} catch ( Exception ex ) {
			status = STOPPED;
		} finally {
			if ( s != null ) {
				try {
					s.close();
				} catch ( IOException ex ) {
				}
			}
		}

		return status;
	}

	/**
	 * Throws FileNotFoundException carrying the absolute path when jvmroot/local.properties does
	 * not exist.
	 */
	public static Properties getLocalProperties( String jvmroot ) throws FileNotFoundException, IOException {
		File localPropsFile = new File( jvmroot, "local.properties" );
		if ( !localPropsFile.exists() ) {
			throw new FileNotFoundException( localPropsFile.getAbsolutePath() );
		}

		Properties props = new Properties();
		FileInputStream fis = new FileInputStream( localPropsFile );
		props.load( fis );
		fis.close();

		return props;
	}

}
