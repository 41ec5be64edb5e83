package solberel.util;

/*************************************************************************
 * Tracing switch of the connector installer. It is on when the system
 * property trace.ci is true (java -Dtrace.ci=true ...).
 *************************************************************************/

public class Trace {

  public static boolean ci = Boolean.getBoolean("trace.ci");

  public static void trace(String msg) {
    System.out.println(msg);
  }
}
