/*
 * Retrofit endpoints for paged content lists, liking content and paging through who liked it.
 */
package app.network.api;

import com.miralio.project.girlchat.bean.Content;
import com.miralio.project.girlchat.bean.LikeResults;
import com.miralio.project.girlchat.bean.ResultsPage;
import com.miralio.project.girlchat.bean.UserRelationInfo;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ContentApi {

    /**
     * sort picks the list through the path, while content_type and lock_type filter it as query
     * parameters. A null filter is left out of the query.
     */
    @GET("/v1/content/{sort}")
    Observable<ResultsPage<Content>> getContents(@Path("sort") String sort,
                                                 @Query("content_type") String resource, @Query("lock_type") String lockType,
                                                 @Query("count") int count, @Query("now_page") int page);

    /**
     * The content id is sent as a form field, and the reply is parsed as a LikeResults.
     */
    @FormUrlEncoded
    @POST("/v1/content/likeContent")
    Observable<LikeResults> likeContent(@Field("content_id") String contentId);

    @GET("/v1/content/wholikes")
    Observable<ResultsPage<UserRelationInfo>> getWhoLikes(@Query("content_id") String contentId, @Query("count") int count, @Query("now_page") int page);

}
