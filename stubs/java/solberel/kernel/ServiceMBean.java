// Stand-in for the application server's service interface: the lifecycle its kernel calls on every
// service it runs.
package solberel.kernel;

public interface ServiceMBean {
    void init() throws Exception;

    void start() throws Exception;

    void stop() throws Exception;

    void destroy() throws Exception;
}
