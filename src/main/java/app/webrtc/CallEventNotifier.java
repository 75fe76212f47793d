/*
 * Static entry points for call lifecycle events, each taking a PeerEventListener. Every method
 * body here is empty, so calling any of them has no effect on the listener.
 */
package app.webrtc;

import org.webrtc.RTCStatsReport;

public final class CallEventNotifier {
    public static void notifyCallStarted(PeerEventListener listener) {
    }

    public static void notifyCallConnected(PeerEventListener listener) {
    }

    public static void notifyCallDisconnected(PeerEventListener listener) {
    }

    public static void notifyCallEnded(PeerEventListener listener) {
    }

    public static void notifyCallError(PeerEventListener listener, String error) {
    }

    public static void notifyCallRinging(PeerEventListener listener) {
    }

    public static void notifyStats(PeerEventListener listener, RTCStatsReport statsReport) {
    }
}
