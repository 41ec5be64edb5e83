/*
 * Turns host addresses into numeric text, putting IPv6 addresses in brackets without their scope
 * suffix so they can be joined with a port as host:port.
 */
package solberel.util;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;

/*************************************************************************
 * Numeric host addresses, IPv6 ones in brackets as URLs write them.
 *************************************************************************/

public class IPUtil {

  public static boolean isIPv6Address(InetAddress addr) {
    return addr instanceof Inet6Address;
  }

  public static String getHostAddress(InetAddress addr) {
    String host = addr.getHostAddress();
    if (isIPv6Address(addr)) {
      // Drops a zone suffix, so fe80::1%eth0 becomes [fe80::1].
      int scope = host.indexOf('%');
      if (scope >= 0) {
        host = host.substring(0, scope);
      }
      return "[" + host + "]";
    }
    return host;
  }

  public static String getLocalHostAsNumber() {
    try {
      return getHostAddress(InetAddress.getLocalHost());
    }
    catch (UnknownHostException e) {
      // Falls back to the IPv4 loopback address when the local host name cannot be resolved.
      return "127.0.0.1";
    }
  }
}
