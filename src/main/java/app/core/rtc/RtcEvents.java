package app.core.rtc;

/**
 * What a match call's RtcClient reports, on top of the PeerEventListener callbacks it forwards:
 * DTLS (media) connection changes, errors and the close.
 */
public interface RtcEvents extends app.webrtc.PeerEventListener {

    void onPeerConnectionError(String error);

    void onPeerConnectionClosed();

    void onDtlsConnected();

    void onDtlsDisconnected();
}
