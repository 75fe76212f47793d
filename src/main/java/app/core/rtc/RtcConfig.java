package app.core.rtc;

import app.webrtc.AudioConfig;

/**
 * A match call is voice only, with the default audio processing.
 */
public class RtcConfig extends app.webrtc.RtcConfig {

    public RtcConfig() {
        super(false, new AudioConfig.Builder().build());
    }

    public static class Builder {
        public RtcConfig build() {
            return new RtcConfig();
        }
    }
}
