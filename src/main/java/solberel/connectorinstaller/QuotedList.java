/*
 * Holds a comma-separated list with its surrounding quotes removed, supports removing and
 * appending elements, and renders the list back wrapped in double quotes.
 */
package solberel.connectorinstaller;

class QuotedList {

   String list;

   QuotedList(String l) {
      list = (l != null) ? CIUtil.unquoteString(l) : "";
   }

   String removeElement(String e) {
      // Padding both sides with commas matches whole elements only, and the padded index equals
      // the element's start in the list.
      int i = ("," + list + ",").indexOf("," + e + ",");
      if (i >= 0) {
         StringBuffer listBuf = new StringBuffer(list);
         listBuf.delete(i, i + e.length());
         try {
            // remove the separating comma left next to the removed element
            if ((i == 0 || --i >= 0) && listBuf.charAt(i) == ',') {
               listBuf.deleteCharAt(i);
            }
         }
         catch (Exception el) {}
         list = listBuf.toString();
      }
      return toString();
   }

   String appendElement(String e) {
      if (list.length() > 0)
         list += ("," + e);
      else
         list = e;
      return toString();
   }

   public String toString() {
      return "\"" + list + "\"";
   }
}
