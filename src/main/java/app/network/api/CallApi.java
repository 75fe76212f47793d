/*
 * Retrofit endpoints for the steps of a call: starting or answering it, exchanging SDP and ICE
 * candidates, cancelling, rejecting, marking it connected and ending it, plus paged call history.
 * Every step after startCall except the candidate upload is keyed by a call_id parameter. Each
 * request is sent only when its Observable is subscribed, and it emits one parsed reply.
 */
package app.network.api;

import com.miralio.project.girlchat.bean.CallLog;
import com.miralio.project.girlchat.bean.CallResult;
import com.miralio.project.girlchat.bean.ResultsPage;
import com.google.gson.JsonObject;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface CallApi {

    @FormUrlEncoded
    @POST("/v1/call/startCall")
    Observable<CallResult> startCall(@Field("callee_user_id") String calleeId,
                                     @Field("call_type") String callType);

    @FormUrlEncoded
    @POST("/v1/call/answerCall")
    Observable<CallResult> answerCall(@Field("call_id") String callId);

    /**
     * The map is serialized as a JSON body, so its keys and values become the posted fields.
     */
    @POST("/v1/call/updateSdpAndIceCandidates")
    Observable<JsonObject> updateSdpAndIceCandidates(@Body Map<String, Object> iceCandidate);

    @FormUrlEncoded
    @POST("/v1/call/cancelCall")
    Observable<JsonObject> cancelCall(@Field("call_id") String callId);

    @FormUrlEncoded
    @POST("/v1/call/rejectCall")
    Observable<JsonObject> rejectCall(@Field("call_id") String callId);

    @FormUrlEncoded
    @POST("/v1/call/callConnected")
    Observable<JsonObject> callConnected(@Field("call_id") String callId);

    @FormUrlEncoded
    @POST("/v1/call/endCall")
    Observable<JsonObject> endCall(@Field("call_id") String callId, @Field("points_insufficient") String pointsInsufficient);

    @GET("/v1/call/getCallHistory")
    Observable<ResultsPage<CallLog>> getCallHistory(@Query("count") int count,
                                                    @Query("now_page") int page);

    @GET("/v1/call/getSdpAndIceCandidates")
    Observable<JsonObject> getSdpAndIceCandidates(@Query("call_id") String callID, @Query("call_role") String callRole);

}
