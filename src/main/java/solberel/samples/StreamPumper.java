package solberel.samples;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies one stream to another until end of stream. The output stream
 * (the server's System.out or System.err) is flushed, never closed.
 */
class StreamPumper implements Runnable
{
    private InputStream is;
    private OutputStream os;

    public StreamPumper( InputStream is, OutputStream os )
    {
        this.is = is;
        this.os = os;
    }

    public void run()
    {
        byte[] buf = new byte[1024];
        int length;
        try {
            while ( ( length = is.read( buf ) ) != -1 ) {
                os.write( buf, 0, length );
                os.flush();
            }
        } catch ( IOException e ) {
            // do nothing
        }
    }
}
