/*
 * Retrofit endpoints for a live show. An anchor starts and ends it and bars audience members from
 * entering or messaging, while a viewer watches or leaves a given anchor's show.
 */
package app.network.api;

import com.miralio.project.girlchat.bean.BaseResponse;
import com.miralio.project.girlchat.bean.StreamingEndResult;
import com.miralio.project.girlchat.bean.StreamingStartResult;
import com.miralio.project.girlchat.bean.StreamingWatchResult;
import com.google.gson.JsonObject;

import io.reactivex.Single;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface LiveStreamApi {

    @FormUrlEncoded
    @POST("/v1/live_stream/startLiveShow")
    Single<StreamingStartResult> start(@Field("live_stream_title") String title);

    @GET("/v1/live_stream/endLiveShow")
    Single<StreamingEndResult> endLiveShow();

    @GET(" /v1/live_stream/banEnterChannel")
    Single<BaseResponse> banEnterChannel(@Query("audience_user_id") String audienceUserId);

    /**
     * Unlike banEnterChannel, this reply is parsed only as raw JSON.
     */
    @GET("/v1/live_stream/banSendMessage")
    Single<JsonObject> banSendMessage(@Query("audience_user_id") String audienceUserId);

    @GET("/v1/live_stream/leaveLiveShow")
    Single<BaseResponse> leaveLiveShow(@Query("anchor_user_id") String anchorUserId);

    /**
     * anchor_user_id names whose show is joined, the same key leaveLiveShow uses.
     */
    @GET("/v1/live_stream/watchLiveShow")
    Single<StreamingWatchResult> watchLiveShow(@Query("anchor_user_id") String anchorUserId);
}
