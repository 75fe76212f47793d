/*
 * Retrofit endpoints that fetch the general gift list and the live show gift list as raw JSON.
 */
package app.network.api;

import com.google.gson.JsonObject;

import io.reactivex.Observable;
import io.reactivex.Single;

import retrofit2.http.GET;

public interface GiftApi {

    @GET("v1/gift/getGifts")
    Observable<JsonObject> getGifts();

    @GET("v1/gift/getLiveShowGifts")
    Single<JsonObject> getLiveShowGifts();
}
