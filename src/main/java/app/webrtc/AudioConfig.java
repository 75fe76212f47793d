/*
 * Holds three on/off switches for microphone processing. RtcClient.audioConstraints turns each one
 * into a "true" or "false" constraint value.
 */
package app.webrtc;

/**
 * Audio processing for the microphone track; everything is on by default.
 */
public class AudioConfig {

    public final boolean echoCancellation;
    public final boolean noiseSuppression;
    public final boolean autoGainControl;

    public AudioConfig(boolean echoCancellation, boolean noiseSuppression, boolean autoGainControl) {
        this.echoCancellation = echoCancellation;
        this.noiseSuppression = noiseSuppression;
        this.autoGainControl = autoGainControl;
    }

    /**
     * The fields are public and can be changed. build copies their current values into an
     * immutable AudioConfig, so each switch stays true unless it is cleared first.
     */
    public static class Builder {
        public boolean echoCancellation = true;
        public boolean noiseSuppression = true;
        public boolean autoGainControl = true;

        public AudioConfig build() {
            return new AudioConfig(echoCancellation, noiseSuppression, autoGainControl);
        }
    }
}
