package solberel.connectorinstaller;

import java.util.Enumeration;

import solberel.util.OrderedProperties;

class ObjLineProperties extends OrderedProperties {

   private int m_lineNumber = 0;
   private String m_name;

   public void setName(String name) { m_name = name; }
   public String getName() { return m_name; }

   public void setLineNumber(int linenumber) { m_lineNumber = linenumber; }
   public int getLineNumber() { return m_lineNumber; }

   /** Return this object's properties quoted as a string */
   public String toString() {
      // proxyhost, proxyport and timeout are never written out, though the blank after each is
      // still added.
      StringBuffer sb = new StringBuffer();
      for (Enumeration e = propertyNames() ; e.hasMoreElements();) {
         String name = (String)e.nextElement();

         if (!"proxyhost".equals(name) && !"proxyport".equals(name) && !"timeout".equals(name))
            sb.append(name + "=\"" + getProperty(name) + "\"");

         if (e.hasMoreElements()) {
            sb.append(" ");
         }
      }

      return sb.toString();
   }

   /** parse and set this object's properties as a string with this format
    *  'name="value" name="value" ...'
    */
   public void fromString(String line) {

      // For example, a="x y" b=z stores a -> x y and b -> z. A name at the end of the line with
      // nothing after '=' is not stored.
      StringBuffer name  = new StringBuffer();
      StringBuffer value = new StringBuffer();

      char[] charArray = line.toCharArray();
      int idx = 0;

      while (idx < charArray.length) {

         // skip over leading blanks and tabs
         for (; idx < charArray.length && (charArray[idx] == ' ' || charArray[idx] == '\t') ; idx++);
         if (idx >= charArray.length)
            continue;

         // get name up to '='
         for (; idx < charArray.length && charArray[idx] != '='; idx++) {
            name.append(charArray[idx]);
         }
         idx++;

         // skip over blanks and tabs after '='
         for (; idx < charArray.length && (charArray[idx] == ' ' || charArray[idx] == '\t'); idx++);
         if (idx >= charArray.length)
            continue;

         // get value
         if (charArray[idx++] == '"') {

            boolean close = false;  // true if we've seen the ending quote

            // value is quoted, read in until closing quote and take into account escaped quotes
            for (; idx < charArray.length && !close; idx++) {
               // An escaped quote does not end the value and is kept with its backslash, so "a\"b"
               // stores a\"b.
               if (charArray[idx] == '"' && charArray[idx-1] != '\\')
                  close = true;
               else
                  value.append(charArray[idx]);
            }
         }
         else {

            // value is not quoted, read until a blank is found
            idx--;
            // An unquoted value ends only at a blank, so tabs stay part of it.
            while (idx < charArray.length && charArray[idx] != ' ') {
               value.append(charArray[idx++]);
            }
         }

         put(name.toString(), value.toString());

         // The buffers are reused for every pair, so they are cleared here.
         name.setLength(0);
         value.setLength(0);
      }
   }
}
