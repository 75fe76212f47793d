/*
 * Retrofit endpoints that list promotions of a type and, for one promotion, draw random lottery
 * prizes or read its lottery times.
 */
package app.network.api;

import com.miralio.project.girlchat.bean.PickGameResponse;
import com.miralio.project.girlchat.bean.PromotionsResponse;
import com.google.gson.JsonObject;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface PromotionApi {

    @GET("v1/promote/getPromotes")
    Observable<PromotionsResponse> getPromotes(@Query("promote_type") String type);

    /**
     * Both lottery calls are keyed by the promote_id of a listed promotion.
     */
    @GET("v1/promote/randomLotteryPrizes")
    Observable<PickGameResponse> getRandomLotteryPrizes(@Query("promote_id") String promoteId);

    @GET("v1/promote/getLotteryTimes")
    Observable<JsonObject> getLotteryTimes(@Query("promote_id") String promoteId);

}
