package app.call.state;

import com.miralio.project.girlchat.call.CallService;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;

/**
 * The caller has placed the call and waits for the callee to answer, for at most 60 seconds.
 */
public class OutgoingState extends CallState {

    public OutgoingState(CallService callService) {
        super(callService);
    }

    /**
     * Asks the server to start the call; its answer carries the call id and the ICE servers the
     * peer connection is built with.
     */
    @Override
    public void startOutgoing(String remoteUserId, boolean isVideoCall) {
        disposables.add(callApi.startCall(remoteUserId, isVideoCall)
                .subscribeOn(schedulers.io())
                .observeOn(schedulers.mainThread())
                .subscribe(result -> callService.createPeerConnection(result.getCallId(), result.getPeerIceServers()),
                        this::onError));
        disposables.add(Observable.timer(60, TimeUnit.SECONDS, schedulers.mainThread())
                .subscribe(tick -> callService.onRingTimeout()));
    }

    /** Hanging up before the answer cancels the call. */
    @Override
    public void endCall(String callId, boolean pointsInsufficient) {
        send(callApi.cancelCall(callId));
    }
}
