/*
 * Runs one live-streaming session as a bound Android service, as either the broadcaster or a
 * viewer, using an Agora RTC engine for audio and video and an RTM client for channel chat, peer
 * moderation commands and channel attributes. A host calls startLocalPreview and then
 * startStreaming, and a viewer calls startWatching; each zips server calls with the current user
 * and then calls joinChannels, which joins RTC, logs into RTM, joins the RTM channel, then writes
 * or reads attributes and announces the join. The code treats the RTM channel id as the host's
 * user id. Results reach the UI through LiveData, SingleLiveEvent and BehaviorSubject fields, and
 * SDK callbacks use postValue or mainHandler to reach the main thread. Calling leave makes RTC
 * report a disconnect, whose handler ends the session on the server and then runs release, which
 * isEnding lets run only once.
 */
package com.miralio.project.girlchat.streaming;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;
import android.util.Pair;
import android.view.SurfaceView;

import androidx.annotation.MainThread;
import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;

import com.miralio.project.girlchat.bean.Audience;
import com.miralio.project.girlchat.bean.BaseResponse;
import com.miralio.project.girlchat.bean.Gift;
import com.miralio.project.girlchat.bean.StreamingEndResult;
import com.miralio.project.girlchat.bean.StreamingMessage;
import com.miralio.project.girlchat.bean.StreamingMessageUiType;
import com.miralio.project.girlchat.bean.StreamingOperatorMessage;
import com.miralio.project.girlchat.bean.StreamingOperatorType;
import com.miralio.project.girlchat.bean.StreamingStartResult;
import com.miralio.project.girlchat.bean.StreamingWatchResult;
import com.miralio.project.girlchat.bean.User;
import com.miralio.project.girlchat.errorhandle.ServerException;
import com.miralio.project.girlchat.util.SingleLiveEvent;
import com.google.gson.Gson;
import com.lovesun.whistalk.R;

import app.core.DependencyProvider;
import app.chat.rtm.ChannelListener;
import app.chat.rtm.ClientListener;
import app.streaming2.StreamingApi;
import app.social.CachingRepository;
import app.util.GsonHelper;
import app.util.NotificationHelper;
import app.util.PrefsUtil;
import app.network.scheduler.SchedulerProvider;

import io.agora.rtc.Constants;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.RtcEngineConfig;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;
import io.agora.rtm.ChannelAttributeOptions;
import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmChannel;
import io.agora.rtm.RtmChannelAttribute;
import io.agora.rtm.RtmChannelListener;
import io.agora.rtm.RtmChannelMember;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmClientListener;
import io.agora.rtm.RtmMessage;
import io.agora.rtm.SendMessageOptions;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.subjects.BehaviorSubject;

import io.reactivex.disposables.CompositeDisposable;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;

/**
 * Clients get the instance through LocalBinder, and onStartCommand returns START_NOT_STICKY, so
 * the session lives only while the process does.
 */
public class StreamingService extends Service {

    public static final String TAG = StreamingService.class.getSimpleName();

    public final IBinder binder = new LocalBinder();
    /**
     * Static, so it is shared by every instance. onCreate sets it, and leave, handleError,
     * offline, ban, destroy and task removal clear it; pauseStreaming and resumeStreaming do
     * nothing while it is false.
     */
    public static boolean isOnAir;

    public final CachingRepository userRepository = DependencyProvider.provideUserProfileRepository();
    public final StreamingApi streamRepository = DependencyProvider.provideStreamingApi();
    public final SchedulerProvider schedulers = DependencyProvider.provideSchedulers();

    @Nullable
    public RtcEngine rtcEngine;

    @Nullable
    public RtmClient rtmClient;

    @Nullable
    public RtmChannel rtmChannel;

    /**
     * Set by startStreaming for a host, or from the server's watch result for a viewer.
     */
    public String title;

    /**
     * Null until startLocalPreview, startStreaming or startWatching runs. It selects what
     * joinChannels does after the RTM join and which server call runs after RTC leaves.
     */
    @Nullable
    public Integer clientRole;

    /**
     * The same default options are used for both channel sends and peer sends.
     */
    public SendMessageOptions sendOptions = new SendMessageOptions();

    /**
     * Set by onStartSuccess or onWatchSuccess. joinChannels and every send use its id, so it must
     * be non-null before any of them run.
     */
    @Nullable
    public User currentUser;

    public final CompositeDisposable disposables = new CompositeDisposable();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public MutableLiveData<User> hostUserLiveData = new MutableLiveData<>();
    public MutableLiveData<User> watchedUserLiveData = new MutableLiveData<>();
    public MutableLiveData<SurfaceView> remoteViewLiveData = new MutableLiveData<>();
    public MutableLiveData<String> announcementLiveData = new MutableLiveData<>();
    /**
     * Pairs of RTC connection state and reason, posted as the engine reports them.
     */
    public MutableLiveData<Pair<Integer, Integer>> connectionStateLiveData = new MutableLiveData<>();

