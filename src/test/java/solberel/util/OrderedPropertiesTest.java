/*
 * Checks that OrderedProperties keeps key order and comments through load, edit and store.
 */
package solberel.util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.junit.Test;

public class OrderedPropertiesTest {

  @Test
  public void keepsOrderAndCommentsThroughLoadAndStore() throws Exception {
    // alpha's value goes on past a trailing backslash; the continuation's leading spaces are
    // dropped, giving "ab".
    String text = "# header\nzeta=1\n\n# about alpha\nalpha=a\\\n  b\nmid=x\n# tail\n";
    OrderedProperties props = new OrderedProperties();
    props.load(new ByteArrayInputStream(text.getBytes(StandardCharsets.ISO_8859_1)));
    assertEquals("ab", props.getProperty("alpha"));
    props.remove("mid");
    props.setProperty("new", "c:\\dir");
    assertEquals("[zeta, alpha, new]", Collections.list(props.keys()).toString());

    ByteArrayOutputStream out = new ByteArrayOutputStream();
    props.store(out);
    // Removing mid drops only its own line, and the new key comes before the trailing comment. On
    // store, c:\dir becomes c\:\\dir.
    assertEquals("# header\nzeta=1\n\n# about alpha\nalpha=ab\nnew=c\\:\\\\dir\n# tail\n",
                 out.toString(StandardCharsets.ISO_8859_1).replace(System.lineSeparator(), "\n"));
  }
}
