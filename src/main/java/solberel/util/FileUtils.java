package solberel.util;

import java.io.File;
import java.io.IOException;

/*************************************************************************
 * File name helpers.
 *************************************************************************/

public class FileUtils {

  /**
   * Uses '/' as the separator, as conf and property files expect.
   */
  public static String normalizeSeparator(String path) {
    return path.replace('\\', '/');
  }

  /**
   * The canonical path (the absolute one where it cannot be had), with
   * '/' separators and no trailing separator.
   */
  public static String getPath(File dir) {
    String path;
    try {
      path = dir.getCanonicalPath();
    }
    catch (IOException e) {
      path = dir.getAbsolutePath();
    }
    path = normalizeSeparator(path);
    if (path.length() > 1 && path.endsWith("/")) {
      path = path.substring(0, path.length() - 1);
    }
    return path;
  }
}