    public SingleLiveEvent<Void> watchStartedEvent = new SingleLiveEvent<>();
    public SingleLiveEvent<Void> offlineEvent = new SingleLiveEvent<>();
    public SingleLiveEvent<Void> banEvent = new SingleLiveEvent<>();
    public SingleLiveEvent<StreamingEndResult> streamEndResultEvent = new SingleLiveEvent<>();
    public SingleLiveEvent<StreamingMessage> chatMessageEvent = new SingleLiveEvent<>();
    public SingleLiveEvent<Void> muteEvent = new SingleLiveEvent<>();
    public SingleLiveEvent<Void> banRequestEvent = new SingleLiveEvent<>();
    public SingleLiveEvent<Void> mutedNotifyEvent = new SingleLiveEvent<>();
    public SingleLiveEvent<Void> blockedNotifyEvent = new SingleLiveEvent<>();
    public SingleLiveEvent<List<Audience>> audiencesEvent = new SingleLiveEvent<>();
    public SingleLiveEvent<String> memberLeftEvent = new SingleLiveEvent<>();

    /**
     * Combined in onCreate with weightSubject into pointsLiveData. Nothing is emitted until both
     * subjects have a value.
     */
    public BehaviorSubject<Integer> memberCountSubject = BehaviorSubject.create();
    public BehaviorSubject<Float> weightSubject = BehaviorSubject.create();
    public MutableLiveData<Integer> pointsLiveData = new MutableLiveData<>();

    /**
     * Reset to 0 when streaming starts, seeded from the streamer's total when watching, and then
     * increased by addPoints.
     */
    public MutableLiveData<Integer> receivedPointsLiveData = new MutableLiveData<>();

    public SingleLiveEvent<Void> chatBlockedEvent = new SingleLiveEvent<>();
    public SingleLiveEvent<StreamingMessage> giftEvent = new SingleLiveEvent<>();

    public final SingleLiveEvent<String> errorMessageEvent = new SingleLiveEvent<>();
    public final SingleLiveEvent<String> errorEvent = new SingleLiveEvent<>();
    public final SingleLiveEvent<String> operationErrorEvent = new SingleLiveEvent<>();
    public final SingleLiveEvent<Void> taskRemovedEvent = new SingleLiveEvent<>();

    /**
     * Epoch milliseconds until which chat is blocked. isMuted compares it with the current time,
     * so 0 or any past value means not muted.
     */
    public long muteTimestamp = 0L;

    /**
     * Held so that cancelLeaveTimer can stop the pending leave when the host resumes.
     */
    public io.reactivex.disposables.Disposable leaveTimer;
    /**
     * Set by pauseStreaming. resumeStreaming does nothing unless a pause has set it.
     */
    public boolean foregroundFlag = false;

    /**
     * Set by release, so teardown runs only once and pausing is refused after teardown.
     */
    public boolean isEnding = false;

    /**
     * Runs on the main thread after the server accepts the ban. The BAN peer message makes the
     * target's client go offline (see rtmClientListener), and the system notice tells the rest of
     * the channel.
     */
    private void onBanned(User user, BaseResponse baseResponse) throws Exception {
        banRequestEvent.call();

        StreamingOperatorMessage operatorMessage = new StreamingOperatorMessage(StreamingOperatorType.BAN, 0L);
        sendPeerOperation(user.getId(), operatorMessage);

        String name = user.getNickname();
        String notice = getApplication().getString(R.string.streaming_banned, name);
        sendChannelMessage(StreamingMessage.createSystemMessage(currentUser.getId(), notice));
    }

    /**
     * Removing the persisted flag stops onDestroy from calling endStream a second time.
     */
    private void onStreamEnded(StreamingEndResult result) throws Exception {
        streamEndResultEvent.setValue(result);
        PrefsUtil.remove(getApplication(), "stream_is_on_air");
    }

    /**
     * The server's mute-until value is forwarded in the MUTE peer message. The target keeps
     * whichever is later, this value or its current mute timestamp.
     */
    private void onMuted(User user, Long muteUntil) throws Exception {
        muteEvent.call();

        StreamingOperatorMessage operatorMessage = new StreamingOperatorMessage(StreamingOperatorType.MUTE, muteUntil);
        sendPeerOperation(user.getId(), operatorMessage);
        String name = user.getNickname();

        String notice = getApplication().getString(R.string.streaming_mute_30_min, name);
        sendChannelMessage(StreamingMessage.createSystemMessage(currentUser.getId(), notice));
    }

    private void updatePoints(Integer points) throws Exception {
        pointsLiveData.setValue(points);
    }

    /**
     * currentUser must be assigned before joinChannels, which uses its id as the RTC and RTM
     * account. The persisted flag lets onDestroy end the stream on the server if the session is
     * torn down without a normal end.
     */
    private void onStartSuccess(Pair<StreamingStartResult, User> pair) throws Exception {
        StreamingStartResult result = pair.first;
        currentUser = pair.second;

        receivedPointsLiveData.setValue(0);
        hostUserLiveData.setValue(currentUser);
        PrefsUtil.put(getApplication(), "stream_is_on_air", Boolean.TRUE);

        joinChannels(result.getRtcToken(), result.getRtmToken());
    }

    /**
     * This is the zip combiner. It runs before observeOn moves work to the main scheduler, so it
     * uses postValue for the host and returns the watch result paired with the current user.
     */
    private Pair onWatchResult(StreamingWatchResult streamingWatchResult,
                               User host,
                               User me) throws Exception {
        hostUserLiveData.postValue(host);
        title = streamingWatchResult.getTitle();

        return Pair.create(streamingWatchResult, me);
    }

