/*
 * Management interface of the database service, taking "name:port" entries through setDatabase.
 */
package solberel.samples;

import solberel.kernel.ServiceMBean;

public interface PointBaseServiceMBean extends ServiceMBean
{
    public final String PB_THREAD_NAME = "JRun-PointbaseStarter";

    public void setDatabase( String dbinfo );
}
