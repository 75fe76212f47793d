/*
 * Immutable pair of settings that RtcClient reads. videoEnabled decides whether init adds a camera
 * track and whether the SDP asks to receive video, and audioConfig feeds the microphone
 * constraints. The Builder starts audio only, with every audio processing switch on.
 */
package app.webrtc;

/**
 * What RtcClient sends: audio always, video only when enabled.
 */
public class RtcConfig {

    public final boolean videoEnabled;
    public final AudioConfig audioConfig;

    public RtcConfig(boolean videoEnabled, AudioConfig audioConfig) {
        this.videoEnabled = videoEnabled;
        this.audioConfig = audioConfig;
    }

    public static class Builder {
        public boolean videoEnabled = false;
        public AudioConfig audioConfig = new AudioConfig.Builder().build();

        public Builder setVideoEnabled(boolean videoEnabled) {
            this.videoEnabled = videoEnabled;
            return this;
        }

        /** Same as setVideoEnabled. */
        public Builder setEnabled(boolean enabled) {
            return setVideoEnabled(enabled);
        }

        public Builder setAudioConfig(AudioConfig audioConfig) {
            this.audioConfig = audioConfig;
            return this;
        }

        public RtcConfig build() {
            return new RtcConfig(videoEnabled, audioConfig);
        }
    }
}
