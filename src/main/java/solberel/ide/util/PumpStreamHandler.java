package solberel.ide.util;

import java.io.OutputStream;

/**
 * Pumps the output and error of a process run by Execute into one stream.
 */
public class PumpStreamHandler extends org.apache.tools.ant.taskdefs.PumpStreamHandler {

    public PumpStreamHandler(OutputStream outAndErr) {
        super(outAndErr);
    }
}
