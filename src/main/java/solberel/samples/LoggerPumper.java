package solberel.samples;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import solberel.logger.Logger;
import solberel.logger.LoggerServiceMBean;

/**
 * Reads lines from one stream and writes them to a logger.
 * Used to send external process stdout/stderr to log service(s).
 */
class LoggerPumper implements Runnable
{
    /**
     * Pause between lines, in milliseconds.
     */
    private static final int SLEEP = 5;

    private BufferedReader reader;
    private Logger logger;

    public LoggerPumper( InputStream is, Logger logger )
    {
        reader = new BufferedReader( new InputStreamReader( is ) );
        this.logger = logger;
    }

    public void run()
    {
        try {
            String str = null;
            // The loop ends at end of stream, once the process closes its output. An IOException
            // also ends the pump, silently.
            while ( ( str = reader.readLine() ) != null ) {
                ((LoggerServiceMBean)logger).logInfo( str );
                try {
                    // An interrupt only cuts this pause short; pumping continues.
                    Thread.sleep( SLEEP );
                } catch ( InterruptedException ignore ) {
                }
            }
        } catch ( IOException e ) {
                // do nothing
        }
    }
}
