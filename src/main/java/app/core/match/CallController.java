package app.core.match;

import androidx.lifecycle.MutableLiveData;

import app.core.DependencyProvider;
import app.network.scheduler.SchedulerProvider;
import app.points.PointsApiDelegate;

import io.reactivex.Observable;
import io.reactivex.observables.ConnectableObservable;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * State of one match call for MatchService and its screen: the stage (0 waiting, 1 connecting,
 * 2 in call) in callState, one-off results in callEvent, and the call timer in ticks.
 */
public class CallController {

    /** Elapsed call seconds, 1 to the call's length, then completes; nothing before startTimer. */
    public Observable<Long> ticks = Observable.never();
    public final MutableLiveData<Integer> callEvent = new MutableLiveData<>();
    public final MutableLiveData<Integer> callState = new MutableLiveData<>();
    public final SchedulerProvider schedulers = DependencyProvider.provideSchedulers();
    public long callStartTime = 0;

    public void setStage(int stage) {
        callState.setValue(stage);
    }

    public void postEvent(int event) {
        callEvent.setValue(event);
    }

    /**
     * Starts the call timer. The ticks are shared and replay the latest one, so a screen that
     * subscribes later joins the same count.
     */
    public void startTimer(long seconds) {
        callStartTime = System.currentTimeMillis();
        ConnectableObservable<Long> timer = Observable.interval(1, 1, TimeUnit.SECONDS)
                .take(seconds)
                .map(tick -> tick + 1)
                .replay(1);
        timer.connect();
        ticks = timer;
    }

    /** Reports on the server whether this user is in a call (is_on_call "1" or "0"). */
    public void setOnCall(boolean onCall) {
        Map<String, Object> update = Collections.singletonMap("is_on_call", onCall ? "1" : "0");
        DependencyProvider.provideUserProfileRepository().updateUser(update)
                .subscribeOn(schedulers.io())
                .subscribe(user -> { }, t -> MatchLogger.error("is_on_call: " + t.getMessage()));
    }

    /**
     * Settles the points of the finished call by its length: with a male partner this side earns
     * (redeemCallPoints), otherwise it pays (sendCallPoints).
     */
    public void recordCall(String partnerGender, String callId, String callType, int pointsPerMinute) {
        int duration = (int) ((System.currentTimeMillis() - callStartTime) / 1000);
        int amount = (int) Math.ceil(duration * pointsPerMinute / 60.0);
        PointsApiDelegate points = DependencyProvider.providePointsApi();
        ("male".equals(partnerGender)
                ? points.redeemCallPoints(callId, callType, amount, duration, pointsPerMinute)
                : points.sendCallPoints(callId, callType, amount, duration, pointsPerMinute))
                .subscribeOn(schedulers.io())
                .subscribe(json -> MatchLogger.log("Call points settled: " + amount),
                        t -> MatchLogger.error("recordCall: " + t.getMessage()));
    }

    /** Tells the server that the call is over. */
    public void finishCall(String callId) {
        DependencyProvider.provideCallRepository().endCall(callId, false)
                .subscribeOn(schedulers.io())
                .subscribe(json -> MatchLogger.log("Call finished: " + callId),
                        t -> MatchLogger.error("finishCall: " + t.getMessage()));
    }
}
