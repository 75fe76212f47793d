package com.miralio.project.girlchat.apprtc;

public class RtcEventLog {
  /**
   * Lifecycle states of event logging; the comment on STARTED marks the active state.
   */
  public enum RtcEventLogState {
    INACTIVE,
    STARTED, // Logging is enabled and active.
    STOPPED,

  }
}
