package app.call.remote;

import com.miralio.project.girlchat.bean.CallLog;
import com.miralio.project.girlchat.bean.CallResult;
import com.miralio.project.girlchat.bean.ResultsPage;
import com.google.gson.JsonObject;

import io.reactivex.Observable;

import java.util.List;

import org.webrtc.IceCandidate;

/**
 * Call signalling and call history operations, each returned as an Observable for the caller to
 * subscribe to.
 */
public interface CallApi {

    Observable<JsonObject> updateCallStatus(String callId, String action);

    Observable<CallResult> getCallResult(String callId);

    Observable<JsonObject> acceptCall(String callId);

    Observable<JsonObject> rejectCall(String callId);

    /**
     * Sends a batch of ICE candidates for one user in a call.
     */
    Observable<JsonObject> sendIceCandidates(
            String callId,
            String userId,
            List<IceCandidate> iceCandidates
    );

    Observable<JsonObject> hangUp(String callId);

    /**
     * Call history, fetched one page at a time using a page number and a page size.
     */
    Observable<ResultsPage<CallLog>> getCallLogs(int page, int limit);

    Observable<CallResult> updateCallMedia(String callId, boolean audioOnly);

    Observable<JsonObject> setVideoEnabled(String callId, Boolean bool);
}
