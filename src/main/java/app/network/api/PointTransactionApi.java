/*
 * Retrofit endpoints that spend or list points: paged transaction history by type, sending gifts
 * in chat or in a live show, bidding points on a user, and paged live show transactions.
 */
package app.network.api;

import com.miralio.project.girlchat.bean.BiddingResult;
import com.miralio.project.girlchat.bean.LiveHistory;
import com.miralio.project.girlchat.bean.ResultsPage;
import com.miralio.project.girlchat.bean.transaction.Record;
import com.google.gson.JsonObject;

import io.reactivex.Observable;
import io.reactivex.Single;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface PointTransactionApi {

    @GET("/v1/point_transaction/getPointTransactions")
    Observable<ResultsPage<Record>> getPointTransactions(@Query("point_transaction_type") String type,
                                                         @Query("count") int count, @Query("now_page") int page);

    /**
     * angelUserId is posted as receiver_user_id and count as gift_amount, so the Java parameter
     * names differ from the form field names.
     */
    @FormUrlEncoded
    @POST("/v1/point_transaction/sendGift")
    Observable<JsonObject> sendGift(@Field("receiver_user_id") String angelUserId, @Field("gift_id") String giftId, @Field("gift_amount") int count);

    @FormUrlEncoded
    @POST("/v1/point_transaction/sendLiveShowGift")
    Single<JsonObject> sendLiveShowGift(@Field("anchor_user_id") String anchorUserId, @Field("gift_id") String giftId, @Field("gift_amount") int count);

    /**
     * count is posted as bidding_amount alongside angel_user_id.
     */
    @FormUrlEncoded
    @POST("/v1/point_transaction/biddingAngel")
    Observable<BiddingResult> biddingAngel(@Field("angel_user_id") String angelUserId, @Field("bidding_amount") int count);

    /**
     * The parameter order is page then count, the reverse of the other paged calls here.
     */
    @GET("v1/point_transaction/getLiveShowTransactions")
    Single<LiveHistory> getLiveShowTransactions(@Query("now_page") int page, @Query("count") int count);
}
