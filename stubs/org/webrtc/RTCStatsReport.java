/* Stand-in for WebRTC (org.webrtc; the served AAR needs its native library): the app only passes reports along;
 * the stand-in makes none. */
package org.webrtc;

public class RTCStatsReport {

    private final long timestampUs;

    public RTCStatsReport(long timestampUs) {
        this.timestampUs = timestampUs;
    }

    public double getTimestampUs() {
        return timestampUs;
    }
}
