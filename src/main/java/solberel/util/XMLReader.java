/*
 * Parses a URL into a DOM Document while resolving external entities through this instance. DTDs
 * come from class-path resources registered by public id in a static map shared by all instances;
 * anything unmapped or missing resolves to empty input. addDtdMapping has to run before parse for
 * a mapping to apply.
 */
package solberel.util;

import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/*************************************************************************
 * Parses XML documents into DOM. DTDs are taken from class path resources
 * mapped by public id; any other DTD resolves to empty input, so parsing
 * never goes to the network.
 *************************************************************************/

public class XMLReader implements EntityResolver {

  private static final Map<String, String> dtdMappings = new ConcurrentHashMap<>();

  public static void addDtdMapping(String publicId, String resourcePath) {
    dtdMappings.put(publicId, resourcePath);
  }

  public Document parse(URL url) throws Exception {
    DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
    builder.setEntityResolver(this);
    try (InputStream in = url.openStream()) {
      InputSource source = new InputSource(in);
      // Setting the system id lets relative references inside the document resolve against the
      // URL.
      source.setSystemId(url.toString());
      return builder.parse(source);
    }
  }

  public InputSource resolveEntity(String publicId, String systemId) {
    // No public id, an unmapped id and a resource that is not found all end in an empty source.
    String resource = (publicId == null) ? null : dtdMappings.get(publicId);
    InputStream in = (resource == null) ? null : XMLReader.class.getClassLoader().getResourceAsStream(resource);
    InputSource source = (in == null) ? new InputSource(new StringReader("")) : new InputSource(in);
    // The ids are copied onto the returned source so parser messages and relative lookups still
    // refer to the original entity.
    source.setPublicId(publicId);
    source.setSystemId(systemId);
    return source;
  }
}
