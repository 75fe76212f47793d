/*
 * Declares the call operations a call source offers: starting, answering, rejecting, cancelling
 * and ending a call, marking it connected, exchanging WebRTC session descriptions and ICE
 * candidates, and paging call logs. Every operation returns an RxJava Observable, and six of the
 * nine emit raw JSON objects.
 */
package app.call.remote;

import com.miralio.project.girlchat.bean.CallLog;
import com.miralio.project.girlchat.bean.CallResult;
import com.miralio.project.girlchat.bean.ResultsPage;
import com.google.gson.JsonObject;

import io.reactivex.Observable;

import java.util.List;

import org.webrtc.IceCandidate;

public interface CallApi {

    Observable<JsonObject> getSdpAndIceCandidates(String callId, String callRole);

    Observable<CallResult> answerCall(String callId);

    Observable<JsonObject> callConnected(String callId);

    Observable<JsonObject> cancelCall(String callId);

    /**
     * Sends a list of WebRTC ICE candidates, tied to a call and a user.
     */
    Observable<JsonObject> sendIceCandidates(
            String callId,
            String userId,
            List<IceCandidate> iceCandidates
    );

    Observable<JsonObject> rejectCall(String callId);

    Observable<ResultsPage<CallLog>> getCallLogs(int page, int limit);

    Observable<CallResult> startCall(String calleeId, boolean isVideo);

    /**
     * pointsInsufficient is a boxed Boolean, so it can also be null.
     */
    Observable<JsonObject> endCall(String callId, Boolean pointsInsufficient);
}
