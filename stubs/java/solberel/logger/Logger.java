// Stand-in for the application server's logger: writes one line per message to standard output (the
// server's log when bin/jrun starts it).
package solberel.logger;

import java.time.LocalDateTime;

public class Logger implements LoggerServiceMBean {
    private final String name;

    public Logger(String name) {
        this.name = name;
    }

    public void logInfo(String msg) {
        log("info", msg);
    }

    public void logDebug(String msg) {
        log("debug", msg);
    }

    public void logError(String msg, Throwable t) {
        log("error", msg + (t == null ? "" : ": " + t));
    }

    private void log(String level, String msg) {
        System.out.println(LocalDateTime.now().withNano(0) + " " + level + " [" + name + "] " + msg);
    }
}
