package app.call.state;

import com.miralio.project.girlchat.call.CallService;

/**
 * The callee's phone is ringing.
 */
public class IncomingState extends CallState {

    public IncomingState(CallService callService) {
        super(callService);
    }

    /** Declining an incoming call rejects it. */
    @Override
    public void endCall(String callId, boolean pointsInsufficient) {
        send(callApi.rejectCall(callId));
    }
}
