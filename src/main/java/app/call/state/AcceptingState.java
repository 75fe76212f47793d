package app.call.state;

import com.miralio.project.girlchat.call.CallService;

/**
 * The callee has accepted and waits for the server's answer before building the connection.
 */
public class AcceptingState extends CallState {

    public AcceptingState(CallService callService) {
        super(callService);
    }

    @Override
    public void sendAccept(String callId) {
        disposables.add(callApi.answerCall(callId)
                .subscribeOn(schedulers.io())
                .observeOn(schedulers.mainThread())
                .subscribe(result -> callService.createPeerConnection(callId, result.getPeerIceServers()),
                        this::onError));
    }
}
