/*
 * Drains a child process's standard output and error, each on its own daemon thread. Callers set
 * both process streams, which builds the pump threads, then call start. stop joins both threads
 * and returns once each stream has ended. Each stream goes to its logger when one was given, and
 * otherwise to System.out or System.err.
 */
package solberel.samples;

import java.io.InputStream;
import java.io.OutputStream;

import solberel.logger.Logger;

/**
 * Sets its output and error streams to a pair of input streams by
 * creating Threads that pull data from it.
 */
public class PumpStreamHandler
{
    private Thread inputThread;
    private Thread errorThread;

    private Logger outLogger;
    private Logger errLogger;

    public PumpStreamHandler()
    {
    }

    public PumpStreamHandler( Logger outLogger, Logger errLogger )
    {
        this.outLogger = outLogger;
        this.errLogger = errLogger;
    }

    /**
     * Sends both streams to the same logger.
     */
    public PumpStreamHandler( Logger outAndErr )
    {
        this( outAndErr, outAndErr );
    }

    public void setProcessOutputStream( InputStream is )
    {
        this.inputThread = createPump( is, outLogger, System.out );
    }

    public void setProcessErrorStream( InputStream is )
    {
        this.errorThread = createPump( is, errLogger, System.err );
    }

    /**
     * Both setProcess…Stream methods must be called first, because each one creates the thread
     * that is started here.
     */
    public void start()
    {
        inputThread.start();
        errorThread.start();
    }

    /**
     * Interruptions are swallowed, so a join that is cut short still goes on to wait for the other
     * thread.
     */
    public void stop()
    {
        try {
            inputThread.join();
        } catch ( InterruptedException e ) {}
        
        try {
            errorThread.join();
        } catch ( InterruptedException e ) {}
    }

    /**
     * A null logger selects a StreamPumper writing to the fallback stream. Daemon threads do not
     * keep the JVM running once all other threads have ended.
     */
    private Thread createPump( InputStream is, Logger logger, OutputStream out )
    {
        Thread result = null;
        if ( logger != null ) {
            result = new Thread( new LoggerPumper( is, logger ) );
        } else {
            result = new Thread( new StreamPumper( is, out ) );
        }
        result.setDaemon( true );
        return result;
    }
}
