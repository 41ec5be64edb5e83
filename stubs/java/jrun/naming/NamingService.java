// Stand-in for the application server's remote naming service: what a server binds in the RMI registry
// on its JNDI port (see solberel.kernel.Server) and JRunContextFactory calls.
package jrun.naming;

import java.rmi.Remote;
import java.rmi.RemoteException;

import javax.naming.NamingException;

public interface NamingService extends Remote {
    /** The name the naming service has in the registry on the server's JNDI port. */
    String NAME = "jrun.naming";

    /** principal and credentials are null when the caller gives none. */
    Object lookup(String name, String principal, String credentials) throws NamingException, RemoteException;
}
