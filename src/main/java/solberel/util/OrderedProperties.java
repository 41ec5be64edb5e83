/*
 * Extends Properties with a list of keys in insertion order, a comment block per key and a
 * trailing comment, so a file can be loaded and written back with its layout. put, remove and
 * clear keep the list and the comment map in step with the inherited table. load first scans the
 * text to attach each comment block to the key that follows it, then lets Properties parse the
 * same bytes, which fills the list through put. store walks the list, writing each key's comment
 * and then the entry as escaped by a one-entry Properties.
 */
package solberel.util;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/*************************************************************************
 * Properties that keep the order of their keys and the comments of the
 * file they were loaded from. The entries live in the inherited table, so
 * an instance serves wherever a Properties is expected; keys(),
 * propertyNames() and store() follow the order in which the keys came.
 *************************************************************************/

public class OrderedProperties extends Properties {

  /**
   * Keys in first-insertion order; putting an existing key again keeps its place.
   */
  private final List<Object> order = new ArrayList<>();
  private final Map<Object, String> comments = new HashMap<>();
  /**
   * Comment and blank lines after the last entry, which store writes at the end.
   */
  private String trailingComment = "";

  @Override
  public synchronized Object put(Object key, Object value) {
    // A null value removes the key instead of storing it, since the inherited table rejects nulls.
    if (value == null) {
      return remove(key);
    }
    if (!containsKey(key)) {
      order.add(key);
    }
    // Values are stored as strings so getProperty, which returns only String values, finds them.
    return super.put(key, String.valueOf(value));
  }

  @Override
  public synchronized Object remove(Object key) {
    order.remove(key);
    comments.remove(key);
    return super.remove(key);
  }

  @Override
  public synchronized void clear() {
    order.clear();
    comments.clear();
    trailingComment = "";
    super.clear();
  }

  @Override
  public synchronized Enumeration<Object> keys() {
    return Collections.enumeration(new ArrayList<>(order));
  }

  @Override
  public Enumeration<?> propertyNames() {
    return keys();
  }

  /**
   * Adds a property with the comment block to be written before it.
   */
  public synchronized void putProperty(String comment, String key, String value) {
    put(key, value);
    // The check skips the comment when a null value made put remove the key.
    if (containsKey(key)) {
      comments.put(key, comment);
    }
  }

  public synchronized void clearComments() {
    comments.clear();
    trailingComment = "";
  }

  /**
   * Loads the properties, keeping each comment block with the key that
   * follows it.
   */
  @Override
  public synchronized void load(InputStream in) throws IOException {
    // Reads everything once so the same bytes can be scanned for comments here and then parsed by
    // the inherited load.
    byte[] data = in.readAllBytes();
    BufferedReader reader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(data), StandardCharsets.ISO_8859_1));
    StringBuilder comment = new StringBuilder();
    String line;
    while ((line = reader.readLine()) != null) {
      String trimmed = line.trim();
      // Blank lines are kept as comment text, so the spacing between entries comes back on store.
      if (trimmed.length() == 0 || trimmed.startsWith("#") || trimmed.startsWith("!")) {
        comment.append(line).append('\n');
        continue;
      }
      StringBuilder logical = new StringBuilder(line);
      // An odd count of trailing backslashes continues the entry: a line ending in one backslash
      // joins the next, one ending in two does not.
      while (endsWithContinuation(line) && (line = reader.readLine()) != null) {
        logical.append('\n').append(line);
      }
      // Parsing the joined entry on its own yields its unescaped key, the same key the inherited
      // load stores.
      Properties single = new Properties();
      single.load(new StringReader(logical.toString()));
      for (Object key : single.keySet()) {
        if (comment.length() > 0) {
          comments.put(key, comment.toString());
        }
      }
      comment.setLength(0);
    }
    trailingComment = comment.toString();
    // The inherited load stores through put, which appends each new key to the order list in file
    // order.
    super.load(new ByteArrayInputStream(data));
  }

  private static boolean endsWithContinuation(String line) {
    int slashes = 0;
    for (int i = line.length() - 1; i >= 0 && line.charAt(i) == '\\'; i--) {
      slashes++;
    }
    return slashes % 2 == 1;
  }

  /**
   * Writes the properties in order with their comments, and no date line.
   */
  public synchronized void store(OutputStream out) throws IOException {
    StringBuilder text = new StringBuilder();
    for (Object key : order) {
      String comment = comments.get(key);
      if (comment != null) {
        text.append(comment);
      }
      text.append(escaped(key, get(key)));
    }
    text.append(trailingComment);
    // Text is built with \n and switched to the platform separator only here; ISO-8859-1 matches
    // what the per-entry Properties.store produced.
    out.write(text.toString().replace("\n", System.lineSeparator()).getBytes(StandardCharsets.ISO_8859_1));
    out.flush();
  }

  @Override
  public synchronized void store(OutputStream out, String header) throws IOException {
    if (header != null) {
      // A null header writes no header line; in both cases no date line is written.
      out.write(("#" + header + System.lineSeparator()).getBytes(StandardCharsets.ISO_8859_1));
    }
    store(out);
  }

  /**
   * One entry as Properties.store writes it.
   */
  private static String escaped(Object key, Object value) throws IOException {
    // Storing a single entry reuses the library's escaping of keys and values; the comment lines
    // it writes, such as its date line, are dropped below.
    Properties single = new Properties();
    single.put(key, value);
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    single.store(bytes, null);
    BufferedReader reader = new BufferedReader(new StringReader(bytes.toString(StandardCharsets.ISO_8859_1)));
    StringBuilder entry = new StringBuilder();
    String line;
    while ((line = reader.readLine()) != null) {
      if (!line.startsWith("#")) {
        entry.append(line).append('\n');
      }
    }
    return entry.toString();
  }
}
