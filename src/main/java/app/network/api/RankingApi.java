/*
 * Retrofit endpoints for paged rankings. Four share one signature and differ only in path, plus a
 * per-channel ranking for a single live stream.
 */
package app.network.api;

import com.miralio.project.girlchat.bean.LiveRank;
import com.miralio.project.girlchat.bean.Rank;
import com.miralio.project.girlchat.bean.ResultsPage;

import io.reactivex.Observable;
import io.reactivex.Single;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface RankingApi {

    /**
     * The type argument is sent as frequency, with count and now_page paging through a ResultsPage
     * of Rank entries.
     */
    @GET("/v1/ranking/getUnlock")
    Observable<ResultsPage<Rank>> getUnlockRanking(@Query("frequency") String type, @Query("count") int count, @Query("now_page") int page);

    @GET("/v1/ranking/getSweet")
    Observable<ResultsPage<Rank>> getSweetRanking(@Query("frequency") String type, @Query("count") int count, @Query("now_page") int page);

    @GET("/v1/ranking/getTipper")
    Observable<ResultsPage<Rank>> getTipperRanking(@Query("frequency") String type, @Query("count") int count, @Query("now_page") int page);

    @GET("/v1/ranking/getGift")
    Observable<ResultsPage<Rank>> getGiftRanking(@Query("frequency") String type, @Query("count") int count, @Query("now_page") int page);

    /**
     * This returns a Single, so the one response or error ends the stream.
     */
    @GET("v1/ranking/getSingleLiveStream")
    Single<ResultsPage<LiveRank>> getSingleLiveStreamRanking(@Query("live_stream_channel_id") String channel, @Query("count") int count, @Query("now_page") int page);
}
