package solberel.ide.util;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.tools.ant.taskdefs.ExecuteStreamHandler;

/**
 * Runs an external command (the compiler) with its output pumped by the stream handler. As no
 * shell runs the command, a source argument whose file name holds '*' (such as dir/*.java) is
 * expanded here to the matching files.
 */
public class Execute extends org.apache.tools.ant.taskdefs.Execute {

    public Execute(ExecuteStreamHandler handler) {
        super(handler);
    }

    public void setCommandline(String[] commandline) {
        ArrayList args = new ArrayList();
        for (int i = 0; i < commandline.length; i++) {
            File arg = new File(commandline[i]);
            File[] matches = null;
            if (arg.getName().indexOf('*') >= 0 && arg.getName().endsWith(".java") && arg.getParentFile() != null) {
                final String regex = arg.getName().replace(".", "\\.").replace("*", ".*");
                matches = arg.getParentFile().listFiles((dir, name) -> name.matches(regex));
            }
            if (matches == null || matches.length == 0) {
                args.add(commandline[i]);
            } else {
                Arrays.sort(matches);
                for (int j = 0; j < matches.length; j++)
                    args.add(matches[j].getPath());
            }
        }
        super.setCommandline((String[]) args.toArray(new String[0]));
    }
}