    /**
     * Runs on the main thread, so setValue is allowed here.
     */
    private void onWatchSuccess(Pair pair) throws Exception {
        watchStartedEvent.call();

        StreamingWatchResult result = (StreamingWatchResult) pair.first;
        currentUser = (User) pair.second;

        // Taking the mute time from the server keeps a mute that was set before this viewer
        // rejoined.
        muteTimestamp = result.getMuteTimestamp();

        if (null != result.getStreamer()) {
            receivedPointsLiveData.setValue(result.getStreamer().getReceivedPoints());
        }

        audiencesEvent.setValue(result.getAudiences());

        joinChannels(result.getRtcToken(), result.getRtmToken());
    }

    /**
     * Only leaves the channels. Real teardown waits for RTC to report DISCONNECTED with reason
     * LEAVE_CHANNEL, which ends the session on the server and then releases. The RTM leave is sent
     * without a callback.
     */
    @MainThread
    public void leave() {
        Log.d(TAG, "leave() called");
        isOnAir = false;
        if (rtcEngine != null) rtcEngine.leaveChannel();
        if (rtmChannel != null) rtmChannel.leave(null);
    }

    /**
     * Tells the server this viewer left. The result is not observed and is not added to
     * disposables.
     */
    @SuppressLint("CheckResult")
    public final void stopWatchingRemote() {
        if (rtmChannel == null) return;

        streamRepository.stopWatching(rtmChannel.getId())
                .subscribeOn(schedulers.computation())
                .observeOn(schedulers.mainThread())
                .subscribe();
    }

    /**
     * Viewer path after joining the RTM channel: reads the announcement and the weight. For
     * example, a "weight" of "1.5" with 10 other members yields 15 points. A value that is not a
     * number is logged and leaves the earlier weight in place.
     */
    public final void fetchChannelAttributes() {

        rtmClient.getChannelAttributes(rtmChannel.getId(), new ResultCallback<List<RtmChannelAttribute>>() {
            @Override
            public void onSuccess(final List<RtmChannelAttribute> attrs) {
                Map<String, String> map = parseAttributes(attrs);
                // A missing key posts null, which clears any announcement shown.
                announcementLiveData.postValue(map.get("announce"));
                String weightStr = map.get("weight");
                if (null != weightStr) {
                    try {
                        float weight = Float.parseFloat(weightStr);
                        weightSubject.onNext(weight);
                    } catch (NumberFormatException e) {
                        Log.w(TAG, e);
                    }
                }
            }

            @Override
            public void onFailure(final ErrorInfo errorInfo) {
                // This callback runs on an SDK thread, so setValue and leave are posted to the
                // main looper.
                Log.e(TAG, "[RTM] Get channel attributes failed, " + errorInfo);

                mainHandler.post(() -> {
                    errorEvent.setValue(errorInfo.toString());
                    leave();
                });
            }
        });
    }

    /**
     * The server sets the mute. onMuted then tells the target and the channel. Any failure goes to
     * handleError.
     */
    public void muteMember(User user) {
        if (rtmClient == null || rtmChannel == null) return;

        disposables.add(streamRepository.banSendMessage(rtmChannel.getId(), user.getId())
                .subscribeOn(schedulers.computation())
                .observeOn(schedulers.mainThread())
                .subscribe(muteUntil -> onMuted(user, muteUntil), e -> handleError(e)));
    }

    /**
     * Moves the service to the foreground with a notification so it keeps running in the
     * background. A host also starts the two-minute leave timer, and its pause notice is sent
     * before the engine null check, so the notice goes out even without an engine. A viewer mutes
     * only remote video, so remote audio keeps playing.
     */
    public void pauseStreaming(boolean isStreamer) {
        if (isEnding) return;
        if (!isOnAir || currentUser == null) return;

        foregroundFlag = true;
        Notification notification = new NotificationHelper(this).setContentText(
                getString(isStreamer ? R.string.notify_streaming_streaming : R.string.notify_streaming_watching)).build();
        startForeground(700, notification);

        if (isStreamer) {
            startLeaveTimer();

            // 通知观众
            sendChannelMessage(StreamingMessage.createSystemMessage(currentUser.getId(), getString(R.string.streaming_on_pause)));

            if (rtcEngine == null) return;

            // 禁用本人的声音和图像推流
            rtcEngine.muteLocalAudioStream(true);
            rtcEngine.muteLocalVideoStream(true);
        } else {
            if (rtcEngine == null) return;
            // 禁用对方的视频流
            rtcEngine.muteAllRemoteVideoStreams(true);
        }
    }

    /**
     * Flattens attributes into a key-to-value map. If a key repeats, the later entry wins.
     */
    public final Map<String, String> parseAttributes(List<RtmChannelAttribute> list) {
        Map<String, String> map = new ArrayMap<>();

        for (RtmChannelAttribute attr : list) {
            map.put(attr.getKey(), attr.getValue());
        }

        return map;
    }

