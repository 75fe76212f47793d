/*
 * Retrofit endpoints to save and fetch the beauty configuration; saving posts the whole Beauty
 * object and gets one back.
 */
package app.network.api;

import com.miralio.project.girlchat.bean.Beauty;

import io.reactivex.Single;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface BeautyApi {

    @POST("/v1/user/updateBeautyConfigInfo")
    Single<Beauty> updateBeautyConfig(@Body Beauty beautyConfig);

    @GET("/v1/user/getBeautyConfigInfo")
    Single<Beauty> getBeautyConfig();
}
