/*
 * Runs one random-match voice call as a bound lifecycle service. onCreate builds the WebRTC client
 * and starts session tracking. After five seconds it connects signaling to the user's own call
 * topic and a gender pair topic. Signaling and RTC callbacks are re-posted to the main looper: a
 * pairing creates the peer connection, and the initiator sends the offer. SDP and ICE candidates
 * are then relayed between rtcClient and signalingClient. DTLS connection starts a call timer
 * whose length depends on the partner's points. Clients read progress through LocalBinder, and
 * endCall tears everything down, handing pendingHangup to the signaling disconnect.
 */
package com.miralio.project.girlchat.match;

import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.lifecycle.LifecycleService;
import androidx.lifecycle.LiveData;

import app.core.match.CallController;
import app.core.match.MatchLogger;
import app.core.match.SignalingClient;
import app.core.match.TopicSignalingClient;
import app.webrtc.CallEventNotifier;
import app.core.rtc.RtcClient;
import app.core.rtc.RtcConfig;
import app.core.rtc.RtcEvents;
import app.core.session.SessionTracker;
import app.util.PrefsUtil;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.webrtc.IceCandidate;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RTCStatsReport;
import org.webrtc.SessionDescription;

import org.webrtc.EglBase;

public class MatchService extends LifecycleService implements SignalingClient.Events, RtcEvents {

    public SessionTracker sessionTracker;
    public CallController callController;
    public SignalingClient signalingClient;
    public RtcClient rtcClient;
    public Disposable timerDisposable;
    public Disposable countdownDisposable;
    // 配對資訊
    public SignalingClient.PairInfo pairInfo;
    /**
     * Three states are in use: FALSE after a manual cancel, TRUE when a points-limited timer
     * finishes, and null after errors, remote disconnect, a full-length timeout or pair time
     * expiry. endCall passes it to signalingClient.disconnect.
     */
    public Boolean pendingHangup;
    public LocalBinder binder;

    /**
     * Bound to the main looper so every callback below updates state on the main thread.
     */
    public final Handler mainHandler;

    public class LocalBinder extends Binder {
        public String getPartnerNickname() {
            // pairInfo is set only in onConnectionReady, so this has a value only after a
            // successful pairing.
            return pairInfo.nickname;
        }

        public void cancelMatch() {
            MatchLogger.log("手動掛斷");
            // Only records the manual cancel; the call ends when endCall runs, for example from
            // onDestroy.
            pendingHangup = false;
        }

        public Observable<Long> getTickObservable() {
            return callController.ticks;
        }

        public LiveData<Integer> getCountdownLiveData() {
            return callController.callEvent;
        }

        public LiveData<Integer> getCallStateLiveData() {
            return callController.callState;
        }

        public void onPairTimeExpired() {
            MatchLogger.log("配對開放時間終止");
            // The flag is cleared before endCall so the disconnect carries null for an expiry.
            pendingHangup = null;
            endCall();
        }
    }

    public MatchService() {
        // Created in the constructor so the binder and controller exist before onCreate or onBind
        // use them.
        mainHandler = new Handler(Looper.getMainLooper());
        binder = new LocalBinder();
        callController = new CallController();
    }

