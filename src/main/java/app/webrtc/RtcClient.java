/*
 * Drives one WebRTC call from the client side. createFactory must run first, because init,
 * createVideoTrack and both constraint helpers use factory. init then builds the connection, a
 * pre-negotiated data channel and the local tracks. Signalling goes out through the listener: a
 * created offer or answer becomes the local description before onLocalDescription fires, and
 * gathered candidates are forwarded as they appear. Remote candidates wait in
 * queuedRemoteCandidates until remoteObserver sees the remote description applied. startCapture,
 * pause and resume share the capturing flag and the capture size, so a restart keeps the last
 * chosen format. dispose tears everything down and frees the factory last.
 */
package app.webrtc;

import android.content.Context;

import androidx.annotation.Nullable;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.DataChannel;
import org.webrtc.DefaultVideoDecoderFactory;
import org.webrtc.DefaultVideoEncoderFactory;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.MediaStreamTrack;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RtpParameters;
import org.webrtc.RtpReceiver;
import org.webrtc.RtpSender;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoSink;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

/**
 * One WebRTC peer connection with a microphone track, an optional camera track and a data
 * channel, reporting to a PeerEventListener. Text received on the data channel is passed to
 * PeerEventListener.onRemoteError. Without a peer (startLocalVideo) it only runs the camera into
 * local sinks, as a preview.
 */
public class RtcClient {

    /**
     * Both local tracks are added under this one stream id, which groups them into a single stream
     * for the remote side.
     */
    public static final String STREAM_ID = "ARDAMS";
    /**
     * Used by every startCapture and changeCaptureFormat call in this class.
     */
    public static final int FPS = 30;

    public final Context context;
    public final EglBase eglBase;
    public final RtcConfig config;
    public final PeerEventListener listener;

    @Nullable public PeerConnectionFactory factory;
    @Nullable public PeerConnection peerConnection;
    @Nullable public DataChannel dataChannel;
    @Nullable public AudioSource audioSource;
    @Nullable public AudioTrack localAudioTrack;
    @Nullable public VideoCapturer videoCapturer;
    @Nullable public SurfaceTextureHelper surfaceTextureHelper;
    @Nullable public VideoSource videoSource;
    @Nullable public VideoTrack localVideoTrack;
    @Nullable public VideoSink remoteSink;
    /** Remote candidates that arrived before the remote description. */
    public final List<IceCandidate> queuedRemoteCandidates = new ArrayList<>();
    /**
     * Only remoteObserver sets this, under the queuedRemoteCandidates lock. Nothing here sets it
     * back to false, so it stays true for the life of the object.
     */
    public boolean remoteDescriptionSet = false;
    /**
     * Lets onCallReady fire only on the first CONNECTED. A reconnect after DISCONNECTED does not
     * report the call ready again.
     */
    public boolean connected = false;
    /**
     * True while the capturer runs, so pause, resume and startCapture never stop or start it
     * twice.
     */
    public boolean capturing = false;
    /**
     * Stays at 640x480 until startCapture picks a format. resume and createVideoTrack start at
     * whatever these hold.
     */
    public int captureWidth = 640;
    public int captureHeight = 480;

    public RtcClient(Context context, EglBase eglBase, RtcConfig config, PeerEventListener listener) {
        this.context = context;
        this.eglBase = eglBase;
        this.config = config;
        this.listener = listener;
    }

