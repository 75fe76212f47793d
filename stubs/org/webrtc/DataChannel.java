/* Stand-in for WebRTC (org.webrtc; the served AAR needs its native library): only the members this app calls.
 * A channel opens when its peer connection connects. When the other end of the connection is a PeerConnection
 * in this same process, a sent message reaches that side's channel with the same id (negotiated channels) or
 * label, through its observer; otherwise it leaves the device and nothing here sees it again. */
package org.webrtc;

import java.nio.ByteBuffer;

public class DataChannel {

    public static class Init {
        public boolean ordered = true;
        public int maxRetransmitTimeMs = -1;
        public int maxRetransmits = -1;
        public String protocol = "";
        public boolean negotiated;
        public int id = -1;
    }

    public static class Buffer {
        public final ByteBuffer data;
        public final boolean binary;

        public Buffer(ByteBuffer data, boolean binary) {
            this.data = data;
            this.binary = binary;
        }
    }

    public interface Observer {
        void onBufferedAmountChange(long previousAmount);

        void onStateChange();

        void onMessage(Buffer buffer);
    }

    public enum State {
        CONNECTING,
        OPEN,
        CLOSING,
        CLOSED
    }

    private final PeerConnection peerConnection;
    private final String label;
    private final Init init;
    private volatile State state = State.CONNECTING;
    private volatile Observer observer;

    DataChannel(PeerConnection peerConnection, String label, Init init) {
        this.peerConnection = peerConnection;
        this.label = label;
        this.init = init;
    }

    public String label() {
        return label;
    }

    public int id() {
        return init.id;
    }

    public State state() {
        return state;
    }

    public long bufferedAmount() {
        return 0;
    }

    public void registerObserver(Observer observer) {
        this.observer = observer;
    }

    public void unregisterObserver() {
        observer = null;
    }

    public boolean send(Buffer buffer) {
        if (state != State.OPEN) {
            return false;
        }
        byte[] bytes = new byte[buffer.data.remaining()];
        buffer.data.duplicate().get(bytes);
        PeerConnection remote = peerConnection.remotePeer();
        if (remote != null) {
            DataChannel target = remote.matchingChannel(this);
            if (target != null) {
                target.receive(new Buffer(ByteBuffer.wrap(bytes), buffer.binary));
            }
        }
        return true;
    }

    public void close() {
        setState(State.CLOSED);
    }

    public void dispose() {
        close();
        observer = null;
    }

    boolean matches(DataChannel other) {
        return init.negotiated ? other.init.negotiated && other.init.id == init.id : label.equals(other.label);
    }

    /** Runs on this channel's signaling thread, as the real channel's callbacks do. */
    void receive(final Buffer buffer) {
        peerConnection.post(() -> {
            Observer o = observer;
            if (o != null && state == State.OPEN) {
                o.onMessage(buffer);
            }
        });
    }

    void setState(final State newState) {
        if (state == newState || state == State.CLOSED) {
            return;
        }
        state = newState;
        peerConnection.post(() -> {
            Observer o = observer;
            if (o != null) {
                o.onStateChange();
            }
        });
    }
}
