/*
 * Retrofit endpoints for a user's relation to a friend: two updates posted to one path, reading
 * the relation, and listing guardians.
 */
package app.network.api;

import com.miralio.project.girlchat.bean.GuardResult;
import com.google.gson.JsonObject;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface RelationApi {

    /**
     * likeFriend and blockFriend post to the same path, each sending friend_user_id and only its
     * own flag field.
     */
    @FormUrlEncoded
    @POST("/v1/relation/updateRelation")
    Observable<JsonObject> likeFriend(@Field("friend_user_id") String userId, @Field("like") String like);

    @FormUrlEncoded
    @POST("/v1/relation/updateRelation")
    Observable<JsonObject> blockFriend(@Field("friend_user_id") String userId, @Field("block") String block);

    @GET("/v1/relation/getRelation")
    Observable<JsonObject> getRelation(@Query("friend_user_id") String userId);

    /**
     * count and nowPage are boxed, so passing null leaves that query parameter out.
     */
    @GET("/v1/relation/guardians")
    Observable<GuardResult> getGuardians(@Query("user_id") String userId, @Query("guardian_type") String guardianType, @Query("count") Integer count, @Query("now_page") Integer nowPage);

}
