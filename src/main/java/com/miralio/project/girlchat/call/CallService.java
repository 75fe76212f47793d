/*
 * Runs one audio or video call as a foreground, bindable service. onStartCommand reads the Call
 * from the intent and enters an incoming or outgoing CallState. createPeerConnection builds the
 * RtcClient and the renderers, and signaling arrives through local broadcasts and applyRemoteSdp.
 * Progress lives in the callState LiveData, whose current state performs the server actions
 * (offer, accept, end, points); switchState releases the old state before installing the next. A
 * bound UI talks to the service through CallBinder and gets callbacks via callController, and each
 * hang-up, timeout, remote reject, cancel or end, and handleCallError funnels into
 * releaseResources.
 */
package com.miralio.project.girlchat.call;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcelable;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.util.Pair;
import androidx.lifecycle.LifecycleService;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.egl.EglFactory;
import app.call.AudioRouter;
import app.call.CallController;
import app.call.state.AcceptingState;
import app.call.state.CallState;
import app.call.state.ConnectedState;
import app.call.state.IncomingState;
import app.call.state.ActiveState;
import app.call.state.OutgoingState;
import app.headset.HeadsetReceiver;
import app.util.AppInfo;
import app.util.AudioController;
import app.util.NotificationHelper;
import app.util.PrefsUtil;
import app.webrtc.AudioConfig;
import app.webrtc.PeerEventListener;
import app.webrtc.RtcClient;
import app.webrtc.RtcConfig;
import app.webrtc.VideoSinkProxy;

import com.miralio.project.girlchat.SplashActivity;
import com.miralio.project.girlchat.bean.Gift;
import com.miralio.project.girlchat.bean.User;
import com.miralio.project.girlchat.errorhandle.ServerException;
import com.miralio.project.girlchat.util.Event;
import com.miralio.project.girlchat.util.LogUtil;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.Arrays;
import java.util.stream.Collectors;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.parceler.Parcels;
import org.threeten.bp.Duration;
import org.threeten.bp.Instant;
import org.webrtc.Camera1Enumerator;
import org.webrtc.Camera2Enumerator;
import org.webrtc.CameraEnumerator;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RTCStatsReport;
import org.webrtc.RendererCommon;
import org.webrtc.SessionDescription;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoSink;

import retrofit2.HttpException;

/**
 * Also acts as RtcClient's PeerEventListener; callbacks that touch state or UI (onRemoteError,
 * onCallReady, postError) are re-posted to the main looper.
 */
