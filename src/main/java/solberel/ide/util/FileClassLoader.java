package solberel.ide.util;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * Loads the compiled classes of a project from its class directory.
 */
public class FileClassLoader extends URLClassLoader {

    public FileClassLoader(String dir) throws MalformedURLException {
        super(new URL[] {new File(dir).toURI().toURL()}, FileClassLoader.class.getClassLoader());
    }
}