    public void createFactory(PeerConnectionFactory.Options options) {
        // Initializes the native library, then builds the factory. The video codec factories share
        // eglBase's context, and the two true flags enable the Intel VP8 encoder and H.264 High
        // profile.
        PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions.builder(context)
                .createInitializationOptions());
        factory = PeerConnectionFactory.builder()
                .setOptions(options)
                .setVideoEncoderFactory(new DefaultVideoEncoderFactory(eglBase.getEglBaseContext(), true, true))
                .setVideoDecoderFactory(new DefaultVideoDecoderFactory(eglBase.getEglBaseContext()))
                .createPeerConnectionFactory();
    }

    /** Same as createFactory. */
    public void setFactoryOptions(PeerConnectionFactory.Options options) {
        createFactory(options);
    }

    /**
     * Builds the peer connection: remote video goes to remoteSink, the camera (when video is
     * enabled and a capturer is given) to localSinks. The camera starts at once.
     */
    public void init(@Nullable VideoSink remoteSink, @Nullable List<VideoSink> localSinks,
                     @Nullable VideoCapturer capturer, List<PeerConnection.IceServer> iceServers) {
        this.remoteSink = remoteSink;
        // Unified Plan matches the addTrack, getSenders and onAddTrack calls used by this class.
        PeerConnection.RTCConfiguration rtcConfiguration = new PeerConnection.RTCConfiguration(iceServers);
        rtcConfiguration.sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN;
        // factory is dereferenced here, so createFactory must already have run.
        peerConnection = factory.createPeerConnection(rtcConfiguration, peerObserver);

        // Negotiated with the same id on both sides, so neither has to wait for onDataChannel.
        DataChannel.Init init = new DataChannel.Init();
        init.negotiated = true;
        // The peer must create its negotiated channel with this same id, or the two channels are
        // not paired.
        init.id = 0;
        dataChannel = peerConnection.createDataChannel("data", init);
        dataChannel.registerObserver(dataObserver);

        // The processing switches come from config.audioConfig through audioConstraints.
        audioSource = factory.createAudioSource(audioConstraints());
        localAudioTrack = factory.createAudioTrack("ARDAMSa0", audioSource);
        localAudioTrack.setEnabled(true);
        peerConnection.addTrack(localAudioTrack, Collections.singletonList(STREAM_ID));

        // With video off or no capturer, the call is audio only and localVideoTrack stays null.
        // setVideoEnabled then does nothing, and startCapture returns at once because
        // videoCapturer is null.
        if (config.videoEnabled && capturer != null) {
            createVideoTrack(capturer, localSinks);
            peerConnection.addTrack(localVideoTrack, Collections.singletonList(STREAM_ID));
        }
        // From here createOffer, createAnswer and setRemoteDescription can be called.
        listener.onPeerReady();
    }

    /**
     * Camera preview without a peer: frames go to localSink and to sinks.
     */
    public void startLocalVideo(VideoSink localSink, List<VideoSink> sinks, VideoCapturer capturer,
                                List<PeerConnection.IceServer> iceServers) {
        // Copying means adding localSink leaves the caller's list unchanged; sinks must not be
        // null. No peer connection is built, so the signalling methods need init first, and
        // startCapture returns after the format step.
        List<VideoSink> localSinks = new ArrayList<>(sinks);
        localSinks.add(localSink);
        createVideoTrack(capturer, localSinks);
    }

    /**
     * The capturer must be initialized with the helper's texture thread and the source's observer
     * before startCapture. Frames then flow from the capturer to videoSource, then to the track
     * and each sink. A null sinks list attaches no sink.
     */
    public final void createVideoTrack(VideoCapturer capturer, @Nullable List<VideoSink> sinks) {
        videoCapturer = capturer;
        surfaceTextureHelper = SurfaceTextureHelper.create("CaptureThread", eglBase.getEglBaseContext());
        videoSource = factory.createVideoSource(capturer.isScreencast());
        capturer.initialize(surfaceTextureHelper, context, videoSource.getCapturerObserver());
        capturer.startCapture(captureWidth, captureHeight, FPS);
        capturing = true;
        localVideoTrack = factory.createVideoTrack("ARDAMSv0", videoSource);
        localVideoTrack.setEnabled(true);
        if (sinks != null) {
            for (VideoSink sink : sinks) {
                localVideoTrack.addSink(sink);
            }
        }
    }

    /**
     * Sets the camera format (1280x720 when hd, else 640x480) and caps the sent video at
     * maxBitrateKbps. Does nothing without a camera.
     */
    public void startCapture(boolean hd, int maxBitrateKbps) {
        if (videoCapturer == null) {
            return;
        }
        // For example, hd true gives 1280x720 and false gives 640x480. resume reuses these values
        // later.
        captureWidth = hd ? 1280 : 640;
        captureHeight = hd ? 720 : 480;
        // A running camera only changes format. A paused one is started here, so this call also
        // resumes it.
        if (capturing) {
            videoCapturer.changeCaptureFormat(captureWidth, captureHeight, FPS);
        } else {
            videoCapturer.startCapture(captureWidth, captureHeight, FPS);
            capturing = true;
        }
        // A cap applies only with a peer and a positive value. Zero or less leaves the current
        // limits, and a preview stops here.
        if (peerConnection == null || maxBitrateKbps <= 0) {
            return;
        }
        for (RtpSender sender : peerConnection.getSenders()) {
            MediaStreamTrack track = sender.track();
            if (track != null && MediaStreamTrack.VIDEO_TRACK_KIND.equals(track.kind())) {
                RtpParameters parameters = sender.getParameters();
                for (RtpParameters.Encoding encoding : parameters.encodings) {
                    // Converts kbps to bps, for example 800 gives 800000. Every encoding of every
                    // video sender gets the cap; audio senders are skipped.
                    encoding.maxBitrateBps = maxBitrateKbps * 1000;
                }
                // The parameters are a copy, so the change takes effect only through
                // setParameters.
                sender.setParameters(parameters);
            }
        }
    }

    /** Switches the camera to the named device. */
    public void selectCamera(String cameraName) {
        // Only camera capturers can switch. With a null handler no result is reported, and any
        // other capturer, or none, is ignored.
        if (videoCapturer instanceof CameraVideoCapturer) {
            ((CameraVideoCapturer) videoCapturer).switchCamera(null, cameraName);
        }
    }

    /** Turns the local camera track on or off; the peer then receives black frames. */
    public void setVideoEnabled(boolean enabled) {
        // The track stays attached to its sender, so turning it off needs no renegotiation.
        if (localVideoTrack != null) {
            localVideoTrack.setEnabled(enabled);
        }
    }

    /**
     * Before init or after dispose the message is dropped. Otherwise it is sent as UTF-8 in a text
     * frame (binary false).
     */
    public void sendDataMessage(String message) {
        if (dataChannel == null) {
            return;
        }
        ByteBuffer data = ByteBuffer.wrap(message.getBytes(StandardCharsets.UTF_8));
        dataChannel.send(new DataChannel.Buffer(data, false));
    }

    public void createOffer() {
        // The result goes to createObserver, which applies it locally and then reports it.
        // Requires init.
        peerConnection.createOffer(createObserver, sdpConstraints());
    }

    public void createAnswer() {
        peerConnection.createAnswer(createObserver, sdpConstraints());
    }

    public void setRemoteDescription(SessionDescription sdp) {
        // On success remoteObserver marks the description set and replays any queued candidates.
        peerConnection.setRemoteDescription(remoteObserver, sdp);
    }

    /** Held back until the remote description is set, as WebRTC requires. */
    public void addIceCandidate(IceCandidate candidate) {
        // The check and the enqueue share the lock that remoteObserver uses. A candidate therefore
        // cannot be queued after the queue has been drained and then be lost.
        synchronized (queuedRemoteCandidates) {
            if (!remoteDescriptionSet) {
                queuedRemoteCandidates.add(candidate);
                return;
            }
        }
        peerConnection.addIceCandidate(candidate);
    }

    /** The camera stops while the screen is away; resume() restarts it. */
    public void pause() {
        // Does nothing without a camera or when it is already stopped.
        if (videoCapturer != null && capturing) {
            try {
                videoCapturer.stopCapture();
            } catch (InterruptedException e) {
                // Restores the interrupt flag that the exception cleared. capturing is still set
                // to false.
                Thread.currentThread().interrupt();
            }
            capturing = false;
        }
    }

    public void resume() {
        if (videoCapturer != null && !capturing) {
            // Restarts at the last format chosen by startCapture, or the 640x480 default.
            videoCapturer.startCapture(captureWidth, captureHeight, FPS);
            capturing = true;
        }
    }

    public void dispose() {
        // The data channel is closed before the peer connection. Each field is set to null once
        // freed, so a second call finds nothing to free.
        if (dataChannel != null) {
            dataChannel.unregisterObserver();
            dataChannel.dispose();
            dataChannel = null;
        }
        if (peerConnection != null) {
            peerConnection.dispose();
            peerConnection = null;
        } else if (localVideoTrack != null) {
            // A preview track was never handed to a peer connection that would dispose it.
            localVideoTrack.dispose();
        }
        // Cleared in both branches, so setVideoEnabled does nothing afterwards.
        localVideoTrack = null;
        if (audioSource != null) {
            audioSource.dispose();
            audioSource = null;
        }
        if (videoCapturer != null) {
            // Capture is stopped first because the capturer is disposed right after. The video
            // source and the texture helper go after the capturer, and the factory that made them
            // goes last.
            pause();
            videoCapturer.dispose();
            videoCapturer = null;
        }
        if (videoSource != null) {
            videoSource.dispose();
            videoSource = null;
        }
        if (surfaceTextureHelper != null) {
            surfaceTextureHelper.dispose();
            surfaceTextureHelper = null;
        }
        if (factory != null) {
            factory.dispose();
            factory = null;
        }
    }

    /** Same as dispose. */
    public void release() {
        dispose();
    }

    /**
     * String.valueOf turns each switch into "true" or "false" under the goog* constraint keys that
     * the audio source reads.
     */
    public final MediaConstraints audioConstraints() {
        AudioConfig audio = config.audioConfig;
        MediaConstraints constraints = new MediaConstraints();
        constraints.mandatory.add(new MediaConstraints.KeyValuePair("googEchoCancellation", String.valueOf(audio.echoCancellation)));
        constraints.mandatory.add(new MediaConstraints.KeyValuePair("googNoiseSuppression", String.valueOf(audio.noiseSuppression)));
        constraints.mandatory.add(new MediaConstraints.KeyValuePair("googAutoGainControl", String.valueOf(audio.autoGainControl)));
        return constraints;
    }

    public final MediaConstraints sdpConstraints() {
        MediaConstraints constraints = new MediaConstraints();
        // Audio is always requested. Receiving video follows config.videoEnabled, so an audio-only
        // client asks for no remote video.
        constraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
        constraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", String.valueOf(config.videoEnabled)));
        return constraints;
    }

    /** Failures of any SDP step go to onSdpError. */
    public class SdpAdapter implements SdpObserver {
        /**
         * Success callbacks do nothing by default, so each observer below overrides only the step
         * it handles. Failures still reach onSdpError.
         */
        @Override
        public void onCreateSuccess(SessionDescription sessionDescription) {
        }

        @Override
        public void onSetSuccess() {
        }

        @Override
        public void onCreateFailure(String error) {
            listener.onSdpError("createSDP error: " + error);
        }

        @Override
        public void onSetFailure(String error) {
            listener.onSdpError("setSDP error: " + error);
        }
    }

    /** A created offer or answer becomes the local description, then goes to the listener. */
    public final SdpObserver createObserver = new SdpAdapter() {
        @Override
        public void onCreateSuccess(SessionDescription sdp) {
            // The description is reported only after this side applied it, so the peer never gets
            // SDP this side could not set. A failure goes to onSdpError through the adapter.
            peerConnection.setLocalDescription(new SdpAdapter() {
                @Override
                public void onSetSuccess() {
                    listener.onLocalDescription(sdp);
                }
            }, sdp);
        }
    };

    public final SdpObserver remoteObserver = new SdpAdapter() {
        @Override
        public void onSetSuccess() {
            List<IceCandidate> queued;
            synchronized (queuedRemoteCandidates) {
                remoteDescriptionSet = true;
                // The queue is copied under the lock and applied outside it, in arrival order, so
                // addIceCandidate callers do not wait on native calls.
                queued = new ArrayList<>(queuedRemoteCandidates);
                queuedRemoteCandidates.clear();
            }
            for (IceCandidate candidate : queued) {
                peerConnection.addIceCandidate(candidate);
            }
        }
    };

    public final DataChannel.Observer dataObserver = new DataChannel.Observer() {
        @Override
        public void onBufferedAmountChange(long previousAmount) {
        }

        @Override
        public void onStateChange() {
        }

        @Override
        public void onMessage(DataChannel.Buffer buffer) {
            // Reads from the buffer's position to its limit and decodes as UTF-8, whether the
            // frame was text or binary.
            byte[] bytes = new byte[buffer.data.remaining()];
            buffer.data.get(bytes);
            listener.onRemoteError(new String(bytes, StandardCharsets.UTF_8));
        }
    };

    public final PeerConnection.Observer peerObserver = new PeerConnection.Observer() {
        @Override
        public void onSignalingChange(PeerConnection.SignalingState signalingState) {
        }

        /** The first CONNECTED is the call being ready; FAILED ends it as an error. */
        @Override
        public void onIceConnectionChange(PeerConnection.IceConnectionState state) {
            // Other states, such as CHECKING, COMPLETED or CLOSED, are ignored. DISCONNECTED is
            // reported each time it occurs.
            if (state == PeerConnection.IceConnectionState.CONNECTED && !connected) {
                connected = true;
                listener.onCallReady();
            } else if (state == PeerConnection.IceConnectionState.DISCONNECTED) {
                listener.onDisconnected();
            } else if (state == PeerConnection.IceConnectionState.FAILED) {
                listener.onSdpError("ICE connection failed");
            }
        }

        @Override
        public void onIceConnectionReceivingChange(boolean receiving) {
        }

        @Override
        public void onIceGatheringChange(PeerConnection.IceGatheringState iceGatheringState) {
        }

        @Override
        public void onIceCandidate(IceCandidate candidate) {
            // Only forwarded for signalling; nothing is stored here.
            listener.onIceCandidate(candidate);
        }

        @Override
        public void onIceCandidatesRemoved(IceCandidate[] candidates) {
            listener.onIceCandidatesRemoved(candidates);
        }

        @Override
        public void onAddStream(MediaStream mediaStream) {
        }

        @Override
        public void onRemoveStream(MediaStream mediaStream) {
        }

        @Override
        public void onDataChannel(DataChannel channel) {
        }

        @Override
        public void onRenegotiationNeeded() {
        }

        /** Remote video goes to remoteSink. */
        @Override
        public void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams) {
            // Only video tracks are routed. If remoteSink is null when a track arrives, that video
            // is not shown.
            MediaStreamTrack track = receiver.track();
            if (track instanceof VideoTrack && remoteSink != null) {
                track.setEnabled(true);
                ((VideoTrack) track).addSink(remoteSink);
            }
        }
    };
}