    @Override
    public IBinder onBind(Intent intent) {
        super.onBind(intent);
        MatchLogger.log("MatchService onBind");
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        MatchLogger.log("MatchService onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        MatchLogger.log("---- MatchService onCreate ----");
        // Stages go 0 here, 1 in onConnectionReady, and 2 once DTLS connects and the timer starts.
        callController.setStage(0);

        RtcConfig config = new RtcConfig.Builder().build();
        rtcClient = new RtcClient(getApplicationContext(), EglBase.create(), config, this);
        PeerConnectionFactory.Options peerConnectionOptions = new PeerConnectionFactory.Options();
        rtcClient.createFactory(peerConnectionOptions);

        // 延遲五秒後連線信號服務
        timerDisposable = Completable.timer(5, TimeUnit.SECONDS).subscribe(() -> {
            createSignaling();
        });

        sessionTracker = SessionTracker.get(this);
        sessionTracker.start();
    }

    @Override
    public void onDestroy() {
        endCall();
        super.onDestroy();
        MatchLogger.log("---- MatchService onDestroy ----");
    }

    private void createSignaling() throws Exception {
        signalingClient = new TopicSignalingClient(this);
        List<String> topics = buildSubscriptionTopics();
        signalingClient.connect(topics);
    }

    @Override
    public void onCallEnded(boolean isLogined) {
        mainHandler.post(() -> setCallState(isLogined));
    }

    @Override
    public void onPaired(SignalingClient.PairInfo pair) {
        // Tracking stops as soon as a partner is found, before the connection work is posted.
        sessionTracker.stop();
        mainHandler.post(() -> onConnectionReady(pair));
    }

    @Override
    public void onLocalDescription(SessionDescription description) {
        // Descriptions produced by rtcClient are sent to the peer over signaling, as an offer or
        // answer depending on pairInfo.initiator.
        mainHandler.post(() -> applyRemoteDescription(description));
    }

    @Override
    public void onIceCandidate(IceCandidate iceCandidate) {
        // Local ICE candidates go out through signaling so the peer can add them.
        mainHandler.post(() -> addRemoteCandidate(iceCandidate));
    }

    @Override
    public void onIceCandidatesRemoved(IceCandidate[] iceCandidates) {
        mainHandler.post(() -> removeRemoteCandidates(iceCandidates));
    }

    @Override
    public void onChannelError(String error) {
        MatchLogger.error("onChannelError: " + error);
        mainHandler.post(() -> resetCallState());
    }

    @Override
    public void onPeerConnectionError(String error) {
        MatchLogger.error("onPeerConnectionError: " + error);
        mainHandler.post(() -> onPeerError());
    }

    public void sendOffer() {
        MatchLogger.log("Creating OFFER...");
        rtcClient.createOffer();
    }

    /**
     * 配對成功後建立 WebRTC 連線
     */
    private void onConnectionReady(SignalingClient.PairInfo pair) {
        // A pair without a callId is ignored, leaving the stage at 0 and no peer connection.
        if (pair.callId == null) {
            return;
        }
        pairInfo = pair;
        callController.setStage(1);

        rtcClient.createPeerConnection(null, null, null, pairInfo.iceServers);
        // Only the initiator creates an offer; the other side waits for the remote description and
        // answers in onAnswerCreated.
        if (pair.initiator) {
            sendOffer();
        }
    }

    private void resetCallState() {
        callController.postEvent(4);
        pendingHangup = null;
    }

    private void onPeerError() {
        callController.postEvent(4);
        pendingHangup = null;
    }

    private void setCallState(boolean isConnected) {
        callController.postEvent(isConnected ? 2 : 3);
        pendingHangup = null;
    }

    /**
     * 依發起方送出 offer 或 answer
     */
    private void applyRemoteDescription(SessionDescription description) {
        // Signaling is null before the five-second timer fires and after endCall.
        if (signalingClient == null) {
            return;
        }
        if (pairInfo.initiator) {
            signalingClient.sendOffer(description);
        } else {
            signalingClient.sendAnswer(description);
        }
    }

    public void endCall() {
        // The call is recorded and finished only when callState is 2.
        if (2 == callController.callState.getValue().intValue()) {
            callController.recordCall(pairInfo.user.getGender(), pairInfo.callId, "pair", 30);
            callController.finishCall(pairInfo.callId);
        }
        callController.setOnCall(false);
        PrefsUtil.remove(this, "is_on_call");

        // Disposing the countdown also stops onMatchTimeout from running later.
        if (countdownDisposable != null) {
            countdownDisposable.dispose();
            countdownDisposable = null;
        }
        if (timerDisposable != null) {
            timerDisposable.dispose();
        }

        if (rtcClient != null) {
            rtcClient.close();
            rtcClient = null;
        }

        if (signalingClient != null) {
            signalingClient.disconnect(pendingHangup);
            signalingClient = null;
        }

        sessionTracker.stop();
    }

    public final List<String> buildSubscriptionTopics() {
        String userId = (String) PrefsUtil.get(this, "user_id", "");
        // Here gender_int 0 counts as male and subscribes to the female pair topic; any other
        // value, including the -1 default, gets the male one. User "u1" with 0 gives
        // ["girlchat_call_u1", "girlchat_pair_female"].
        boolean male = (int) PrefsUtil.get(this, "gender_int", -1) == 0;
        String gender = male ? "female" : "male";
        String pairTopic = "girlchat_pair_" + gender;
        String userTopic = "girlchat_call_" + userId;
        return Arrays.asList(userTopic, pairTopic);
    }

    @Override
    public void onRemoteDescription(SessionDescription description) {
        mainHandler.post(() -> onAnswerCreated(description));
    }

    private void onAnswerCreated(SessionDescription description) {
        if (rtcClient == null) {
            return;
        }
        // The remote SDP must be set before createAnswer; the answer then returns through
        // onLocalDescription and is sent as an answer.
        rtcClient.setRemoteDescription(description);
        if (!pairInfo.initiator) {
            MatchLogger.log("Creating ANSWER...");
            rtcClient.createAnswer();
        }
    }

    @Override
    public void onRemoteIceCandidate(IceCandidate iceCandidate) {
        mainHandler.post(() -> sendIceCandidate(iceCandidate));
    }

    @Override
    public void onRemoteIceCandidatesRemoved(IceCandidate[] candidates) {
        mainHandler.post(() -> sendIceCandidates(candidates));
    }

    private void sendIceCandidate(IceCandidate iceCandidate) {
        if (rtcClient == null) {
            return;
        }
        // Candidates received from the peer over signaling are added to the local peer connection.
        rtcClient.addRemoteIceCandidate(iceCandidate);
    }

    private void sendIceCandidates(IceCandidate[] candidates) {
        if (rtcClient != null) {
            rtcClient.removeRemoteIceCandidates(candidates);
        }
    }

    private void addRemoteCandidate(IceCandidate iceCandidate) {
        if (signalingClient != null) {
            signalingClient.sendCandidate(iceCandidate);
        }
    }

    private void removeRemoteCandidates(IceCandidate[] iceCandidates) {
        if (signalingClient != null) {
            signalingClient.sendCandidateRemovals(iceCandidates);
        }
    }

    private void onCountdownTick(Long tick) throws Exception {
        callController.postEvent(0);
    }

    private void onMatchTimeout(long callDuration) throws Exception {
        // Completion of the tick stream ends the call. A full 300 s call posts 1 and clears
        // pendingHangup; a points-limited call posts 2 and sets TRUE.
        callController.postEvent(callDuration != 300L ? 2 : 1);
        pendingHangup = callDuration != 300L ? Boolean.TRUE : null;
    }

    // DTLS 連線後開始通話計時
    private void startCountdown() {
        // The partner is saved only once media connects, so the lobby shows a recent match only
        // for calls that actually connected.
        saveRecentMatch();

        callController.setOnCall(true);
        PrefsUtil.put(this, "is_on_call", true);

        long callDuration = calculateCallDuration();
        callController.startTimer(callDuration);
        // The filter passes just the tick where callDuration minus tick equals 60, one minute
        // before the end. For a 300 s call that is tick 240.
        countdownDisposable = callController.ticks
                .filter(tick -> {
                    long count = callDuration - tick;
                    return count == 60;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(tick -> {
                    onCountdownTick(tick);
                }).doOnComplete(() -> {
                    onMatchTimeout(callDuration);
                })
                .subscribe();
        // The stage moves to 2 only after the timer and its subscription are set up.
        callController.setStage(2);
    }

    public final long calculateCallDuration() {
        boolean male = pairInfo.user.getGender().equals("male");
        if (!male) {
            return 300L;
        }
        // Points buy seconds at 30 points per 60 s, rounded up and capped at 300. 45 points gives
        // 90 s, and 200 points gives 400, capped to 300. Non-male partners always get 300.
        return Math.min((long) Math.ceil(pairInfo.user.getPoints() / 30f * 60f), 300L);
    }

    @Override
    public void onDisconnected() {
        CallEventNotifier.notifyCallEnded(this);
    }

    @Override
    public void onPeerConnectionClosed() {}

    @Override
    public void onStatsReport(RTCStatsReport report) {
        CallEventNotifier.notifyStats(this, report);
    }

    @Override
    public void onRemoteHangup() {
        CallEventNotifier.notifyCallEnded(this);
    }

    @Override
    public void onRemoteError(String error) {
        CallEventNotifier.notifyCallError(this, error);
    }

    @Override
    public void onDtlsDisconnected() {
        MatchLogger.log("DTLS disconnected");
        mainHandler.post(() -> onRemoteDisconnected());
    }

    private void onRemoteDisconnected() {
        // A DTLS drop only clears the hangup flag; it does not end the call or stop the timer.
        pendingHangup = null;
    }

    @Override
    public void onDtlsConnected() {
        MatchLogger.log("DTLS connected");
        mainHandler.post(() -> startCountdown());
    }

    /**
     * 保存於preference，記錄最近配對用戶資訊
     */
    public final void saveRecentMatch() {
        // These keys are read by MatchHomeFragment.showRecentMatch and removed in its onPause.
        PrefsUtil.put(this, "recent_match_user_id", pairInfo.userId);
        PrefsUtil.put(this, "recent_match_nickname", pairInfo.nickname);
        PrefsUtil.put(this, "recent_match_photo_url", pairInfo.photoUrl);
    }
}
