/*
 * Callbacks a peer connection reports to its owner. Three methods are abstract:
 * onLocalDescription, onIceCandidate and onIceCandidatesRemoved. Implementers must handle them,
 * while the remaining events default to no-ops.
 */
package app.webrtc;

import org.webrtc.IceCandidate;
import org.webrtc.RTCStatsReport;
import org.webrtc.SessionDescription;

public interface PeerEventListener {
    default void onCallReady() { }

    default void onPeerReady() { }

    default void onCallTimeout() { }

    default void onDisconnected() { }

    void onLocalDescription(SessionDescription sessionDescription);

    default void onRemoteError(String error) { }

    default void onSdpError(String error) { }

    default void onRemoteHangup() { }

    void onIceCandidate(IceCandidate iceCandidate);

    void onIceCandidatesRemoved(IceCandidate[] iceCandidates);

    default void onStatsReport(RTCStatsReport statsReport) { }
}