    /**
     * Server error codes 1014, 1015 and 1016 each raise their own events and stay in the channel.
     * For example, 1014 marks the session off air and fires both offline and ban. Any other
     * ServerException, and any other Throwable, posts its message to errorEvent and leaves the
     * channel.
     */
    public final void handleError(Throwable e) {

        if (e instanceof ServerException) {
            ServerException exception = (ServerException) e;

            switch (exception.getErrorCode()) {

                case 1014:
                    isOnAir = false;
                    offlineEvent.call();
                    banEvent.call();
                    return;

                case 1015:
                    isOnAir = false;
                    offlineEvent.call();
                    return;

                case 1016:
                    isOnAir = false;
                    errorMessageEvent.setValue(exception.getErrorMessage());
                    return;

                default:
                    break;
            }
        }

        errorEvent.setValue(e.getMessage());
        leave();
    }

    /**
     * isEnding is set first so that re-entrant calls return at once, for example onDestroy after
     * an RTC-triggered release. Nulling remoteViewLiveData drops the video surface from the UI.
     * RtcEngine.destroy is static and destroys the engine instance. clear, unlike dispose, leaves
     * the CompositeDisposable usable.
     */
    @MainThread
    public final void release() {
        Log.d(TAG, "release() called, isEnding: " + isEnding);
        if (isEnding) return;

        isEnding = true;
        rtcEngine = null;
        remoteViewLiveData.setValue(null);
        RtcEngine.destroy();

        if (rtmChannel != null) {
            rtmChannel.release();
            rtmChannel = null;
        }

        if (rtmClient != null) {
            rtmClient.logout(null);
            rtmClient.release();
            rtmClient = null;
        }

        disposables.clear();
    }

