/*
 * Starts one external database server process for each configured "name:port" entry, each from its
 * own starter thread, and stops them on shutdown. setDatabase collects the entries before init
 * runs. init parses each entry, starts a PointBaseThread and keeps it in threads, and stop walks
 * that list and asks each thread to end its process. A thread launches the server as a separate
 * JVM, drains the server's output through a PumpStreamHandler, then waits for the server to exit.
 * The stopped flag and the process reference share the thread's own lock, so a stop before launch
 * prevents the launch and a stop after launch destroys the process.
 */
package solberel.samples;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import solberel.kernel.ServiceAdapter;
import solberel.logger.LoggerServiceMBean;

public class PointBaseService extends ServiceAdapter
    implements PointBaseServiceMBean
{
    /**
     * Raw "name:port" strings in the order setDatabase received them; only init reads them.
     */
    private List databases = new ArrayList();
    /**
     * Starter threads in launch order, so stop visits the databases in the same order init started
     * them.
     */
    private List threads = new ArrayList();

    public void init() throws Exception
    {
        Iterator iter = databases.iterator();
        while ( iter.hasNext() ) {
            String dbinfo = (String)iter.next();
            try {
                // Splits at the first colon: "sample:9092" gives name "sample" and port "9092",
                // and "a:b:c" gives port "b:c". With no colon n is -1, substring throws, and the
                // catch logs the entry and moves on to the next one.
                int n = dbinfo.indexOf( ":" );
                String dbname = dbinfo.substring( 0, n );
                String dbport = dbinfo.substring( n + 1, dbinfo.length() );

                Thread pbStarter = new PointBaseThread( this, dbname, dbport );
                pbStarter.start();
                // Only threads that were started reach this list, so stop never sees an entry that
                // failed to parse.
                threads.add( pbStarter );
            } catch ( Exception e ) {
                StringBuffer errMsg = new StringBuffer( "次のデータから PointBase データベースを開始できませんでした:  \"" );
                errMsg.append( dbinfo );
                errMsg.append( "\"、jrun.xml の PointBase サービス構成を確認してください。" );
                ((LoggerServiceMBean)getLogger()).logError( errMsg.toString(), e );
            }
        }
    }

    public void stop() throws Exception
    {
        Iterator iter = threads.iterator();
        while ( iter.hasNext() ) {
            PointBaseThread pbStarter = (PointBaseThread)iter.next();
            try {
                // A failure here is logged, and the loop goes on to stop the remaining databases.
                // A database whose process run() has not yet made is not started at all.
                pbStarter.stopServer();
            } catch ( Exception e ) {
                StringBuffer errMsg = new StringBuffer( "Could not stop PointBase database \"" );
                errMsg.append( pbStarter.dbname );
                errMsg.append( "\", please stop it manually" );
                ((LoggerServiceMBean)getLogger()).logError( errMsg.toString(), e );
            }
        }
    }

    /**
     * Called once per configured entry; duplicates are kept, and each one starts its own thread.
     */
    public void setDatabase( String dbinfo )
    {
        databases.add( dbinfo );
    }

    public static class PointBaseThread extends Thread
    {
        String dbname;
        String dbport;
        private Process proc;
        private boolean stopped;
        private final PointBaseService service;

        public PointBaseThread( PointBaseService service, String dbname, String dbport )
        {
            // Every starter thread gets the same fixed name from PointBaseServiceMBean.
            super( PB_THREAD_NAME );
            this.service = service;
            this.dbname = dbname;
            this.dbport = dbport;
        }

        /**
         * Builds the argument vector for a new JVM. It uses the running JVM's java binary, then a
         * classpath, database home and ini path under the server's jrun.rootdir property, then the
         * server class with its no-console, database and port switches. Passing an array to exec
         * keeps each argument whole, so a path containing spaces is not split.
         */
        private String[] getExecCommand()
        {
            String jrun_home = service.getServerProperties().getProperty( "jrun.rootdir" );

            String java_home = System.getProperty( "java.home" );
            ArrayList cmd = new ArrayList();
            cmd.add( java_home + "/bin/java" );
            cmd.add( "-classpath" );
            // TODO: do not hardcode jar name!!!!
            cmd.add( jrun_home + "/pointbase/lib/pbserver42RE.jar");
            cmd.add( "-Ddatabase.home=" + jrun_home + "/pointbase/databases");
            cmd.add( "-Dpointbase.ini=" + jrun_home + "/pointbase/pointbase.ini");
            cmd.add( "com.pointbase.net.netServer" );
            cmd.add( "/noconsole" );
            cmd.add( "/database:" + dbname);
            cmd.add( "/port:" + dbport);

            return (String[])cmd.toArray( new String[0] );
        }

        public void stopServer()
        {
            ((LoggerServiceMBean)service.getLogger()).logDebug( "Stopping database " + dbname + " on " + dbport);
            // This takes the same lock that run holds around exec, so the flag and proc are seen
            // together: either run has not launched yet and will see stopped, or proc is already
            // set and is destroyed here.
            synchronized ( this ) {
                stopped = true;
                if ( proc != null )
                    proc.destroy();
            }
        }

        public void run()
        {
            try {
                ((LoggerServiceMBean)service.getLogger()).logDebug( "Starting database " + dbname + " on " + dbport);
                synchronized ( this ) {
                    if ( stopped )
                        return;
                    proc = Runtime.getRuntime().exec( getExecCommand() );
                }
                // The no-argument handler has no loggers, so both pumps copy to System.out and
                // System.err. Draining the pipes keeps the child process from blocking on a full
                // output buffer.
                PumpStreamHandler streamHandler = new PumpStreamHandler();
                streamHandler.setProcessOutputStream( proc.getInputStream() );
                streamHandler.setProcessErrorStream( proc.getErrorStream() );
                streamHandler.start();

                // Blocks this thread until the server exits on its own or stopServer destroys it.
                proc.waitFor();
            }
            catch( Throwable t ) {
                // A failure from exec, the pumps or waitFor is printed to standard error, and the
                // thread then ends.
                t.printStackTrace();
            }
        }
    }
}