public class CallService extends LifecycleService
        implements PeerEventListener, BluetoothStateManager.Listener {

    //插入客製化的訊息
    public final String endCallCommand = "end_call";
    /**
     * Text commands sent over the data channel by setCameraEnabled and matched in
     * handleDataMessage; any other received text is parsed as Gift JSON, so a gift payload must
     * never equal one of these strings.
     */
    public final String openCameraCommand = "open_camera";
    public final String closeCameraCommand = "close_camera";
    /**
     * rtcClient.init receives remoteSinkProxy directly and localSinkProxy through videoSinks;
     * switchVideoSinks points both proxies at the renderers, and releaseResources sets them to
     * null.
     */
    public final VideoSinkProxy localSinkProxy = new VideoSinkProxy();
    public final VideoSinkProxy remoteSinkProxy = new VideoSinkProxy();
    /**
     * Grows by one localSinkProxy each time createPeerConnection runs for a video call, and is
     * handed to rtcClient.init.
     */
    public final List<VideoSink> videoSinks = new ArrayList<>();
    /**
     * One EGL context per service instance, shared by both SurfaceViewRenderers and the RtcClient.
     */
    public final EglBase eglBase = EglFactory.create();
    public final CallBinder binder = new CallBinder();
    /**
     * Null before createPeerConnection and after releaseResources, which is why the binder methods
     * and onCallReady check it.
     */
    @Nullable
    public RtcClient rtcClient;
    /**
     * Set from the intent extra in onStartCommand; most methods dereference it without a check, so
     * they assume a start command has already run.
     */
    public Call call;
    /**
     * Set in onCallReady and still null while ringing, which recordCallDuration treats as nothing
     * to record.
     */
    public Instant callStartTime;
    public SurfaceViewRenderer localView;
    public SurfaceViewRenderer remoteView;
    public CallController callController;

    /**
     * Device names keyed 0 front, 1 back, 2 other; built by createCameraCapturer and read by
     * firstCameraName and switchCamera.
     */
    public Map<Integer, List<String>> cameraNamesByFacing;

    public String cameraName;
    public AudioRouter audioRouter;
    /**
     * Set by the first handleCallError call; later errors are then ignored, and onCallReady
     * refuses to start a connected call.
     */
    public boolean hasFailed = false;
    public boolean hangingUp = false;
    /**
     * True while a client is bound; when false, the points warnings go out as notifications
     * instead of an in-app sound.
     */
    public boolean bound = false;
    public BluetoothStateManager bluetoothManager;
    /**
     * The no-argument Handler constructor ties it to the looper of the thread that constructs the
     * service. It debounces ICE candidates, and once sendIceCandidates or releaseResources nulls
     * it, no further offer is sent.
     */
    public Handler iceHandler = new Handler();
    /**
     * getCallState throws when this is empty, so onStartCommand must set it before anything else
     * reads the state.
     */
    public final MutableLiveData<CallState> callState = new MutableLiveData<>();
    public final MutableLiveData<User> remoteUser = new MutableLiveData<>();
    /**
     * Wrapped in Event; onCallError is the only place that posts here, and it posts only
     * OUT_OF_POINTS.
     */
    public final MutableLiveData<Event<Call.Event>> callEvents = new MutableLiveData<>();

    /**
     * Writes to logcat under a fixed tag and adds the same line to the Crashlytics log, so these
     * steps show up alongside later crash reports.
     */
    public final void log(String msg) {
        Log.d("CallFeature", msg);
        FirebaseCrashlytics.getInstance().log(msg);
    }

    /**
     * Handle returned from onBind; the bound client calls its methods, which read or change the
     * service fields directly.
     */
    public class CallBinder extends Binder {

        public Call getCall() {
            return call;
        }

        /**
         * Cleared again in onUnbind, so callbacks arriving after unbinding are skipped by the null
         * checks.
         */
        public void setCallController(CallController controller) {
            callController = controller;
        }

        public void hangUp() {
            hangUpManually();
        }

        public void acceptCall() {
            acceptManually();
        }

        public LiveData<CallState> getCallStateLiveData() {
            return callState;
        }

        public LiveData<User> getRemoteUserLiveData() {
            return remoteUser;
        }

        public LiveData<Event<Call.Event>> getCallEvents() {
            return callEvents;
        }

        public Pair<SurfaceViewRenderer, SurfaceViewRenderer> getVideoViews() {
            return Pair.create(localView, remoteView);
        }

        /**
         * Sends the gift as JSON text over the data channel; the peer's handleDataMessage parses
         * it back because it matches no command. Does nothing before the client exists or after
         * release.
         */
        public void sendGift(Gift gift) {
            String data = new Gson().toJson(gift);
            RtcClient client = rtcClient;
            if (client != null) {
                client.sendDataMessage(data);
            }
        }

        public void switchCamera(boolean isFront) {

            if (localView == null || rtcClient == null) {
                return;
            }

            // 0 and 1 match the front and back keys built in createCameraCapturer; the first
            // device name for that facing is selected, and the local view is mirrored only for the
            // front camera.
            int facing = isFront ? 0 : 1;
            List<String> names = cameraNamesByFacing.get(facing);
            if (names == null || names.isEmpty()) {
                return;
            }

            String currentCamera = names.get(0);
            rtcClient.selectCamera(currentCamera);
            localView.setMirror(isFront);
        }

        /**
         * Toggles the local video track and tells the peer, whose handleDataMessage forwards the
         * change to its controller.
         */
        public void setCameraEnabled(boolean enabled) {
            if (rtcClient != null) {
                rtcClient.setVideoEnabled(enabled);
                String msg = enabled ? openCameraCommand : closeCameraCommand;
                rtcClient.sendDataMessage(msg);
            }

        }

        /**
         * Charges by started minutes: seconds × callRate / 60, rounded up. For example, 61 s at
         * rate 10 gives 610/60 ≈ 10.17, so 11 points, and the male balance becomes
         * maleEndingPoints − 11; exactly 60 s gives 10. This needs callStartTime from onCallReady.
         */
        public void settlePoints(int maleEndingPoints) {
            //依通話時間扣除點數
            Instant now = Instant.now();
            Duration duration = Duration.between(getCallStartTime(), now);

            long seconds = duration.getSeconds();

            int points = (int) Math.ceil(seconds * call.callRate / 60.0F);

            call.updateMalePoints(maleEndingPoints - points);
            //更新通話中點數
            getCallState().updatePoints(call.getMalePoints(), call.callRate);

        }

        public Instant getCallStartTime() {
            return callStartTime;
        }
    }

    /**
     * Runs on the main looper after onCallReady. It moves to ConnectedState and reports the
     * connection. Gender then decides whether points are reported and whether local video is sent;
     * gender 0 also gets the swapped sink layout from switchVideoSinks. Gender defaults to 0 when
     * the preference is unset.
     */
    private void setupConnectedCall() {

        switchState(new ConnectedState(this));
        getCallState().onCallConnected(call.getCallId());

        //If current user is male, report points status
        int gender = (int) PrefsUtil.get(CallService.this, "gender_int", 0);
        if (gender == 1) {
            getCallState().updatePoints(call.getMalePoints(), call.callRate);
        }

        //Enable the video flow for female user
        rtcClient.setVideoEnabled(gender == 0);

        rtcClient.startCapture(false, 1000);
        switchVideoSinks(gender == 0);
    }

    /**
     * Fires once ICE gathering has been quiet for 3 s (see onIceCandidate) and sends the SDP and
     * every collected candidate in one offer. It then drops iceHandler, so candidates found later
     * are stored but not sent.
     */
    private void sendIceCandidates() {
        log("Ice Candidate 收集完成 ");
        getCallState().sendOffer(call.getCallId(), call.getSdp(), call.getIceCandidates());
        iceHandler = null;
    }

    /**
     * Runs on the main thread. The three command strings are matched first, and endCallCommand is
     * accepted but does nothing. Any other text is parsed as Gift JSON, and only for video calls
     * with a controller attached.
     */
    private void handleDataMessage(String data) {
        switch (data) {
            case openCameraCommand:
                if (callController != null && call.isVideoCall) {
                    callController.onCameraStateChanged(true);
                }
                break;
            case closeCameraCommand:
                if (callController != null && call.isVideoCall) {
                    callController.onCameraStateChanged(false);
                }
                break;
            case endCallCommand:
                break;
            default:
                if (callController != null && call.isVideoCall) {
                    Gift giftInfo = new Gson().fromJson(data, Gift.class);
                    callController.onGiftReceived(giftInfo);
                }
        }
    }

    /**
     * Driven by the headset LiveData, and acts only in the outgoing and incoming states. Outgoing
     * uses the earpiece with a headset, otherwise the speaker for video and the earpiece for
     * voice. Incoming uses the speaker unless a headset is plugged in. Other states leave routing
     * alone.
     */
    private void applyAudioRoute(Boolean isHeadsetConnected) {

        if (getCallState() instanceof OutgoingState) {

            if (isHeadsetConnected) {
                audioRouter.setSpeakerOn(false);
            } else {
                audioRouter.setSpeakerOn(call.isVideoCall);
            }

        } else if (getCallState() instanceof IncomingState) {
            audioRouter.setSpeakerOn(!isHeadsetConnected);
        }

    }

    /**
     * Registered with LocalBroadcastManager in onCreate for the five actions below and removed in
     * onDestroy. An intent without an action throws in requireNonNull, and unknown actions fall
     * through.
     */
    public final BroadcastReceiver callReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            log("Received Action: " + action);

            switch (Objects.requireNonNull(action)) {

                case "com.lovesun.whistalk.onRemoteAccept":
                    onRemoteAccepted();
                    break;
                case "com.lovesun.whistalk.onRemoteReject":
                    onRemoteRejected();
                    break;
                case "com.lovesun.whistalk.onRemoteCancel":
                    String callId = intent.getStringExtra("callId");
                    onRemoteCancelled(callId);
                    break;
                // Delegates to the current state's sendSdp with the call id and whether this side
                // started the call.
                case "com.lovesun.whistalk.onRemoteSdpReady":
                    getCallState().sendSdp(call.getCallId(), call.isInitiator);
                    break;
                case "com.lovesun.whistalk.onRemoteEnd":
                    onRemoteEnded();
                    break;
            }
        }
    };


    /**
     * Reached on the main looper via postError, and only the first error is handled. It records
     * the exception, shows the message, and ends the call with the server only if already
     * connected; it then releases resources and closes the UI.
     */
    private void handleCallError(Throwable t, String errorMsg) {

        if (hasFailed) {
            return;
        }

        hasFailed = true;
        FirebaseCrashlytics.getInstance().recordException(t);

        Toast.makeText(this, errorMsg, Toast.LENGTH_LONG).show();

        if (getCallState() instanceof ConnectedState) {
            //通話中
            getCallState().endCall(call.getCallId(), false);
        }

        releaseResources();

        if (callController != null) {
            callController.closeCall();
        }
    }

    public final HeadsetReceiver headsetReceiver = new HeadsetReceiver();

    /**
     * Static, so other code can check whether a call service exists; true from onCreate until
     * onDestroy.
     */
    public static boolean serviceRunning = false;

    public final boolean isCamera2Supported(Context context) {
        return Camera2Enumerator.isSupported(context);
    }

    /**
     * Returns the first name grouped under a facing key, or null when that group is absent or
     * empty.
     */
    public final String firstCameraName(int facing) {

        List<String> deviceNames = cameraNamesByFacing.get(facing);
        if (deviceNames != null && !deviceNames.isEmpty()) {
            return deviceNames.get(0);
        }
        return null;
    }

    /**
     * count is prepended to the shown message; for example, count 2 with HTTP 503 shows "2 "
     * followed by the network-error text and 503. Only count 0 records the call duration first.
     * Server code 1002 raises OUT_OF_POINTS for the UI instead of failing the call; everything
     * else goes through postError and ends the call.
     */
    public void onCallError(int count, Throwable t) {

        if (count == 0) {
            recordCallDuration();
        }

        String prefixString = count + " ";

        if (t instanceof ServerException) {

            ServerException e = (ServerException) t;

            if (e.getErrorCode() == 1002) {
                Event<Call.Event> callEvent = new Event<>(Call.Event.OUT_OF_POINTS);
                callEvents.setValue(callEvent);
                return;
            }

            postError(prefixString + e.getErrorMessage(), t);

        } else if (t instanceof HttpException) {
            postError(prefixString + "網路錯誤：" + ((HttpException) t).code(), t);
        } else {
            postError(prefixString + t.getMessage(), t);
        }
    }

    /**
     * Any SDP failure is treated as fatal and ends the call through handleCallError.
     */
    @Override
    public void onSdpError(String errorString) {
        postError(errorString, new Throwable(errorString));
    }

    /**
     * Receives data-channel text, which is logged and then handled on the main looper.
     */
    @Override
    public void onRemoteError(String data) {
        log("Data Channel Received：" + data);
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(() -> handleDataMessage(data));
    }

    /**
     * Passes true as endCall's second argument, unlike the other hang-up paths. When no client is
     * bound, a notification informs the user; otherwise the controller's out-of-points callback
     * runs.
     */
    public void hangUpOnPointsDepleted() {

        log("點數用盡，結束通話");

        // hangUpOnPointsDepleted, onConnectTimeout, onRingTimeout, hangUpManually and
        // onRemoteEnded share this flag, so only the first of them ends the call.
        // onRemoteCancelled and onRemoteRejected do not check it.
        if (hangingUp) return;

        hangingUp = true;

        getCallState().endCall(call.getCallId(), true);

        if (!bound) {
            showNoPointsNotification();
        }

        releaseResources();

        if (callController != null) {
            callController.onOutOfPoints();
        }
    }

    /**
     * Triggered from outside this class; ends the call without the points flag and closes the UI.
     */
    public void onConnectTimeout() {

        log("等待 Connecting 超時 (15s)，結束通話");
        if (hangingUp) return;
        hangingUp = true;
        getCallState().endCall(call.getCallId(), false);
        releaseResources();

        if (callController != null) {
            callController.closeCall();
        }
    }

    /**
     * Same teardown as onConnectTimeout, but the UI shows the rejected dialog instead of simply
     * closing.
     */
    public void onRingTimeout() {
        log("響鈴超時 (60s)，結束通話");

        if (hangingUp) return;
        hangingUp = true;

        getCallState().endCall(call.getCallId(), false);

        releaseResources();

        if (callController != null) {
            callController.showCallRejectedDialog();
        }
    }

    /**
     * Offers a purchase at the current rate through the controller. With a bound client it plays a
     * warning sound; otherwise it posts the last-minute notification.
     */
    public void onOneMinuteLeft() {

        log("剩下 60 秒");

        if (callController != null) {
            callController.showPurchaseDialog(call.callRate);
        }
        if (bound) {
            audioRouter.playWarning();
        } else {
            showLastMinuteNotification();
        }
    }

    /**
     * Lets callbacks from any thread end the call: handleCallError runs on the main looper, where
     * the Toast and the LiveData writes happen.
     */
    public final void postError(String msgString, Throwable t) {

        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(() -> handleCallError(t, msgString));
    }

    /**
     * Publishes the remote party and seeds the male points balance from whichever user is male. If
     * remoteUserInfo's gender is "male", its points are used; otherwise remoteParty's are. For
     * example, a male remoteUserInfo with 300 points sets 300 whatever remoteParty holds.
     */
    public void updateRemoteUser(User remoteUserInfo, User remoteParty) {

        remoteUser.setValue(remoteParty);
        if ("male".equals(remoteUserInfo.getGender())) {
            call.setMalePoints(remoteUserInfo.getPoints());
        } else {
            call.setMalePoints(remoteParty.getPoints());
        }
    }

    /**
     * Callee side: enters AcceptingState, notifies the server and stops the ringtone. Voice calls
     * drop to the earpiece, while video calls keep the current route.
     */
    public void acceptManually() {

        log("手動接聽");

        switchState(new AcceptingState(this));
        getCallState().sendAccept(call.getCallId());

        audioRouter.stop();

        if (!call.isVideoCall) {
            audioRouter.setSpeakerOn(false);
        }
    }

    public void hangUpManually() {

        log("手動掛斷");

        if (hangingUp) return;
        hangingUp = true;
        getCallState().endCall(call.getCallId(), false);
        releaseResources();

        if (callController != null) {
            callController.closeCall();
        }
    }

    /**
     * Caller side: the callee has accepted, so this side enters ActiveState and creates the offer,
     * whose SDP and candidates are later sent by sendIceCandidates. It also stops the outgoing
     * tone.
     */
    public void onRemoteAccepted() {

        log("對方同意接聽");
        switchState(new ActiveState(this));
        rtcClient.createOffer();

        audioRouter.stop();
    }

    /**
     * Reacts only when the cancelled id matches the current call, so a cancel for another call is
     * ignored.
     */
    public void onRemoteCancelled(String callId) {
        if (callId.equals(call.getCallId())) {
            log("對方取消通話");
            releaseResources();
            if (callController != null) {
                callController.closeCall();
            }
        }
    }

    public void onRemoteEnded() {

        log("對方掛斷");

        if (hangingUp) return;
        hangingUp = true;

        getCallState().endCall(call.getCallId(), false);
        releaseResources();

        if (callController != null) {
            callController.closeCall();
        }
    }

    /**
     * The guard covers a connection that completes after release or after a failure. The duration
     * clock starts here, so settlePoints, recordCallDuration and sendCallEndStats measure from
     * media connection, not from ringing. Foreground type 2 replaces the ringing notification.
     */
    @Override
    public void onCallReady() {

        log("開始通話");

        if (rtcClient == null || hasFailed) {
            Log.w("CallFeature", "Call is connected in closed or error state");
            return;
        }

        this.callStartTime = Instant.now();
        startForegroundNotification(2);
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(this::setupConnectedCall);
    }

    /**
     * Releases resources without ending the call on the server, then shows the rejected dialog.
     */
    public void onRemoteRejected() {
        log("對方拒絕接聽");
        releaseResources();
        if (callController != null) {
            callController.showCallRejectedDialog();
        }
    }

    /**
     * Candidates are added first, then the remote description is set. The initiator receives the
     * answer to its offer; the callee receives the offer and creates an answer, whose local SDP
     * then arrives through onLocalDescription.
     */
    public void applyRemoteSdp(String sdpStr, JsonArray ice) {

        log("獲得對方的 Sdp 和 Candidates");
        for (JsonElement e : ice) {
            IceCandidate c = new Gson().fromJson(e, IceCandidate.class);
            rtcClient.addIceCandidate(c);
        }

        if (call.isInitiator) {
            SessionDescription answer = new SessionDescription(SessionDescription.Type.ANSWER, sdpStr);
            rtcClient.setRemoteDescription(answer);
        } else {
            SessionDescription offer = new SessionDescription(SessionDescription.Type.OFFER, sdpStr);
            rtcClient.setRemoteDescription(offer);
            rtcClient.createAnswer();
        }
    }

    /**
     * Saves the call's id, whole seconds, type and rate to preferences. Calls under one second, or
     * not yet connected, save nothing. For example, 125.7 s stores 125.
     */
    public void recordCallDuration() {

        if (callStartTime == null) return;
        Instant stopTime = Instant.now();
        Long duration = Duration.between(callStartTime, stopTime).getSeconds();

        if (duration <= 0) {
            return;
        }

        PrefsUtil.put(this, "call_id", call.callId);
        PrefsUtil.put(this, "duration", duration.intValue());
        PrefsUtil.put(this, "call_type", (call.isVideoCall ? "call_video" : "call"));
        PrefsUtil.put(this, "points_per_minute", call.callRate);
    }

    /**
     * Foreground id 500 is fixed, so each call replaces the previous notification. type is 1 for
     * incoming, 0 for outgoing and 2 once connected, and is passed to NotificationHelper with the
     * nickname.
     */
    public final void startForegroundNotification(int type) {
        NotificationHelper helper = new NotificationHelper(this);
        NotificationCompat.Builder notBuilder =
                helper.buildNotification(this, type, call.nickname);
        startForeground(500, notBuilder.build());
    }

    /**
     * true sends remote frames to localView and local frames to remoteView, and mirrors localView;
     * false sends each stream to its own view and mirrors remoteView. Has no effect until both
     * renderers exist.
     */
    public final void switchVideoSinks(boolean isVideoCall) {
        if (localView == null || remoteView == null) return;
        remoteSinkProxy.setSink(isVideoCall ? localView : remoteView);
        localSinkProxy.setSink(isVideoCall ? remoteView : localView);

        localView.setMirror(isVideoCall);
        remoteView.setMirror(!isVideoCall);
    }

    /**
     * Only stores the local SDP; sendIceCandidates sends it later together with the candidates.
     */
    @Override
    public void onLocalDescription(SessionDescription sdp) {
        log("已產生 Local Sdp: " + sdp.type);
        call.setSdp(sdp.description);
    }

    /**
     * Each candidate restarts a 3 s timer, so candidates at 0, 1 and 1.5 s produce one offer at
     * 4.5 s. Once the handler is nulled, new candidates are only stored.
     */
    @Override
    public void onIceCandidate(IceCandidate candidate) {

        call.addIceCandidate(candidate);

        Handler handler = iceHandler;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(this::sendIceCandidates, 3000);
        }
    }

    @Override
    public void onIceCandidatesRemoved(IceCandidate[] iceCandidates) {

    }

    @Override
    public void onStatsReport(RTCStatsReport statsReport) {

    }

    /**
     * Shown when no client is bound; tapping opens the call activity with action lastOneMinute. Id
     * 410 is shared with the no-points notification, so one replaces the other.
     */
    public final void showLastMinuteNotification() {

        Intent intent = new Intent(this, WebRtcCallActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("lastOneMinute");

        PendingIntent pendingIntent = PendingIntent.getActivity(this,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        int notificationId = 410;

        NotificationHelper helper = new NotificationHelper(this);


        String content = "鑽石快用完囉！快儲值與美眉繼續聊";
        NotificationCompat.Builder builder =
                helper.buildDefaultNotificationWithIntent("通知", content, pendingIntent);

        // 2 is the maximum notification priority, paired with a custom sound.
        builder.setPriority(2);

        //Sound setting
        Uri soundUri = AppInfo.getSoundUri(this, "ring_point_not_enough.mp3");
        builder.setSound(soundUri);
        helper.notifyById(notificationId, builder);
    }

    /**
     * Tapping relaunches the app through its launcher entry point.
     */
    public final void showNoPointsNotification() {

        Intent intent = new Intent(this, SplashActivity.class);
        intent.setAction("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.LAUNCHER");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        PendingIntent pendingIntent = PendingIntent.getActivity(this,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        int notificationId = 410;
        NotificationHelper helper = new NotificationHelper(this);

        String content = "鑽石不足，通話結束";
        NotificationCompat.Builder builder =
                helper.buildDefaultNotificationWithIntent("通知", content, pendingIntent);

        // -1 is low priority.
        builder.setPriority(-1);

        helper.notifyById(notificationId, builder);
    }

    @Override
    public void onAvailableChanged(boolean available) {
        LogUtil.d("isAvailable : " + available);
    }


    /**
     * super is called because LifecycleService dispatches lifecycle events from onBind; marking
     * bound routes warnings to the UI.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        super.onBind(intent);

        log("Call Service onBind()");

        bound = true;
        return binder;
    }

    /**
     * The receivers registered here are unregistered in onDestroy; the headset state is observed
     * from onStartCommand.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        log("Call Service onCreate()");
        UncaughtHandler handler = new UncaughtHandler();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // An earlier call's handler is skipped, so its stale duration doesn't overwrite this one.
        handler.previous = previous instanceof UncaughtHandler ? ((UncaughtHandler) previous).previous : previous;
        // Replaced for the whole process. The handler saves the duration, passes the exception
        // on to the previous handler and then exits with status 1.
        Thread.setDefaultUncaughtExceptionHandler(handler);
        serviceRunning = true;

        audioRouter = AudioRouter.create(this);
        bluetoothManager = new BluetoothStateManager(this, this);
        bluetoothManager.startListening(true);

        IntentFilter callIntentFilter = new IntentFilter();
        callIntentFilter.addAction("com.lovesun.whistalk.onRemoteAccept");
        callIntentFilter.addAction("com.lovesun.whistalk.onRemoteReject");
        callIntentFilter.addAction("com.lovesun.whistalk.onRemoteCancel");
        callIntentFilter.addAction("com.lovesun.whistalk.onRemoteSdpReady");
        callIntentFilter.addAction("com.lovesun.whistalk.onRemoteEnd");

        LocalBroadcastManager.getInstance(this)
                .registerReceiver(callReceiver, callIntentFilter);

        registerReceiver(headsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
    }

    /**
     * releaseResources runs again here; its null checks skip the views and client already
     * released.
     */
    @Override
    public void onDestroy() {
        log("Call Service onDestroy()");
        unregisterReceiver(headsetReceiver);
        LocalBroadcastManager.getInstance(this)
                .unregisterReceiver(callReceiver);
        serviceRunning = false;

        if (bluetoothManager != null) {
            bluetoothManager.stop();
        }
        releaseResources();
        super.onDestroy();
    }

    /**
     * The call extra and the action are required. The action picks the initial state, which is set
     * directly because there is no previous one; any other action leaves the state empty, and
     * getCallState throws. The headset observer follows this service's lifecycle. START_NOT_STICKY
     * keeps the system from restarting the service without a call.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        log("Call Service onStartCommand, Action: " + intent.getAction());

        Parcelable wrapped = intent.getParcelableExtra("call");
        call = Parcels.unwrap(wrapped);

        switch (intent.getAction()) {
            case "ACTION_INCOMING_CALL":
                startForegroundNotification(1);
                callState.setValue(new IncomingState(this));
                audioRouter.startRinging();
                break;
            case "ACTION_OUTGOING_CALL":
                startForegroundNotification(0);
                callState.setValue(new OutgoingState(this));
                audioRouter.startOutgoing(call.isVideoCall);
                getCallState().startOutgoing(call.remoteUserId, call.isVideoCall);
                break;
        }

        headsetReceiver.getHeadsetState().observe(this,
                this::applyAudioRoute);

        getCallState().initParties(call.localUserId, call.remoteUserId);
        return START_NOT_STICKY;
    }

    /**
     * Returning true makes later binds arrive through onRebind. The controller is dropped so
     * callbacks stop reaching the departed UI.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        log("Call Service onUnbind()");
        bound = false;
        callController = null;
        return true;
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        log("Call Service onRebind()");
        bound = true;
    }

    /**
     * The old state's release runs before observers see the new state.
     */
    public final void switchState(CallState newState) {
        //Release the current state before changing
        CallState state = callState.getValue();

        if (state != null) {
            state.release();
        }
        callState.setValue(newState);
    }

    /**
     * Shared teardown. The sink proxies are emptied before the renderers are released and the
     * client disposed, and iceHandler is dropped so a pending offer is not sent. Id 410 is the
     * points notification. It ends with stopForeground and stopSelf, so every caller also stops
     * the service.
     */
    public void releaseResources() {
        //設定離線
        getCallState().setConnectionStatus(false);
        getCallState().release();

        localSinkProxy.setSink(null);
        remoteSinkProxy.setSink(null);

        if (iceHandler != null) {
            iceHandler.removeCallbacksAndMessages(null);
            iceHandler = null;
        }

        if (remoteView != null) {
            remoteView.release();
            remoteView = null;
        }

        if (localView != null) {
            localView.release();
            localView = null;
        }

        if (rtcClient != null) {
            rtcClient.dispose();
            rtcClient = null;
        }

        if (audioRouter != null) {
            audioRouter.stop();
        }

        AudioController.getInstance().release();

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(410);

        stopForeground(true);
        stopSelf();
    }

    /**
     * Throws NullPointerException when no state has been set yet.
     */
    public CallState getCallState() {
        CallState state = callState.getValue();
        Objects.requireNonNull(state);
        return state;
    }

    /**
     * Measures the duration from callStartTime, so it needs a connected call; gender from
     * preferences defaults to 0.
     */
    public void sendCallEndStats() {
        int gender = (int) PrefsUtil.get(CallService.this, "gender_int", 0);

        Instant now = Instant.now();
        Duration duration = Duration.between(callStartTime, now);
        getCallState().reportCallStats(call.getCallId(), call.isVideoCall, call.callRate,
                duration.getSeconds(), gender);
    }

    /**
     * Installed for the whole process by onCreate; saves the last call's duration to preferences
     * before the process exits.
     */
    public class UncaughtHandler implements Thread.UncaughtExceptionHandler {

        private Thread.UncaughtExceptionHandler previous;

        @Override
        public void uncaughtException(Thread thread, Throwable throwable) {
            recordCallDuration();
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (previous != null) {
                previous.uncaughtException(thread, throwable);
            }
            System.exit(1);
        }
    }

    /**
     * Uses Camera2 when supported, otherwise Camera1 capturing to textures. Both go through
     * createCameraCapturer, which also fills cameraNamesByFacing. Returns null and records a
     * non-fatal exception when no camera opens.
     */
    public final VideoCapturer createVideoCapturer(Context context) {
        VideoCapturer videoCapturer;
        if (isCamera2Supported(context)) {
            videoCapturer = createCameraCapturer(new Camera2Enumerator(context));
        } else {
            videoCapturer = createCameraCapturer(new Camera1Enumerator(true));
        }

        if (videoCapturer == null) {
            FirebaseCrashlytics.getInstance().recordException(new Throwable("Failed to open camera"));
            return null;
        }

        return videoCapturer;
    }

    /**
     * Groups every device name under 0 front, 1 back or 2 other, replacing cameraNamesByFacing,
     * then opens the first front camera.
     */
    public final VideoCapturer createCameraCapturer(CameraEnumerator enumerator) {

        cameraNamesByFacing = Arrays.stream(enumerator.getDeviceNames())
                .collect(Collectors.groupingBy(deviceName -> {
                    if (enumerator.isFrontFacing(deviceName)) {
                        return 0;
                    } else if (enumerator.isBackFacing(deviceName)) {
                        return 1;
                    } else {
                        return 2;
                    }
                }));

        // First, try to find front facing camera
        log("Looking for front facing cameras.");
        cameraName = firstCameraName(0);

        if (cameraName == null) {
            // Front facing camera not found, try something else
            log("Looking for other cameras.");
            // Falls back to a back camera, then to any other.
            cameraName = firstCameraName(1);
        }
        if (cameraName == null) {
            cameraName = firstCameraName(2);
        }
        if (cameraName == null) {
            return null;
        }

        // No camera events handler is attached.
        return enumerator.createCapturer(cameraName, null);
    }

    /**
     * For video calls, builds both renderers on the shared EGL context and routes frames with
     * switchVideoSinks(true) before the client exists. It then builds the RtcClient, its factory
     * and the peer connection. The callee enters ActiveState here, while the caller does so in
     * onRemoteAccepted.
     */
    public void createPeerConnection(String callId, List<PeerConnection.IceServer> iceServers) {

        log("Create Peer Connection, Call: " + callId);
        VideoCapturer videoCapturer = null;
        call.setCallId(callId);

        if (call.isVideoCall) {

            videoCapturer = createVideoCapturer(this);
            videoSinks.add(localSinkProxy);

            localView = new SurfaceViewRenderer(this);
            remoteView = new SurfaceViewRenderer(this);

            localView.setLayoutParams(new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            remoteView.setLayoutParams(new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            remoteView.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
            localView.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);

            // Only remoteView uses the media-overlay layer and hardware scaling.
            remoteView.setZOrderMediaOverlay(true);
            remoteView.setEnableHardwareScaler(true);
            localView.setEnableHardwareScaler(false /* enabled */);

            remoteView.init(eglBase.getEglBaseContext(), null);

            localView.init(eglBase.getEglBaseContext(), null);

            switchVideoSinks(true);

        }

        RtcConfig rtcConfig = new RtcConfig.Builder()
                .setVideoEnabled(call.isVideoCall)
                .setAudioConfig(new AudioConfig.Builder().build())
                .build();

        rtcClient = new RtcClient(getApplicationContext(), eglBase, rtcConfig, CallService.this);

        // Factory first, then init with the remote sink, the local sinks, the capturer (null for
        // voice calls) and the ICE servers.
        PeerConnectionFactory.Options options = new PeerConnectionFactory.Options();
        rtcClient.createFactory(options);
        rtcClient.init(remoteSinkProxy, videoSinks, videoCapturer, iceServers);

        if (!call.isInitiator) {
            switchState(new ActiveState(CallService.this));
        }
    }

}
