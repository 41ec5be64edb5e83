package solberel.ide.util;

import org.apache.tools.ant.taskdefs.ExecuteStreamHandler;

/**
 * Runs an external command (the compiler) with its output pumped by the stream handler.
 */
public class Execute extends org.apache.tools.ant.taskdefs.Execute {

    public Execute(ExecuteStreamHandler handler) {
        super(handler);
    }
}
