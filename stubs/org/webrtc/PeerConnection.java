/* Stand-in for WebRTC (org.webrtc; the served AAR needs its native library): only the members this app calls.
 * A peer connection without media or network that still runs the offer/answer and ICE steps the app's call logic
 * follows. createOffer/createAnswer make real SDP text (audio, video and data sections with this connection's own
 * ICE credentials and fingerprint); setLocalDescription starts gathering, which yields one host candidate;
 * setRemoteDescription reports the remote side's sending tracks through onAddTrack; once both descriptions are set
 * and a remote candidate is known (added, or in the remote SDP), the ICE state goes CHECKING then CONNECTED and data
 * channels open (an answering side paired in-process waits until its offerer has the answer and is connected). If the remote description came from another PeerConnection in this process (a test playing the
 * other side), the two are paired: data channel messages reach it, and closing one side disconnects the other.
 * All callbacks run on the factory's signaling thread, as with the real library. */
package org.webrtc;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class PeerConnection {

    public enum AdapterType {
        UNKNOWN,
        ETHERNET,
        WIFI,
        CELLULAR,
        VPN,
        LOOPBACK,
        ADAPTER_TYPE_ANY
    }

    public enum SdpSemantics {
        PLAN_B,
        UNIFIED_PLAN
    }

    public enum SignalingState {
        STABLE,
        HAVE_LOCAL_OFFER,
        HAVE_LOCAL_PRANSWER,
        HAVE_REMOTE_OFFER,
        HAVE_REMOTE_PRANSWER,
        CLOSED
    }

    public enum IceConnectionState {
        NEW,
        CHECKING,
        CONNECTED,
        COMPLETED,
        FAILED,
        DISCONNECTED,
        CLOSED
    }

    public enum IceGatheringState {
        NEW,
        GATHERING,
        COMPLETE
    }

    public static class IceServer {
        public final List<String> urls;
        public final String username;
        public final String password;

        private IceServer(List<String> urls, String username, String password) {
            this.urls = urls;
            this.username = username;
            this.password = password;
        }

        public static Builder builder(String uri) {
            List<String> urls = new ArrayList<>();
            urls.add(uri);
            return new Builder(urls);
        }

        public static Builder builder(List<String> urls) {
            return new Builder(new ArrayList<>(urls));
        }

        @Override
        public String toString() {
            return urls + " [" + username + ":" + password + "]";
        }

        public static class Builder {
            private final List<String> urls;
            private String username = "";
            private String password = "";

            private Builder(List<String> urls) {
                if (urls == null || urls.isEmpty()) {
                    throw new IllegalArgumentException("urls == null || urls.isEmpty(): " + urls);
                }
                this.urls = urls;
            }

            public Builder setUsername(String username) {
                this.username = username;
                return this;
            }

            public Builder setPassword(String password) {
                this.password = password;
                return this;
            }

            public IceServer createIceServer() {
                return new IceServer(urls, username, password);
            }
        }
    }

    public static class RTCConfiguration {
        public List<IceServer> iceServers;
        public SdpSemantics sdpSemantics = SdpSemantics.UNIFIED_PLAN;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }

    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();

        default void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams) {
        }
    }

    /** Live connections by their local ICE user fragment, so a remote description can name its in-process peer. */
    private static final Map<String, PeerConnection> byUfrag = new ConcurrentHashMap<>();
    private static final SecureRandom random = new SecureRandom();
    private static final String ICE_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789+/";

    private final PeerConnectionFactory factory;
    private final Observer observer;
    private final String ufrag = randomIceString(4);
    private final String pwd = randomIceString(24);
    private final String fingerprint = randomFingerprint();
    private final long sessionId = random.nextLong() & Long.MAX_VALUE;
    /**
     * The port is drawn from 49152 to 65534 and only appears in the gathered candidate; no socket
     * is bound to it.
     */
    private final int hostPort = 49152 + random.nextInt(16383);
    private int sdpVersion = 2;

    private final List<RtpSender> senders = new CopyOnWriteArrayList<>();
    private final List<RtpReceiver> receivers = new CopyOnWriteArrayList<>();
    private final List<DataChannel> dataChannels = new CopyOnWriteArrayList<>();
    private final Set<String> remoteTrackMids = new HashSet<>();

    // Touched only on the signaling thread, apart from closed.
    private SessionDescription localDescription;
    private SessionDescription remoteDescription;
    private SignalingState signalingState = SignalingState.STABLE;
    private IceConnectionState iceConnectionState = IceConnectionState.NEW;
    private IceGatheringState iceGatheringState = IceGatheringState.NEW;
    private int remoteCandidates;
    private volatile PeerConnection remotePeer;
    private volatile boolean closed;

    /**
     * The configuration, ICE servers and SDP semantics included, is ignored here; the real
     * connection gathers through those servers.
     */
    PeerConnection(PeerConnectionFactory factory, RTCConfiguration configuration, Observer observer) {
        this.factory = factory;
        this.observer = observer;
        byUfrag.put(ufrag, this);
    }

    public SessionDescription getLocalDescription() {
        return localDescription;
    }

    public SessionDescription getRemoteDescription() {
        return remoteDescription;
    }

    public SignalingState signalingState() {
        return signalingState;
    }

    public IceConnectionState iceConnectionState() {
        return iceConnectionState;
    }

    /**
     * Every call posts onRenegotiationNeeded, whereas the real connection asks for it only when
     * the first data channel brings in the application section; a channel that is not negotiated
     * also keeps id -1 here, where the real one gets an id assigned.
     */
    public DataChannel createDataChannel(String label, DataChannel.Init init) {
        DataChannel channel = new DataChannel(this, label, init);
        dataChannels.add(channel);
        post(() -> {
            if (iceConnectionState == IceConnectionState.CONNECTED) {
                channel.setState(DataChannel.State.OPEN);
            }
        });
        post(observer::onRenegotiationNeeded);
        return channel;
    }

    public RtpSender addTrack(MediaStreamTrack track, List<String> streamIds) {
        if (track == null || streamIds == null) {
            throw new NullPointerException("No MediaStreamTrack specified in addTrack.");
        }
        RtpSender sender = new RtpSender(track, new ArrayList<>(streamIds));
        senders.add(sender);
        post(observer::onRenegotiationNeeded);
        return sender;
    }

    public List<RtpSender> getSenders() {
        return new ArrayList<>(senders);
    }

    /**
     * Only the OfferToReceiveAudio and OfferToReceiveVideo constraints are read, and each kind
     * gets at most one section with one fixed codec however many tracks are added, where a real
     * Unified Plan offer has a section per transceiver and lists many codecs.
     */
    public void createOffer(final SdpObserver sdpObserver, final MediaConstraints constraints) {
        post(() -> {
            if (closed) {
                sdpObserver.onCreateFailure("CreateOffer called when PeerConnection is closed.");
                return;
            }
            List<String[]> sections = new ArrayList<>();
            if (hasSender(MediaStreamTrack.AUDIO_TRACK_KIND)
                    || (constraints != null && "true".equals(constraints.get("OfferToReceiveAudio")))) {
                sections.add(new String[]{"audio", hasSender("audio") ? "sendrecv" : "recvonly"});
            }
            if (hasSender(MediaStreamTrack.VIDEO_TRACK_KIND)
                    || (constraints != null && "true".equals(constraints.get("OfferToReceiveVideo")))) {
                sections.add(new String[]{"video", hasSender("video") ? "sendrecv" : "recvonly"});
            }
            if (!dataChannels.isEmpty()) {
                sections.add(new String[]{"application", null});
            }
            sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER,
                    buildSdp(sections, "actpass")));
        });
    }

    /**
     * The constraints argument is ignored here, and the real call can also answer from
     * have-local-pranswer.
     */
    public void createAnswer(final SdpObserver sdpObserver, final MediaConstraints constraints) {
        post(() -> {
            if (closed) {
                sdpObserver.onCreateFailure("CreateAnswer called when PeerConnection is closed.");
                return;
            }
            if (signalingState != SignalingState.HAVE_REMOTE_OFFER) {
                sdpObserver.onCreateFailure("PeerConnection cannot create an answer in a state other than "
                        + "have-remote-offer or have-local-pranswer.");
                return;
            }
            List<String[]> sections = new ArrayList<>();
            for (Section remote : parse(remoteDescription.description).sections) {
                if ("application".equals(remote.kind)) {
                    sections.add(new String[]{"application", null});
                    continue;
                }
                boolean localSends = hasSender(remote.kind) && remote.receives();
                boolean localReceives = remote.sends();
                String direction = localSends && localReceives ? "sendrecv"
                        : localSends ? "sendonly" : localReceives ? "recvonly" : "inactive";
                sections.add(new String[]{remote.kind, direction});
            }
            sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER,
                    buildSdp(sections, "active")));
        });
    }

    public void setLocalDescription(final SdpObserver sdpObserver, final SessionDescription sdp) {
        post(() -> {
            String what = "Failed to set local " + sdp.type.canonicalForm() + " sdp: ";
            if (closed) {
                sdpObserver.onSetFailure(what + "Called in wrong state: closed");
                return;
            }
            SignalingState next = nextState(sdp.type, true);
            if (next == null) {
                sdpObserver.onSetFailure(what + "Called in wrong state: " + stateName(signalingState));
                return;
            }
            if (!sdp.description.contains("a=ice-ufrag:" + ufrag)) {
                sdpObserver.onSetFailure(what + "The local description was not created by this PeerConnection.");
                return;
            }
            localDescription = sdp;
            changeSignalingState(next);
            sdpObserver.onSetSuccess();
            if (iceGatheringState == IceGatheringState.NEW) {
                gather();
            }
            maybeConnect();
        });
    }

    public void setRemoteDescription(final SdpObserver sdpObserver, final SessionDescription sdp) {
        post(() -> {
            String what = "Failed to set remote " + sdp.type.canonicalForm() + " sdp: ";
            if (closed) {
                sdpObserver.onSetFailure(what + "Called in wrong state: closed");
                return;
            }
            SignalingState next = nextState(sdp.type, false);
            if (next == null) {
                sdpObserver.onSetFailure(what + "Called in wrong state: " + stateName(signalingState));
                return;
            }
            // Only the ice-ufrag, candidate, m=, mid, direction and msid lines are read; codecs,
            // fingerprint and setup are never checked, where the real connection rejects SDP it
            // cannot negotiate.
            Parsed parsed = sdp.description == null ? null : parse(sdp.description);
            if (parsed == null || parsed.ufrag == null || parsed.sections.isEmpty()) {
                sdpObserver.onSetFailure(what + "Failed to parse SessionDescription.");
                return;
            }
            remoteDescription = sdp;
            remoteCandidates += parsed.candidates;
            PeerConnection peer = byUfrag.get(parsed.ufrag);
            remotePeer = peer == this ? null : peer;
            changeSignalingState(next);
            sdpObserver.onSetSuccess();
            for (Section section : parsed.sections) {
                // Each sending remote section yields one onAddTrack, once per mid across
                // renegotiations, and every track gets its own MediaStream object even when two
                // sections name the same stream id, unlike the real connection, which groups them.
                if ("application".equals(section.kind) || !section.sends() || !remoteTrackMids.add(section.mid)) {
                    continue;
                }
                String trackId = section.trackId != null ? section.trackId : section.kind + section.mid;
                MediaStreamTrack track = "video".equals(section.kind)
                        ? new VideoTrack(trackId, null) : new AudioTrack(trackId);
                RtpReceiver receiver = new RtpReceiver(track);
                receivers.add(receiver);
                MediaStream stream = new MediaStream(section.streamId != null ? section.streamId : "stream");
                if (track instanceof VideoTrack) {
                    stream.videoTracks.add((VideoTrack) track);
                } else {
                    stream.audioTracks.add((AudioTrack) track);
                }
                observer.onAddTrack(receiver, new MediaStream[]{stream});
            }
            maybeConnect();
        });
    }

    /**
     * The candidate's contents are never read, so any candidate counts toward connecting; true is
     * returned once the task is queued, even when it is later dropped for want of a remote
     * description, a case the real call reports as false.
     */
    public boolean addIceCandidate(final IceCandidate candidate) {
        if (closed) {
            return false;
        }
        post(() -> {
            if (closed) {
                return;
            }
            if (remoteDescription == null) {
                Logging.w("PeerConnection", "addIceCandidate: the remote description is not set; candidate dropped");
                return;
            }
            remoteCandidates++;
            maybeConnect();
        });
        return true;
    }

    /**
     * Removes nothing and ignores its argument; it only reports whether the connection is still
     * open.
     */
    public boolean removeIceCandidates(final IceCandidate[] candidates) {
        return !closed;
    }

    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        byUfrag.remove(ufrag);
        for (DataChannel channel : dataChannels) {
            channel.setState(DataChannel.State.CLOSED);
        }
        post(() -> {
            changeSignalingState(SignalingState.CLOSED);
            changeIceConnectionState(IceConnectionState.CLOSED);
        });
        final PeerConnection peer = remotePeer;
        remotePeer = null;
        if (peer != null) {
            peer.post(peer::remoteGone);
        }
    }

    public void dispose() {
        close();
        for (RtpSender sender : senders) {
            sender.track().dispose();
        }
        for (RtpReceiver receiver : receivers) {
            receiver.track().dispose();
        }
        senders.clear();
        receivers.clear();
        dataChannels.clear();
    }

    // --- package-private, used by DataChannel ---

    void post(Runnable task) {
        factory.post(task);
    }

    PeerConnection remotePeer() {
        return remotePeer;
    }

    DataChannel matchingChannel(DataChannel other) {
        for (DataChannel channel : dataChannels) {
            if (channel.matches(other)) {
                return channel;
            }
        }
        return null;
    }

    // --- signaling-thread work ---

    private void remoteGone() {
        remotePeer = null;
        if (closed) {
            return;
        }
        changeIceConnectionState(IceConnectionState.DISCONNECTED);
        for (DataChannel channel : dataChannels) {
            channel.setState(DataChannel.State.CLOSED);
        }
    }

    /**
     * Gathering finishes inside the calling task with one loopback candidate and no network work,
     * where the real connection gathers asynchronously on its interfaces and servers; a later
     * description does not gather again.
     */
    private void gather() {
        iceGatheringState = IceGatheringState.GATHERING;
        observer.onIceGatheringChange(IceGatheringState.GATHERING);
        String foundation = String.valueOf(Math.abs((ufrag + hostPort).hashCode()));
        observer.onIceCandidate(new IceCandidate("0", 0, "candidate:" + foundation + " 1 udp 2122260223 127.0.0.1 "
                + hostPort + " typ host generation 0 ufrag " + ufrag + " network-id 1"));
        iceGatheringState = IceGatheringState.COMPLETE;
        observer.onIceGatheringChange(IceGatheringState.COMPLETE);
    }

    /**
     * No connectivity checks run: once both descriptions are set, signaling is stable, gathering
     * is complete and a remote candidate is counted, ICE goes CHECKING and CONNECTED in one step
     * and never reaches COMPLETED or FAILED.
     */
    private void maybeConnect() {
        if (closed || iceConnectionState != IceConnectionState.NEW || localDescription == null
                || remoteDescription == null || signalingState != SignalingState.STABLE
                || iceGatheringState != IceGatheringState.COMPLETE || remoteCandidates == 0) {
            return;
        }
        // the answering side is nominated by the offering one, which needs the answer first
        PeerConnection peer = remotePeer;
        if (localDescription.type == SessionDescription.Type.ANSWER && peer != null
                && peer.iceConnectionState != IceConnectionState.CONNECTED) {
            return;
        }
        changeIceConnectionState(IceConnectionState.CHECKING);
        changeIceConnectionState(IceConnectionState.CONNECTED);
        // Channels open as soon as ICE connects, with no SCTP handshake behind them.
        for (DataChannel channel : dataChannels) {
            channel.setState(DataChannel.State.OPEN);
        }
        if (peer != null && localDescription.type == SessionDescription.Type.OFFER) {
            peer.post(peer::maybeConnect);
        }
    }

    private void changeSignalingState(SignalingState state) {
        if (signalingState != state) {
            signalingState = state;
            observer.onSignalingChange(state);
        }
    }

    private void changeIceConnectionState(IceConnectionState state) {
        if (iceConnectionState != state) {
            iceConnectionState = state;
            observer.onIceConnectionChange(state);
        }
    }

    /**
     * Only OFFER and ANSWER move the state; any other type is refused here, while the real
     * connection also handles provisional answers and rollback.
     */
    private SignalingState nextState(SessionDescription.Type type, boolean local) {
        switch (type) {
            case OFFER:
                if (signalingState == SignalingState.STABLE
                        || signalingState == (local ? SignalingState.HAVE_LOCAL_OFFER : SignalingState.HAVE_REMOTE_OFFER)) {
                    return local ? SignalingState.HAVE_LOCAL_OFFER : SignalingState.HAVE_REMOTE_OFFER;
                }
                return null;
            case ANSWER:
                if (signalingState == (local ? SignalingState.HAVE_REMOTE_OFFER : SignalingState.HAVE_LOCAL_OFFER)) {
                    return SignalingState.STABLE;
                }
                return null;
            default:
                return null;
        }
    }

    private static String stateName(SignalingState state) {
        return state.name().toLowerCase(Locale.US).replace('_', '-');
    }

    private boolean hasSender(String kind) {
        for (RtpSender sender : senders) {
            if (kind.equals(sender.track().kind())) {
                return true;
            }
        }
        return false;
    }

    private RtpSender sender(String kind) {
        for (RtpSender sender : senders) {
            if (kind.equals(sender.track().kind())) {
                return sender;
            }
        }
        return null;
    }

    private String buildSdp(List<String[]> sections, String setup) {
        StringBuilder sdp = new StringBuilder();
        sdp.append("v=0\r\n")
                .append("o=- ").append(sessionId).append(' ').append(sdpVersion++).append(" IN IP4 127.0.0.1\r\n")
                .append("s=-\r\n")
                .append("t=0 0\r\n")
                .append("a=group:BUNDLE");
        for (int i = 0; i < sections.size(); i++) {
            sdp.append(' ').append(i);
        }
        sdp.append("\r\n").append("a=msid-semantic: WMS\r\n");
        for (int mid = 0; mid < sections.size(); mid++) {
            String kind = sections.get(mid)[0];
            String direction = sections.get(mid)[1];
            if ("application".equals(kind)) {
                sdp.append("m=application 9 UDP/DTLS/SCTP webrtc-datachannel\r\n");
            } else if ("audio".equals(kind)) {
                sdp.append("m=audio 9 UDP/TLS/RTP/SAVPF 111\r\n");
            } else {
                sdp.append("m=video 9 UDP/TLS/RTP/SAVPF 96\r\n");
            }
            sdp.append("c=IN IP4 0.0.0.0\r\n")
                    .append("a=ice-ufrag:").append(ufrag).append("\r\n")
                    .append("a=ice-pwd:").append(pwd).append("\r\n")
                    .append("a=ice-options:trickle\r\n")
                    .append("a=fingerprint:sha-256 ").append(fingerprint).append("\r\n")
                    .append("a=setup:").append(setup).append("\r\n")
                    .append("a=mid:").append(mid).append("\r\n");
            if ("application".equals(kind)) {
                sdp.append("a=sctp-port:5000\r\n").append("a=max-message-size:262144\r\n");
                continue;
            }
            sdp.append("a=").append(direction).append("\r\n");
            RtpSender sender = sender(kind);
            if (sender != null && direction.startsWith("send")) {
                String stream = sender.getStreams().isEmpty() ? "-" : sender.getStreams().get(0);
                sdp.append("a=msid:").append(stream).append(' ').append(sender.track().id()).append("\r\n");
            }
            sdp.append("a=rtcp-mux\r\n");
            if ("audio".equals(kind)) {
                sdp.append("a=rtpmap:111 opus/48000/2\r\n").append("a=fmtp:111 minptime=10;useinbandfec=1\r\n");
            } else {
                sdp.append("a=rtpmap:96 VP8/90000\r\n");
            }
        }
        return sdp.toString();
    }

    private static final class Section {
        String kind;
        String mid;
        String direction = "sendrecv";
        String streamId;
        String trackId;

        boolean sends() {
            return "sendrecv".equals(direction) || "sendonly".equals(direction);
        }

        boolean receives() {
            return "sendrecv".equals(direction) || "recvonly".equals(direction);
        }
    }

    private static final class Parsed {
        String ufrag;
        int candidates;
        final List<Section> sections = new ArrayList<>();
    }

    /** Reads what the stand-in needs from SDP text; null when it is not SDP. */
    private static Parsed parse(String text) {
        String[] lines = text.split("\r?\n");
        if (lines.length == 0 || !lines[0].trim().equals("v=0")) {
            return null;
        }
        Parsed parsed = new Parsed();
        Section current = null;
        for (String raw : lines) {
            String line = raw.trim();
            if (line.startsWith("m=")) {
                current = new Section();
                int space = line.indexOf(' ');
                current.kind = space > 2 ? line.substring(2, space) : line.substring(2);
                current.mid = String.valueOf(parsed.sections.size());
                parsed.sections.add(current);
            } else if (line.startsWith("a=ice-ufrag:")) {
                if (parsed.ufrag == null) {
                    parsed.ufrag = line.substring("a=ice-ufrag:".length());
                }
            } else if (line.startsWith("a=candidate:")) {
                parsed.candidates++;
            } else if (current != null) {
                if (line.startsWith("a=mid:")) {
                    current.mid = line.substring("a=mid:".length());
                } else if (line.equals("a=sendrecv") || line.equals("a=sendonly")
                        || line.equals("a=recvonly") || line.equals("a=inactive")) {
                    current.direction = line.substring(2);
                } else if (line.startsWith("a=msid:")) {
                    String[] parts = line.substring("a=msid:".length()).split(" ");
                    current.streamId = parts[0];
                    current.trackId = parts.length > 1 ? parts[1] : null;
                }
            }
        }
        return parsed;
    }

    private static String randomIceString(int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(ICE_CHARS.charAt(random.nextInt(ICE_CHARS.length())));
        }
        return sb.toString();
    }

    /**
     * Random bytes stand for the fingerprint with no certificate behind them, unlike the real
     * connection, whose fingerprint is the SHA-256 of its DTLS certificate.
     */
    private static String randomFingerprint() {
        byte[] bytes = new byte[32];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) {
                sb.append(':');
            }
            sb.append(String.format(Locale.US, "%02X", bytes[i] & 0xff));
        }
        return sb.toString();
    }
}