    /**
     * Passing true to ChannelAttributeOptions makes the SDK notify channel members, so they
     * receive onAttributesUpdated without the announcement and clear their UI.
     */
    public final void clearAnnouncement() {
        if (rtmClient == null || rtmChannel == null) return;

        rtmClient.deleteChannelAttributesByKeys(
                rtmChannel.getId(), Collections.singletonList("announce"),
                new ChannelAttributeOptions(true),
                new ResultCallback<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.d(TAG, "Delete channel attributes by keys success!");
                    }

                    @Override
                    public void onFailure(ErrorInfo errorInfo) {
                        Log.e(TAG, "[RTM] Delete channel attributes by keys failure! ErrorInfo: " + errorInfo);
                        // Called from an SDK thread, hence postValue.
                        operationErrorEvent.postValue(errorInfo.toString());
                    }
                });
    }

    /**
     * Undoes pauseStreaming. stopForeground(true) also removes the notification. A host cancels
     * the leave timer and restores local audio and video; a viewer restores remote video.
     */
    public void resumeStreaming(boolean isStreamer) {
        if (!foregroundFlag) return;
        if (!isOnAir) return;
        stopForeground(true);

        if (isStreamer) {
            cancelLeaveTimer();

            sendChannelMessage(StreamingMessage.createSystemMessage(currentUser.getId(), getString(R.string.streaming_on_resume)));

            if (rtcEngine == null) return;
            rtcEngine.muteLocalAudioStream(false);
            rtcEngine.muteLocalVideoStream(false);
        } else {
            if (rtcEngine == null) return;
            rtcEngine.muteAllRemoteVideoStreams(false);
        }
    }

    /**
     * Uses no server call, only a peer BLOCK whose timestamp is one calendar year from now in
     * epoch milliseconds. The receiver overwrites its mute timestamp with it instead of keeping
     * the later value.
     */
    public void blockMember(User user) {

        if (rtmChannel == null) return;

        long timestamp = ZonedDateTime.now(ZoneId.of("UTC+8")).plusYears(1L).toInstant().toEpochMilli();
        StreamingOperatorMessage operatorMessage = new StreamingOperatorMessage(StreamingOperatorType.BLOCK, timestamp);
        sendPeerOperation(user.getId(), operatorMessage);
        String name = user.getNickname();
        String notice = getApplication().getString(R.string.streaming_mute, name);
        sendChannelMessage(StreamingMessage.createSystemMessage(currentUser.getId(), notice));
    }

    /**
     * The mute check runs locally. The sender's own chat line reaches chatMessageEvent through the
     * success callback in sendChannelMessage.
     */
    public void sendChatMessage(String text) {

        if (isMuted()) {
            chatBlockedEvent.call();
            return;
        }

        StreamingMessage msg = StreamingMessage.createChatMessage(currentUser.getId(), currentUser.getNickname(), text);
        sendChannelMessage(msg);
    }

    /**
     * The gift event is raised locally before the send, because the success callback in
     * sendChannelMessage does not post GIFT messages.
     */
    public void sendGift(Gift gift) {
        StreamingMessage message = StreamingMessage.createGiftMessage(currentUser.getId(), currentUser.getNickname(), gift);
        giftEvent.setValue(message);
        sendChannelMessage(message);
    }

    /**
     * Receivers show this JOIN message as a system line, and add the sender to their audience list
     * only when the message's showInList is true.
     */
    public final void announceJoin(User user) {
        String name = user.getNickname();
        String notice = getApplication().getString(R.string.streaming_join_channel, name);

        sendChannelMessage(StreamingMessage.createJoinMessage(user.getId(), notice, user.getProfile_picture_thumbnail(), user.hasBought()));
    }

    /**
     * Needs non-null rtmClient and rtmChannel. On success, only CHAT and SYSTEM messages are
     * echoed into chatMessageEvent, and a CHAT sent by the user whose id equals the channel id is
     * styled as streamer chat. JOIN and GIFT return without posting, so senders never see their
     * own join line.
     */
    public final void sendChannelMessage(final StreamingMessage message) {

        final String joinMessageText = new Gson().toJson(message);
        RtmMessage rtmMessage = rtmClient.createMessage(joinMessageText);

        rtmChannel.sendMessage(rtmMessage, sendOptions, new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Log.i(TAG, "[RTM] send message to channel success!");

                switch (message.getType()) {

                    case CHAT:
                        if (message.fromUserId.equals(rtmChannel.getId())) {
                            message.setUiType(StreamingMessageUiType.STREAMER_CHAT);
                        } else {
                            message.setUiType(StreamingMessageUiType.AUDIENCE_CHAT);
                        }
                        break;

                    case SYSTEM:
                        message.setUiType(StreamingMessageUiType.SYSTEM);
                        break;

                    default:
                        return;
                }

                chatMessageEvent.postValue(message);
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                Log.e(TAG, "[RTM] Send message to channel failure!, " + errorInfo);
                // Posted from the SDK callback thread. The error text is shown to the user through
                // the string resource.
                operationErrorEvent.postValue(getString(R.string.streaming_send_message_error, errorInfo.toString()));

            }
        });
    }

    /**
     * Delivers a moderation command to one user as JSON. Receivers handle it in
     * rtmClientListener.onMessageReceived.
     */
    public final void sendPeerOperation(String userId, StreamingOperatorMessage operationMessage) {
        String text = new Gson().toJson(operationMessage);
        RtmMessage rtmMessage = rtmClient.createMessage(text);

        rtmClient.sendMessageToPeer(userId, rtmMessage, sendOptions, new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Log.d(TAG, "send peer message success!");
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                Log.e(TAG, "[RTM] Send peer message failure! ErrorInfo: " + errorInfo);
                operationErrorEvent.postValue(getString(R.string.streaming_send_operation_error, errorInfo.toString()));
            }
        });
    }

    /**
     * An empty or null announcement deletes the attribute instead of setting an empty value.
     */
    public void setAnnouncement(String announcement) {
        if (TextUtils.isEmpty(announcement)) {
            clearAnnouncement();
            return;
        }

        updateChannelAttributes(Collections.singletonList(new RtmChannelAttribute("announce", announcement)));
    }

    /**
     * The local preview is published through remoteViewLiveData, so the UI shows the host's own
     * camera in the same slot. Because that slot is then non-null, handleRemoteVideo never
     * replaces it. Uid 0 in the canvas stands for the local user.
     */
    public void startLocalPreview() {
        if (rtcEngine == null) return;

        clientRole = Constants.CLIENT_ROLE_BROADCASTER;
        rtcEngine.setClientRole(clientRole);

        SurfaceView localView = RtcEngine.CreateRendererView(getApplication());
        localView.setZOrderMediaOverlay(true);

        remoteViewLiveData.postValue(localView);
        rtcEngine.setupLocalVideo(new VideoCanvas(localView, VideoCanvas.RENDER_MODE_HIDDEN, 0));
        rtcEngine.startPreview();
    }

    /**
     * The RTM channel is created before the server call, because joinChannels returns early while
     * rtmChannel is null. watchStartedEvent fires immediately, before the server replies.
     */
    public void startStreaming(String channelName, String title) {

        if (rtcEngine == null) return;
        if (rtmClient == null) return;

        rtcEngine.stopPreview();

        StreamingService.this.title = title;
        watchStartedEvent.call();

        rtmChannel = rtmClient.createChannel(channelName, rtmChannelListener);

        clientRole = Constants.CLIENT_ROLE_BROADCASTER;
        rtcEngine.setClientRole(clientRole);

        rtcEngine.setVideoEncoderConfiguration(new VideoEncoderConfiguration(
                VideoEncoderConfiguration.VD_640x360,
                VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15, 0,
                VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_ADAPTIVE));

        // zip waits for both the start result and the current user. An error from either one goes
        // to handleError.
        disposables.add(Single.zip(
                streamRepository.start(title),
                userRepository.getCurrentUser().singleOrError(),
                Pair::create)
                .subscribeOn(schedulers.computation())
                .observeOn(schedulers.mainThread())
                .subscribe(this::onStartSuccess, this::handleError));
    }

    // Leaves the channel if the streamer stays paused for two minutes.
    public final void startLeaveTimer() {
        // The Disposable is kept in leaveTimer rather than in disposables.
        leaveTimer = io.reactivex.Completable.timer(2L, TimeUnit.MINUTES).subscribe(this::leave);
    }

    public void switchCamera() {
        rtcEngine.switchCamera();
    }

    /**
     * The channel name is also used as the host's user id when loading the host profile, which
     * matches isFromHost comparing sender ids with the channel id.
     */
    public void startWatching(String channelName) {

        if (rtcEngine == null) return;
        if (rtmClient == null) return;

        rtmChannel = rtmClient.createChannel(channelName, rtmChannelListener);
        rtcEngine.setClientRole(clientRole = Constants.CLIENT_ROLE_AUDIENCE);

        disposables.add(Single.zip(
                streamRepository.watchStream(channelName),
                userRepository.getUser(channelName, false).singleOrError(),
                userRepository.getCurrentUser().singleOrError(),
                this::onWatchResult)
                .subscribeOn(schedulers.computation())
                .observeOn(schedulers.mainThread())
                .subscribe(this::onWatchSuccess, this::handleError));
    }

    /**
     * Relies on startLeaveTimer having run. resumeStreaming reaches this only on the host path
     * after pauseStreaming set foregroundFlag.
     */
    public final void cancelLeaveTimer() {
        leaveTimer.dispose();
    }

    /**
     * Not added to disposables, so the release that follows in onDestroy and in the RTC leave
     * handler does not cancel this request.
     */
    @SuppressLint("CheckResult")
    public final void stopStreamOnServer() {
        streamRepository.endStream().subscribeOn(schedulers.computation())
                .observeOn(schedulers.mainThread())
                .subscribe(result -> onStreamEnded(result), this::handleError);
    }

    /**
     * Hands binding clients the service instance directly, so callers must be in the same process.
     */
    public class LocalBinder extends Binder {
        public StreamingService getService() {
            return StreamingService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind(Intent) called");
        return binder;
    }

    /**
     * Points are round(memberCount × weight). For example, 7 other members with weight 1.5 gives
     * 10.5, which rounds to 11. combineLatest recomputes the value whenever either subject emits.
     */
    @SuppressLint("CheckResult")
    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate() called");

        super.onCreate();

        initEngines();

        isOnAir = true;

        Observable.combineLatest(
                memberCountSubject,
                weightSubject,
                (memberCount, weight) -> Math.round(memberCount * 1.0f * weight))
                .observeOn(schedulers.mainThread())
                .subscribe(this::updatePoints);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The service is not recreated after its process is killed.
        return START_NOT_STICKY;
    }

    /**
     * A persisted flag that is still present means a host stream was never ended on the server, so
     * it is ended here before the engines are released.
     */
    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy() called");

        isOnAir = false;
        Boolean onAir = (Boolean) PrefsUtil.get(this, "stream_is_on_air", Boolean.FALSE);

        if (onAir) {
            stopStreamOnServer();
            PrefsUtil.remove(this, "stream_is_on_air");
        }

        release();
        super.onDestroy();
    }

    /**
     * Tells the UI the task is gone and tears down the engines. The server end call is left to
     * onDestroy.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.d(TAG, "onTaskRemoved(Intent) called");
        taskRemovedEvent.call();
        release();
        isOnAir = false;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(TAG, "onUnBind(Intent) called");
        return super.onUnbind(intent);
    }

    /**
     * Merges the given keys into the channel's attributes and notifies members. It is a no-op
     * before a channel exists.
     */
    public final void updateChannelAttributes(final List<RtmChannelAttribute> attrList) {

        if (rtmClient == null || rtmChannel == null) return;

        rtmClient.addOrUpdateChannelAttributes(
                rtmChannel.getId(), attrList, new ChannelAttributeOptions(true), new ResultCallback<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.d(TAG, "Update attributes success! " + attrList);
                    }

                    @Override
                    public void onFailure(ErrorInfo errorInfo) {
                        Log.e(TAG, "[RTM] Set announce failure! ErrorInfo: " + errorInfo);
                        operationErrorEvent.postValue(getString(R.string.streaming_send_operation_error, errorInfo.toString()));
                    }
                });
    }

    /**
     * The server refuses the user entry to the channel. onBanned then notifies the user and the
     * channel.
     */
    public void banUser(User user) {
        if (null == rtmChannel) return;

        disposables.add(streamRepository.banEnterChannel(rtmChannel.getId(), user.getId())
                .subscribeOn(schedulers.computation())
                .observeOn(schedulers.mainThread())
                .subscribe(baseResponse -> onBanned(user, baseResponse), e -> handleError(e)));
    }

    public void loadWatchedUser(String anchorId) {
        disposables.add(userRepository.getUser(anchorId, true)
                .subscribeOn(schedulers.computation())
                .observeOn(schedulers.mainThread())
                .subscribe(watchedUserLiveData::setValue, e -> handleError(e)));
    }

    /**
     * A null current total counts as 0. For example, null plus 5 stores 5, and then plus 3 stores
     * 8.
     */
    public void addPoints(int point) {
        int p = 0;
        if (null != receivedPointsLiveData.getValue()) {
            p += receivedPointsLiveData.getValue().intValue();
        }
        receivedPointsLiveData.setValue(p + point);
    }

    /**
     * Failures are only logged, so the failed field stays null, and methods that null-check it
     * then return early. The live-broadcasting profile is what allows setClientRole to switch
     * between host and audience.
     */
    public final void initEngines() {
        try {
            RtcEngineConfig config = new RtcEngineConfig();
            config.mContext = getApplicationContext();
            config.mAppId = "YOUR_AGORA_APP_ID";
            config.mAreaCode = 8;
            config.mEventHandler = rtcEventHandler;

            rtcEngine = RtcEngine.create(config);
            rtcEngine.enableVideo();
            rtcEngine.setChannelProfile(Constants.CHANNEL_PROFILE_LIVE_BROADCASTING);
        } catch (Exception e) {
            Log.e(TAG, "[RTC] Create rtc engine occurs error: " + e.getMessage());
        }

        try {
            rtmClient = RtmClient.createInstance(getApplication(), "YOUR_AGORA_APP_ID", rtmClientListener);
        } catch (Exception e) {
            Log.e(TAG, "[RTM] Create rtm client occurs error: " + e.getMessage());
        }
    }

    public final boolean isMuted() {
        // For example, a muteTimestamp of 1000 ms is still muted at 999 ms and no longer muted at
        // 1000 ms.
        return System.currentTimeMillis() < muteTimestamp;
    }

    /**
     * Copies the field into a local first, so a release on the main thread cannot null it between
     * the check and getId.
     */
    private boolean isFromHost(String userId) {
        RtmChannel channel = rtmChannel;
        return channel != null && channel.getId().equals(userId);
    }

    /**
     * The RTC join uses the channel id and the user's id as the account. RTM must log in before
     * channel.join can succeed, hence the nested callbacks. A host clears the old announcement and
     * resets weight to "1.0", so points start equal to the member count; a viewer reads the
     * existing attributes. Every path then announces the join.
     */
    public final void joinChannels(String rtcToken, String rtmToken) {

        if (rtcEngine == null) return;
        if (rtmClient == null) return;
        if (rtmChannel == null) return;

        rtcEngine.joinChannelWithUserAccount(rtcToken, rtmChannel.getId(), currentUser.getId());
        rtmClient.login(rtmToken, currentUser.getId(), new ResultCallback<Void>() {

            @Override
            public void onSuccess(Void aVoid) {
                Log.i(TAG, "[RTM] Login success!");
                rtmChannel.join(new ResultCallback<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.i(TAG, "[RTM] Join rtm channel success!");

                        if (null != clientRole) {
                            switch (clientRole) {

                                case Constants.CLIENT_ROLE_BROADCASTER:
                                    clearAnnouncement();
                                    updateChannelAttributes(
                                            Collections.singletonList(new RtmChannelAttribute("weight", "1.0")));
                                    break;

                                case Constants.CLIENT_ROLE_AUDIENCE:
                                    fetchChannelAttributes();
                                    break;
                            }
                        }

                        announceJoin(currentUser);
                    }

                    @Override
                    public void onFailure(ErrorInfo errorInfo) {
                        Log.e(TAG, "[RTM] Join rtm channel failure! Error Info: " + errorInfo);
                        // SDK callback thread, so setValue and leave are posted to the main
                        // looper.
                        mainHandler.post(() -> {
                            errorEvent.setValue(errorInfo.toString());
                            leave();
                        });
                    }
                });
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                Log.e(TAG, "[RTM] Login failure!, Error Info: " + errorInfo);
                mainHandler.post(() -> {
                    errorEvent.setValue(errorInfo.toString());
                    leave();
                });
            }
        });
    }

    /**
     * RTC callbacks arrive on SDK threads, so each one that touches LiveData or the engine either
     * posts to mainHandler or uses postValue.
     */
    public final IRtcEngineEventHandler rtcEventHandler = new IRtcEngineEventHandler() {
        /**
         * Reports an error during SDK runtime.
         * @param err Error Code
         */
        @Override
        public void onError(int err) {
            Log.e(TAG, "[RTC] Engine occurs error, Error Code: " + err);

            if (err == 0) return; // Nothing happened.

            mainHandler.post(() -> handleRtcError(err));
        }

        // Error 18 releases the engines directly and reports an operation error. Any other error
        // reports and calls leave, whose disconnect callback then ends the session and releases.
        private void handleRtcError(int err) {
            if (err == 18) {
                operationErrorEvent.setValue(getString(R.string.streaming_send_operation_error, "RTC ERROR " + err));
                release();
            } else {
                errorEvent.setValue("RTC ERROR " + err);
                leave();
            }
        }

        @Override
        public void onRemoteVideoStateChanged(final int uid, final int state, int reason, int elapsed) {
            mainHandler.post(() -> handleRemoteVideo(state, uid));
        }

        // Only the first STARTING event creates a view. After that the slot is non-null, so
        // repeated STARTING events reuse the existing view.
        private void handleRemoteVideo(int state, int uid) {
            // remote video is starting and no view has been created yet
            if (state == Constants.REMOTE_VIDEO_STATE_STARTING && remoteViewLiveData.getValue() == null) {
                SurfaceView remoteView = RtcEngine.CreateRendererView(getApplication());
                remoteView.setZOrderMediaOverlay(true);

                remoteViewLiveData.setValue(remoteView);
                rtcEngine.setupRemoteVideo(new VideoCanvas(remoteView, VideoCanvas.RENDER_MODE_HIDDEN, uid));
            }
        }

        // Any remote user going offline marks the session off air and fires offlineEvent.
        @Override
        public void onUserOffline(int uid, int reason) {
            Log.i(TAG, "[RTC] User offline, reason: " + reason);

            isOnAir = false;
            offlineEvent.postValue(null);
        }

        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            Log.i(TAG, "[RTC] Join rtc channel success!");
        }

        // Only the disconnect caused by leaveChannel ends the session. Other disconnects are just
        // reported. The role decides which server call ends it, and release is posted because it
        // must run on the main thread.
        @Override
        public void onConnectionStateChanged(final int state, final int reason) {
            Log.i(TAG, "[RTC] Connection state changes to " + state + " reason: " + reason);
            connectionStateLiveData.postValue(Pair.create(state, reason));

            // disconnected after leaving the channel: end the session on the server and release the engines
            if (Constants.CONNECTION_STATE_DISCONNECTED == state && Constants.CONNECTION_CHANGED_LEAVE_CHANNEL == reason) {

                switch (clientRole) {
                    case Constants.CLIENT_ROLE_AUDIENCE:
                        stopWatchingRemote();
                        break;

                    case Constants.CLIENT_ROLE_BROADCASTER:
                        stopStreamOnServer();
                        break;
                }

                mainHandler.post(StreamingService.this::release);
            }
        }
    };

    /**
     * Peer messages are moderation commands. MUTE, BAN and BLOCK are obeyed only when they come
     * from the host, while WEIGHT from any sender rewrites the channel's weight attribute.
     */
    public final RtmClientListener rtmClientListener = new ClientListener() {
        @Override
        public void onConnectionStateChanged(final int state, final int reason) {
            Log.i(TAG, "[RTM] Connection state changes to " + state + " reason: " + reason);
        }

        @Override
        public void onTokenExpired() {

        }

        @Override
        public void onMessageReceived(RtmMessage rtmMessage, String userId) {
            final String text = rtmMessage.getText();
            Log.d(TAG, "[RTM] Get peer message: " + text + " from: " + userId);
            StreamingOperatorMessage message = GsonHelper.fromJson(text, StreamingOperatorMessage.class);

            switch (message.getType()) {
                case MUTE:
                    // For example, with a current value of 2000 and an incoming 1500, 2000 is
                    // kept. The notification is posted either way.
                    if (!isFromHost(userId)) break;
                    // 只保留更晚的禁言时间戳
                    if (muteTimestamp < message.getTimestamp()) {
                        muteTimestamp = message.getTimestamp();
                    }
                    mutedNotifyEvent.postValue(null);
                    break;

                case BAN:
                    if (!isFromHost(userId)) break;
                    isOnAir = false;
                    offlineEvent.postValue(null);
                    banEvent.postValue(null);
                    break;

                case BLOCK:
                    if (!isFromHost(userId)) break;
                    // Unlike MUTE, BLOCK replaces the value even when it is earlier than the
                    // current one.
                    muteTimestamp = message.getTimestamp();
                    blockedNotifyEvent.postValue(null);
                    break;

                case WEIGHT:
                    updateChannelAttributes(
                        Collections.singletonList(new RtmChannelAttribute("weight", message.getWeight().toString())));
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Channel-wide events: the member count feeds the points calculation, attribute changes update
     * the announcement and weight, and chat messages are routed by type.
     */
    public final RtmChannelListener rtmChannelListener = new ChannelListener() {
        @Override
        public void onMemberCountUpdated(int memberCount) {
            // memberCount 包含自己
            memberCountSubject.onNext(memberCount - 1);
        }

        @Override
        public void onAttributesUpdated(List<RtmChannelAttribute> attrList) {
            Log.d(TAG, "[RTM] Channel attributes updated, attrs: " + attrList.toString());
            Map<String, String> map = parseAttributes(attrList);
            announcementLiveData.postValue(map.get("announce"));
            String weightStr = map.get("weight");
            if (null != weightStr) {
                try {
                    float weight = Float.parseFloat(weightStr);
                    weightSubject.onNext(weight);
                } catch (NumberFormatException e) {
                    Log.w(TAG, e);
                }
            }
        }

        @Override
        public void onMemberJoined(RtmChannelMember member) {
            Log.d(TAG, "[RTM] " + member.getUserId() + " joined.");
        }

        @Override
        public void onMemberLeft(RtmChannelMember member) {
            memberLeftEvent.postValue(member.getUserId());
        }

        // Runs only for messages from other members. CHAT from the user whose id equals the
        // channel id is the host's. JOIN is shown as a system line and may add an audience entry.
        // GIFT goes only to giftEvent.
        @Override
        public void onMessageReceived(RtmMessage message, RtmChannelMember member) {
            final String text = message.getText();
            final String userId = member.getUserId();
            Log.d(TAG, "[RTM] Get channel message: " + text + " from: " + userId);
            StreamingMessage msg = GsonHelper.fromJson(text, StreamingMessage.class);

            switch (msg.getType()) {
                case CHAT:

                    if (userId.equals(member.getChannelId())) {
                        msg.setUiType(StreamingMessageUiType.STREAMER_CHAT);
                    } else {
                        msg.setUiType(StreamingMessageUiType.AUDIENCE_CHAT);
                    }

                    chatMessageEvent.postValue(msg);
                    break;

                case SYSTEM:
                    msg.setUiType(StreamingMessageUiType.SYSTEM);
                    chatMessageEvent.postValue(msg);
                    break;

                case GIFT:

                    giftEvent.postValue(msg);
                    break;

                case JOIN:
                    msg.setUiType(StreamingMessageUiType.SYSTEM);
                    chatMessageEvent.postValue(msg);

                    // showInList is a nullable Boolean, and null is treated as false.
                    if (null != msg.showInList && msg.showInList) {
                        audiencesEvent.postValue(
                            Collections.singletonList(new Audience(msg.fromUserId, msg.avatarThumbnail)));
                    }

                    break;

                default:
                    break;
            }
        }
    };
}
