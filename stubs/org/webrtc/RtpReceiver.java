/* Stand-in for WebRTC (org.webrtc; the served AAR needs its native library): only the members this app calls. */
package org.webrtc;

public class RtpReceiver {

    private final MediaStreamTrack track;

    RtpReceiver(MediaStreamTrack track) {
        this.track = track;
    }

    public MediaStreamTrack track() {
        return track;
    }
}
