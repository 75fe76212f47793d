/*
 * Retrofit endpoints for paged user boards and the live show feed.
 */
package app.network.api;

import com.miralio.project.girlchat.bean.LiveItem;
import com.miralio.project.girlchat.bean.ResultsPage;
import com.miralio.project.girlchat.bean.User;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface BoardApi {

    /**
     * sort is URL-encoded into the path to choose the board, while count and now_page select which
     * page is returned.
     */
    @GET("/v1/board/{sort}")
    Observable<ResultsPage<User>> getBoard(@Path("sort") String sort, @Query("count") int count, @Query("now_page") int page);

    @GET("/v1/board/getLiveShowFeed")
    Observable<ResultsPage<LiveItem>> getLiveShowFeed(@Query("count") int count, @Query("now_page") int page);

}
