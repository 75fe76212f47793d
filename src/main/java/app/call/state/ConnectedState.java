package app.call.state;

import com.miralio.project.girlchat.call.CallService;

import app.webrtc.WebRtcUtils;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

import java.util.concurrent.TimeUnit;

/**
 * The call is connected. On the paying side the points decide how long it may last: a warning
 * one minute before the end, then the call is hung up.
 */
public class ConnectedState extends CallState {

    public final CompositeDisposable pointsTimers = new CompositeDisposable();

    public ConnectedState(CallService callService) {
        super(callService);
    }

    @Override
    public void onCallConnected(String callId) {
        setConnectionStatus(true);
        disposables.add(callApi.callConnected(callId)
                .subscribeOn(schedulers.io())
                .observeOn(schedulers.mainThread())
                .subscribe(json -> { }, this::onError));
    }

    /**
     * malePoints is the balance from now on, so both timers restart from now.
     */
    @Override
    public void updatePoints(int malePoints, int rate) {
        pointsTimers.clear();
        if (rate <= 0) {
            return;
        }
        long seconds = WebRtcUtils.calculateMinutes(malePoints, rate);
        pointsTimers.add(Observable.timer(Math.max(seconds - 60, 0), TimeUnit.SECONDS, schedulers.mainThread())
                .subscribe(tick -> callService.onOneMinuteLeft()));
        pointsTimers.add(Observable.timer(Math.max(seconds, 0), TimeUnit.SECONDS, schedulers.mainThread())
                .subscribe(tick -> callService.hangUpOnPointsDepleted()));
    }

    @Override
    public void endCall(String callId, boolean pointsInsufficient) {
        callService.sendCallEndStats();
        super.endCall(callId, pointsInsufficient);
    }

    @Override
    public void release() {
        super.release();
        pointsTimers.clear();
    }
}
