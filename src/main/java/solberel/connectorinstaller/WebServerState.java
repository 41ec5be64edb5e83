/*
 * Holds one of four web server states in a single int, set through the setters and read through
 * the predicates and toString, which trace output uses. A new object starts unknown.
 */
package solberel.connectorinstaller;

/*************************************************************************
 * Class encapsulating web server state logic for the connector installer.
 *
 *************************************************************************/

public class WebServerState {

  static final int WS_STATE_UNKNOWN   = 0;
  static final int WS_STATE_STARTED   = 1;
  static final int WS_STATE_STOPPED   = 2;
  static final int WS_STATE_DISABLED  = 3;

  private int state = WS_STATE_UNKNOWN;

  public void setStarted() {
    state = WS_STATE_STARTED;
  }

  public void setStopped() {
    state = WS_STATE_STOPPED;
  }

  public void setUnknown() {
    state = WS_STATE_UNKNOWN;
  }

  public void setDisabled() {
    state = WS_STATE_DISABLED;
  }

  /**
   * Unknown counts as started, so a caller that decides whether to restart from this treats an
   * unreadable state as running.
   */
  public boolean isStarted() {
    return (state == WS_STATE_STARTED || state == WS_STATE_UNKNOWN);
  }

  public boolean isStopped() {
    return (state == WS_STATE_STOPPED);
  }

  public boolean isUnknown() {
    return (state == WS_STATE_UNKNOWN);
  }

  public boolean isDisabled() {
    return (state == WS_STATE_DISABLED);
  }

  @Override
  public String toString() {
    if (state == WS_STATE_STARTED) {
      return "started";
    }
    else if (state == WS_STATE_STOPPED) {
      return "stopped";
    }
    else if (state == WS_STATE_DISABLED) {
      return "disabled";
    }
    else {
      return "unknown";
    }
  }
}
