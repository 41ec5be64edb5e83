package solberel.ide.util;

import org.apache.tools.ant.BuildException;
import solberel.util.RB;

/**
 * Watches one process at a time on its own thread and destroys it if it is still running when the
 * timeout expires and stop() has not been called.
 */
public class ExecuteWatchdog implements Runnable {

    /** The process to execute and watch. */
    private Process process;

    /** The timeout in milliseconds (must be greater than zero). */
    private int timeout;

    /** Set to true to stop the watchdog thread. */
    private boolean watch = false;

    /** Holds any exception that may be caught in the main loop
     * that needs to be rethrown (as a BuildException).
     */
    private Exception caught = null;

    /** Set to true if we actually kill the process. */
    private boolean killedProcess = false;

    /**
     * Creates a new watchdog to kill the process after a certain
     * time.
     *
     * @param timeout the number of milliseconds to wait for the process.
     */
    public ExecuteWatchdog(int timeout) {
        // The timeout must be at least 1 ms.
        if (timeout < 1) {
            String message = RB.getString(ExecuteWatchdog.class, "EXECUTEWATCHDOG_TIMEOUT_ERROR");
            throw new IllegalArgumentException(message);
        }
        this.timeout = timeout;
    }

    /**
     * Watches the given process and terminates it, if it runs for
     * too long. All information from the previous run are reset.
     *
     * @param process the process to monitor. It cannot be <tt>null</tt>.
     * @exception IllegalStateException if a process is still being monitored.
     */
    public synchronized void start(Process process) {
        if (process == null) {
            String message = RB.getString(ExecuteWatchdog.class, "EXECUTEWATCHDOG_PROCESSNULL_ERROR");
            throw new NullPointerException(message);
        }
        // This field is reset only when the watch thread ends, so start() can be called again only
        // after the previous run has finished.
        if (this.process != null) {
            String message = RB.getString(ExecuteWatchdog.class, "EXECUTEWATCHDOG_PROCESSRUNNING_ERROR");
            throw new IllegalStateException(message);
        }
        // Results from the previous run are reset before the new thread can read or write them.
        this.caught = null;
        this.killedProcess = false;
        this.watch = true;
        this.process = process;
        Thread thread = new Thread(this,"WATCHDOG");
        // A daemon thread, so a pending watchdog does not keep the JVM alive.
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Stops watching the process.
     */
    public synchronized void stop() {
        watch = false;
        // This wakes run() out of its wait, and because watch is now false, the process is left
        // running.
        notifyAll();
    }

    /**
     * Watches the process and terminates it, if it runs for too long.
     */
    public synchronized void run() {
        try {
            long until = System.currentTimeMillis() + timeout;
            long now;
            // The remaining time is recomputed because wait can return early. With a 5000 ms
            // timeout and a wake at 1200 ms, it waits 3800 ms more.
            while (watch && until > (now = System.currentTimeMillis())) {
                try {
                    wait(until - now);
                } catch (InterruptedException e) {
                }
            }

            // if we have a return value, the process must have finished
            try {
                // exitValue throws IllegalThreadStateException while the process is still running.
                process.exitValue();
            } catch (IllegalThreadStateException e) {
                // ok, the thread hasn't finished yet.
                if (watch) {
                    // the timeout expired and the
                    // watchdog has not been stopped by main thread.
                    killedProcess = true;
                    process.destroy();
                }
            }
        } catch (Exception e) {
            // Any other failure is kept for checkException(), which the caller must call.
            caught = e;
        } finally {
            // Clearing the process here is what allows the next start().
            cleanUp();
        }
    }

    /**
     * Resets the monitor.
     */
    protected void cleanUp() {
        watch = false;
        process = null;
    }

    /**
     * Checks whether there has been an exception while
     * executing the process and rethrows any such as a
     * BuildException.
     * <P>
     * The client <i>must</i> call this method to see if
     * any exceptions were thrown.
     **/
    public void checkException() throws BuildException {
        if (caught != null) {
            String message = RB.getString(ExecuteWatchdog.class, "EXECUTEWATCHDOG_EXCEPTION", caught.getLocalizedMessage());
            throw new BuildException(message, caught);
        }
    }

    /**
     * Indicates whether or not the watchdog is still monitoring
     * the process.
     * @return true if the process is still running, false otherwise.
     */
    public boolean isWatching() {
        return watch;
    }

    /**
     * Indicates whether the watchdog killed the last process.
     * @return whether the process was killed.
     */
    public boolean killedProcess() {
        return killedProcess;
    }
}// ExecuteWatchdog
