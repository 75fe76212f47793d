package app.call.state;

import androidx.core.util.Pair;

import com.google.gson.JsonObject;
import com.miralio.project.girlchat.call.CallService;

import app.call.remote.CallApiDecorator;
import app.core.DependencyProvider;
import app.network.scheduler.SchedulerProvider;
import app.points.PointsApiDelegate;
import app.social.CachingRepository;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.webrtc.IceCandidate;

/**
 * One step of a 1:1 call, held by CallService in LiveData. Each step answers only the requests
 * that make sense in it and leaves the rest as no-ops; the work goes through the call API and back
 * into CallService. release() runs when the service switches to the next step and drops the
 * step's pending requests and timers.
 */
public abstract class CallState {

    public final CallService callService;
    public final CallApiDecorator callApi = DependencyProvider.provideCallRepository();
    public final SchedulerProvider schedulers = DependencyProvider.provideSchedulers();
    public final CompositeDisposable disposables = new CompositeDisposable();
    /** Number of errors reported so far; CallService records the duration on the first one. */
    public int errorCount = 0;

    public CallState(CallService callService) {
        this.callService = callService;
    }

    /**
     * Loads both users. The local one goes first, so CallService can take the points of whichever
     * party is male. Not tied to this step, because the step may change before the answer.
     */
    public void initParties(String localUserId, String remoteUserId) {
        CachingRepository users = DependencyProvider.provideUserProfileRepository();
        Observable.zip(users.getUser(localUserId, true), users.getUser(remoteUserId, true), Pair::create)
                .subscribeOn(schedulers.io())
                .observeOn(schedulers.mainThread())
                .subscribe(pair -> callService.updateRemoteUser(pair.first, pair.second), this::onError);
    }

    public void startOutgoing(String remoteUserId, boolean isVideoCall) {
    }

    public void sendAccept(String callId) {
    }

    public void sendOffer(String callId, String sdp, List<IceCandidate> iceCandidates) {
    }

    public void sendSdp(String callId, boolean isInitiator) {
    }

    public void onCallConnected(String callId) {
    }

    public void updatePoints(int malePoints, int rate) {
    }

    /**
     * Tells the server that the call ended. Steps before the answer cancel or reject instead.
     */
    public void endCall(String callId, boolean pointsInsufficient) {
        send(callApi.endCall(callId, pointsInsufficient));
    }

    /**
     * Settles the call's points: the male side pays (sendCallPoints), the female side earns
     * (redeemCallPoints). If the request fails, the duration is kept for SplashActivity to settle
     * on the next start.
     */
    public void reportCallStats(String callId, boolean isVideoCall, int rate, long seconds, int gender) {
        int amount = (int) Math.ceil(seconds * rate / 60.0);
        String callType = isVideoCall ? "call_video" : "call";
        PointsApiDelegate points = DependencyProvider.providePointsApi();
        Observable<JsonObject> request;
        if (gender == 1) {
            request = points.sendCallPoints(callId, callType, amount, (int) seconds, rate);
        } else if (gender == 0) {
            request = points.redeemCallPoints(callId, callType, amount, (int) seconds, rate);
        } else {
            return;
        }
        request.subscribeOn(schedulers.io())
                .observeOn(schedulers.mainThread())
                .subscribe(json -> callService.log("通話點數已結算"),
                        t -> callService.recordCallDuration());
    }

    /**
     * Reports on the server whether this user is in a call (is_on_call "1" or "0").
     */
    public void setConnectionStatus(boolean onCall) {
        Map<String, Object> update = Collections.singletonMap("is_on_call", onCall ? "1" : "0");
        DependencyProvider.provideUserProfileRepository().updateUser(update)
                .subscribeOn(schedulers.io())
                .subscribe(user -> { }, t -> callService.log("is_on_call 更新失敗: " + t.getMessage()));
    }

    public void release() {
        disposables.clear();
    }

    /**
     * A request whose answer is not needed; it is not dropped by release, so it still reaches the
     * server after the call has been torn down.
     */
    public final void send(Observable<JsonObject> request) {
        request.subscribeOn(schedulers.io())
                .subscribe(json -> { }, t -> callService.log("Call request failed: " + t.getMessage()));
    }

    public final void onError(Throwable t) {
        callService.onCallError(errorCount++, t);
    }
}
