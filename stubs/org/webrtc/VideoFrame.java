/* Stand-in for WebRTC (org.webrtc; the served AAR needs its native library): a frame carries no pixels here, only
 * its rotation and time stamp. Nothing in the stand-in produces frames; a test may push one through a capturer's
 * CapturerObserver. */
package org.webrtc;

public class VideoFrame {

    private final int rotation;
    private final long timestampNs;

    public VideoFrame(int rotation, long timestampNs) {
        this.rotation = rotation;
        this.timestampNs = timestampNs;
    }

    public int getRotation() {
        return rotation;
    }

    public long getTimestampNs() {
        return timestampNs;
    }
}
