// Stand-in for the application server's JNDI context factory. The provider URL is host:port of a
// server's JNDI port ([v6] for IPv6 hosts); lookups go, with the security principal and credentials of
// the environment, to the NamingService in the RMI registry on that port.
package jrun.naming;

import java.lang.reflect.Proxy;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.util.Hashtable;

import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.InitialContextFactory;

public class JRunContextFactory implements InitialContextFactory {

    public Context getInitialContext(Hashtable environment) throws NamingException {
        Hashtable env = environment == null ? new Hashtable() : (Hashtable) environment.clone();
        String url = (String) env.get(Context.PROVIDER_URL);
        if (url == null) {
            throw new NamingException(Context.PROVIDER_URL + " is not set");
        }
        int colon = url.lastIndexOf(':');
        String host = url.substring(0, Math.max(colon, 0)).replace("[", "").replace("]", "");
        int port;
        try {
            port = Integer.parseInt(url.substring(colon + 1));
        } catch (NumberFormatException e) {
            throw new NamingException("bad provider URL " + url);
        }
        // Only lookup and the environment methods are served; every other Context method is not.
        return (Context) Proxy.newProxyInstance(Context.class.getClassLoader(), new Class[] {Context.class},
            (proxy, method, args) -> {
                switch (method.getName()) {
                    case "lookup":
                        return lookup(host, port, String.valueOf(args[0]), env);
                    case "addToEnvironment":
                        return env.put(args[0], args[1]);
                    case "removeFromEnvironment":
                        return env.remove(args[0]);
                    case "getEnvironment":
                        return env.clone();
                    case "close":
                        return null;
                    case "toString":
                        return "context of " + url;
                    case "hashCode":
                        return System.identityHashCode(proxy);
                    case "equals":
                        return proxy == args[0];
                    default:
                        throw new OperationNotSupportedException(method.getName());
                }
            });
    }

    private static Object lookup(String host, int port, String name, Hashtable env) throws NamingException {
        try {
            NamingService naming = (NamingService) LocateRegistry.getRegistry(host, port).lookup(NamingService.NAME);
            return naming.lookup(name, (String) env.get(Context.SECURITY_PRINCIPAL),
                (String) env.get(Context.SECURITY_CREDENTIALS));
        } catch (RemoteException | NotBoundException e) {
            CommunicationException ce = new CommunicationException("no naming service at " + host + ":" + port);
            Throwable cause = e;
            while (cause.getCause() != null) {
                cause = cause.getCause();
            }
            ce.setRootCause(cause);
            throw ce;
        }
    }
}
