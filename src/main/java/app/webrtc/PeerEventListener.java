package app.webrtc;

import org.webrtc.IceCandidate;
import org.webrtc.RTCStatsReport;
import org.webrtc.SessionDescription;

/**
 * Callbacks for call lifecycle, signaling, errors and stats. SDP and ICE arguments are org.webrtc
 * types.
 */
public interface PeerEventListener {
    void onCallReady();

    void onPeerReady();

    void onCallTimeout();

    void onDisconnected();

    void onLocalDescription(SessionDescription sessionDescription);

    void onRemoteError(String error);

    void onSdpError(String error);

    void onRemoteHangup();

    void onIceCandidate(IceCandidate iceCandidate);

    void onIceCandidatesRemoved(IceCandidate[] iceCandidates);

    void onStatsReport(RTCStatsReport statsReport);
}
