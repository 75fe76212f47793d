/*
 * Wraps the shared WebRTC client for a match call so that the call code works against RtcEvents
 * alone. The constructor gives the base class a listener that only relays, createPeerConnection
 * narrows the sink lists to what the base init takes, and close disposes the peer before
 * announcing onPeerConnectionClosed.
 */
package app.core.rtc;

import android.content.Context;

import androidx.annotation.Nullable;

import app.webrtc.PeerEventListener;

import java.util.Collections;
import java.util.List;

import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.RTCStatsReport;
import org.webrtc.SessionDescription;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoSink;

/**
 * The WebRTC client of a match call: app.webrtc.RtcClient, reporting through RtcEvents. A
 * connected peer is reported as onDtlsConnected, a lost one as onDtlsDisconnected and SDP or ICE
 * failures as onPeerConnectionError.
 */
public class RtcClient extends app.webrtc.RtcClient {

    public final RtcEvents events;

    public RtcClient(Context context, EglBase eglBase, RtcConfig config, RtcEvents events) {
        // The listener captures the constructor's events parameter rather than the field, because
        // the field cannot be read before super returns.
        super(context, eglBase, config, new PeerEventListener() {
            @Override
            public void onCallReady() {
                events.onDtlsConnected();
            }

            @Override
            public void onDisconnected() {
                // A lost peer fires two callbacks, onDtlsDisconnected first and then the general
                // onDisconnected, so a handler on either one hears of it.
                events.onDtlsDisconnected();
                events.onDisconnected();
            }

            @Override
            public void onSdpError(String error) {
                events.onPeerConnectionError(error);
            }

            @Override
            public void onRemoteError(String error) {
                events.onRemoteError(error);
            }

            @Override
            public void onStatsReport(RTCStatsReport statsReport) {
                events.onStatsReport(statsReport);
            }

            @Override
            public void onLocalDescription(SessionDescription sessionDescription) {
                events.onLocalDescription(sessionDescription);
            }

            @Override
            public void onIceCandidate(IceCandidate iceCandidate) {
                events.onIceCandidate(iceCandidate);
            }

            @Override
            public void onIceCandidatesRemoved(IceCandidate[] iceCandidates) {
                events.onIceCandidatesRemoved(iceCandidates);
            }
        });
        this.events = events;
    }

    public void createPeerConnection(@Nullable VideoSink localRender, @Nullable List<VideoSink> remoteSinks,
                                     @Nullable VideoCapturer videoCapturer, List<PeerConnection.IceServer> iceServers) {
        // Only the first remote sink is used. For example, [a, b] renders the remote video only to
        // a, and a null or empty list gives no remote sink.
        VideoSink remoteSink = remoteSinks == null || remoteSinks.isEmpty() ? null : remoteSinks.get(0);
        // The single local renderer is wrapped in a one-element list for init, and a null renderer
        // passes null.
        init(remoteSink, localRender == null ? null : Collections.singletonList(localRender), videoCapturer, iceServers);
    }

    public void addRemoteIceCandidate(IceCandidate candidate) {
        addIceCandidate(candidate);
    }

    public void removeRemoteIceCandidates(IceCandidate[] candidates) {
        // Without a peer connection, the removals are dropped.
        if (peerConnection != null) {
            peerConnection.removeIceCandidates(candidates);
        }
    }

    public void close() {
        // Disposal comes first, so onPeerConnectionClosed fires only after the peer is torn down.
        dispose();
        events.onPeerConnectionClosed();
    }
}
