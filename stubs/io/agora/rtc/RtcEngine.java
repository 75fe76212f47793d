/* Stand-in for the Agora RTC SDK 3.x (io.agora.rtc; the served SDK needs its native libraries): only the members this
 * app calls. No audio or video flows; what remains is the channel state a real engine reports. Engines in this
 * process that join the same channel name see each other: a broadcaster is announced to the others (onUserJoined,
 * then onRemoteVideoStateChanged STARTING/DECODING while its video is on and not muted), leaving or becoming audience
 * is reported as onUserOffline, and joining/leaving reports the connection states and onJoinChannelSuccess /
 * onLeaveChannel as the SDK does. User accounts get a numeric uid, the same one for an account in this process.
 * Callbacks run on one SDK callback thread, not the main thread, as with the real engine. */
package io.agora.rtc;

import android.content.Context;
import android.os.SystemClock;
import android.view.SurfaceView;

import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RtcEngine {

    private static final Object lock = new Object();
    private static final ExecutorService callbackThread = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "agora-rtc-callback");
        t.setDaemon(true);
        return t;
    });
    /** Channel name -> engines joined to it, by uid. */
    private static final Map<String, Map<Integer, RtcEngine>> channels = new HashMap<>();
    private static final Map<String, Integer> uidByAccount = new HashMap<>();
    private static int nextUid = 10001;
    private static RtcEngine instance;

    private final IRtcEngineEventHandler handler;
    private boolean videoEnabled;
    private int channelProfile = Constants.CHANNEL_PROFILE_COMMUNICATION;
    private int clientRole = Constants.CLIENT_ROLE_AUDIENCE;
    private boolean localAudioMuted;
    private boolean localVideoMuted;
    private boolean allRemoteVideoMuted;
    private boolean previewing;
    private boolean frontCamera = true;
    private String channel;
    private int uid;
    private long joinedAt;
    private VideoCanvas localCanvas;
    private final Map<Integer, VideoCanvas> remoteCanvases = new HashMap<>();
    private VideoEncoderConfiguration encoderConfiguration;

    private RtcEngine(RtcEngineConfig config) {
        this.handler = config.mEventHandler;
    }

    public static RtcEngine create(RtcEngineConfig config) throws Exception {
        if (config == null || config.mContext == null) {
            throw new IllegalArgumentException("RtcEngineConfig.mContext must not be null");
        }
        if (config.mAppId == null || config.mAppId.isEmpty()) {
            throw new IllegalArgumentException("RtcEngineConfig.mAppId must not be empty");
        }
        synchronized (lock) {
            if (instance == null) {
                instance = new RtcEngine(config);
            }
            return instance;
        }
    }

    public static void destroy() {
        synchronized (lock) {
            if (instance != null) {
                instance.leave(false);
                instance = null;
            }
        }
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    public int enableVideo() {
        synchronized (lock) {
            boolean before = videoPublishing();
            videoEnabled = true;
            videoPublishingChanged(before, Constants.REMOTE_VIDEO_STATE_REASON_REMOTE_UNMUTED);
            return 0;
        }
    }

    public int setChannelProfile(int profile) {
        synchronized (lock) {
            if (channel != null) {
                return -Constants.ERR_REFUSED;
            }
            channelProfile = profile;
            return 0;
        }
    }

    public int setClientRole(int role) {
        if (role != Constants.CLIENT_ROLE_BROADCASTER && role != Constants.CLIENT_ROLE_AUDIENCE) {
            return -Constants.ERR_INVALID_ARGUMENT;
        }
        synchronized (lock) {
            int old = clientRole;
            if (old == role) {
                return 0;
            }
            if (channel != null && old == Constants.CLIENT_ROLE_BROADCASTER) {
                announceOffline(Constants.USER_OFFLINE_BECOME_AUDIENCE);
            }
            clientRole = role;
            if (channel != null) {
                if (role == Constants.CLIENT_ROLE_BROADCASTER) {
                    announceOnline();
                }
                post(() -> handler.onClientRoleChanged(old, role));
            }
            return 0;
        }
    }

    /**
     * The token is not checked here, while the real engine validates it when the project requires
     * tokens; the SDK also reports onLocalUserRegistered locally and onUserInfoUpdated to remote
     * users for user-account joins, which this stub never calls.
     */
    public int joinChannelWithUserAccount(String token, String channelName, String userAccount) {
        if (channelName == null || channelName.isEmpty() || userAccount == null || userAccount.isEmpty()) {
            return -Constants.ERR_INVALID_ARGUMENT;
        }
        synchronized (lock) {
            if (channel != null) {
                return -Constants.ERR_JOIN_CHANNEL_REJECTED;
            }
            Integer known = uidByAccount.get(userAccount);
            if (known == null) {
                known = nextUid++;
                uidByAccount.put(userAccount, known);
            }
            uid = known;
            channel = channelName;
            joinedAt = SystemClock.elapsedRealtime();
            Map<Integer, RtcEngine> members = channels.get(channelName);
            if (members == null) {
                members = new LinkedHashMap<>();
                channels.put(channelName, members);
            }
            List<RtcEngine> others = new ArrayList<>(members.values());
            members.put(uid, this);

            final int myUid = uid;
            post(() -> {
                handler.onConnectionStateChanged(Constants.CONNECTION_STATE_CONNECTING,
                        Constants.CONNECTION_CHANGED_CONNECTING);
                handler.onConnectionStateChanged(Constants.CONNECTION_STATE_CONNECTED,
                        Constants.CONNECTION_CHANGED_JOIN_SUCCESS);
                handler.onJoinChannelSuccess(channelName, myUid, 0);
            });
            for (RtcEngine other : others) {
                if (other.publishing()) {
                    final int otherUid = other.uid;
                    post(() -> handler.onUserJoined(otherUid, elapsed()));
                    if (other.videoPublishing() && !allRemoteVideoMuted) {
                        remoteVideoStarted(this, otherUid, Constants.REMOTE_VIDEO_STATE_REASON_INTERNAL);
                    }
                }
            }
            if (publishing()) {
                announceOnline();
            }
            return 0;
        }
    }

    public int leaveChannel() {
        synchronized (lock) {
            leave(true);
            return 0;
        }
    }

    /**
     * Only a flag is stored: the real engine stops sending audio and remote users get
     * onRemoteAudioStateChanged, but here no other engine is told.
     */
    public int muteLocalAudioStream(boolean muted) {
        synchronized (lock) {
            localAudioMuted = muted;
            return 0;
        }
    }

    public int muteLocalVideoStream(boolean muted) {
        synchronized (lock) {
            boolean before = videoPublishing();
            localVideoMuted = muted;
            videoPublishingChanged(before, muted
                    ? Constants.REMOTE_VIDEO_STATE_REASON_REMOTE_MUTED
                    : Constants.REMOTE_VIDEO_STATE_REASON_REMOTE_UNMUTED);
            return 0;
        }
    }

    public int muteAllRemoteVideoStreams(boolean muted) {
        synchronized (lock) {
            if (allRemoteVideoMuted == muted) {
                return 0;
            }
            allRemoteVideoMuted = muted;
            if (channel == null) {
                return 0;
            }
            for (RtcEngine other : channels.get(channel).values()) {
                if (other == this || !other.videoPublishing()) {
                    continue;
                }
                final int otherUid = other.uid;
                if (muted) {
                    post(() -> handler.onRemoteVideoStateChanged(otherUid, Constants.REMOTE_VIDEO_STATE_STOPPED,
                            Constants.REMOTE_VIDEO_STATE_REASON_LOCAL_MUTED, elapsed()));
                } else {
                    remoteVideoStarted(this, otherUid, Constants.REMOTE_VIDEO_STATE_REASON_LOCAL_UNMUTED);
                }
            }
            return 0;
        }
    }

    /**
     * The canvas is only kept; nothing is drawn into its view, unlike the real engine, which
     * renders the local camera there.
     */
    public int setupLocalVideo(VideoCanvas local) {
        synchronized (lock) {
            localCanvas = local;
            return 0;
        }
    }

    public int setupRemoteVideo(VideoCanvas remote) {
        synchronized (lock) {
            remoteCanvases.put(remote.uid, remote);
            return 0;
        }
    }

    /**
     * Stored but never read here; the real engine encodes the outgoing video with these settings.
     */
    public int setVideoEncoderConfiguration(VideoEncoderConfiguration config) {
        synchronized (lock) {
            encoderConfiguration = config;
            return 0;
        }
    }

    /**
     * Only sets a flag: no camera is opened, whereas the real engine starts capture and renders it
     * to the local canvas.
     */
    public int startPreview() {
        synchronized (lock) {
            previewing = true;
            return 0;
        }
    }

    public int stopPreview() {
        synchronized (lock) {
            previewing = false;
            return 0;
        }
    }

    /**
     * Toggles a flag without touching any camera, where the real engine switches between the front
     * and rear cameras.
     */
    public int switchCamera() {
        synchronized (lock) {
            frontCamera = !frontCamera;
            return 0;
        }
    }

    // --- under lock ---

    private boolean publishing() {
        return channel != null && clientRole == Constants.CLIENT_ROLE_BROADCASTER;
    }

    private boolean videoPublishing() {
        return publishing() && videoEnabled && !localVideoMuted;
    }

    /** Milliseconds since this engine last joined a channel. */
    private int elapsed() {
        return (int) (SystemClock.elapsedRealtime() - joinedAt);
    }

    private List<RtcEngine> others() {
        List<RtcEngine> list = new ArrayList<>();
        if (channel != null) {
            for (RtcEngine e : channels.get(channel).values()) {
                if (e != this) {
                    list.add(e);
                }
            }
        }
        return list;
    }

    private void announceOnline() {
        final int myUid = uid;
        for (RtcEngine other : others()) {
            final RtcEngine o = other;
            post(() -> o.handler.onUserJoined(myUid, o.elapsed()));
            if (videoPublishing() && !other.allRemoteVideoMuted) {
                remoteVideoStarted(other, myUid, Constants.REMOTE_VIDEO_STATE_REASON_INTERNAL);
            }
        }
    }

    private void announceOffline(int reason) {
        final int myUid = uid;
        boolean video = videoPublishing();
        for (RtcEngine other : others()) {
            final RtcEngine o = other;
            if (video && !other.allRemoteVideoMuted) {
                post(() -> o.handler.onRemoteVideoStateChanged(myUid, Constants.REMOTE_VIDEO_STATE_STOPPED,
                        Constants.REMOTE_VIDEO_STATE_REASON_REMOTE_OFFLINE, o.elapsed()));
            }
            post(() -> o.handler.onUserOffline(myUid, reason));
        }
    }

    private void videoPublishingChanged(boolean before, int reason) {
        boolean now = videoPublishing();
        if (before == now) {
            return;
        }
        final int myUid = uid;
        for (RtcEngine other : others()) {
            if (other.allRemoteVideoMuted) {
                continue;
            }
            final RtcEngine o = other;
            if (now) {
                remoteVideoStarted(other, myUid, reason);
            } else {
                post(() -> o.handler.onRemoteVideoStateChanged(myUid, Constants.REMOTE_VIDEO_STATE_STOPPED, reason,
                        o.elapsed()));
            }
        }
    }

    private static void remoteVideoStarted(RtcEngine receiver, int remoteUid, int reason) {
        post(() -> {
            receiver.handler.onRemoteVideoStateChanged(remoteUid, Constants.REMOTE_VIDEO_STATE_STARTING, reason,
                    receiver.elapsed());
            receiver.handler.onRemoteVideoStateChanged(remoteUid, Constants.REMOTE_VIDEO_STATE_DECODING, reason,
                    receiver.elapsed());
        });
    }

    private void leave(boolean notifySelf) {
        if (channel == null) {
            return;
        }
        if (publishing()) {
            announceOffline(Constants.USER_OFFLINE_QUIT);
        }
        final IRtcEngineEventHandler.RtcStats stats = new IRtcEngineEventHandler.RtcStats();
        stats.totalDuration = elapsed() / 1000;
        Map<Integer, RtcEngine> members = channels.get(channel);
        stats.users = members.size();
        members.remove(uid);
        if (members.isEmpty()) {
            channels.remove(channel);
        }
        channel = null;
        remoteCanvases.clear();
        if (notifySelf) {
            post(() -> {
                handler.onLeaveChannel(stats);
                handler.onConnectionStateChanged(Constants.CONNECTION_STATE_DISCONNECTED,
                        Constants.CONNECTION_CHANGED_LEAVE_CHANNEL);
            });
        }
    }

    private static void post(Runnable task) {
        callbackThread.execute(task);
    }
}
