package solberel.util;

import java.util.StringTokenizer;

/*************************************************************************
 * String list helpers.
 *************************************************************************/

public class StringUtils {

  /**
   * Whether s is one of the '|'-separated entries of list (ignoring case
   * and blanks around entries). An entry "*" matches everything.
   */
  public static boolean matchString(String list, String s) {
    if (list == null || s == null) {
      return false;
    }
    StringTokenizer st = new StringTokenizer(list, "|");
    while (st.hasMoreTokens()) {
      String entry = st.nextToken().trim();
      if (entry.equals("*") || entry.equalsIgnoreCase(s.trim())) {
        return true;
      }
    }
    return false;
  }
}
