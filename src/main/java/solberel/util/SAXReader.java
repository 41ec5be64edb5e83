package solberel.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.StringReader;
import java.util.Properties;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/*************************************************************************
 * Resolves DTDs by file name to local files. A DTD that is not mapped, or
 * whose file is missing, resolves to empty input: parsing never goes to
 * the network.
 *************************************************************************/

public class SAXReader implements EntityResolver {

  private final Properties dtdPaths;

  public SAXReader(Properties dtdPathByFileName) {
    dtdPaths = dtdPathByFileName;
  }

  public InputSource resolveEntity(String publicId, String systemId) {
    if (systemId != null) {
      String name = systemId.substring(systemId.lastIndexOf('/') + 1);
      String path = dtdPaths.getProperty(name);
      if (path != null) {
        try {
          InputSource source = new InputSource(new FileInputStream(path));
          source.setSystemId(new File(path).toURI().toString());
          return source;
        }
        catch (FileNotFoundException e) {
          // resolved to empty input below
        }
      }
    }
    return new InputSource(new StringReader(""));
  }
}
