/*
 * Retrofit endpoint that fetches the system configuration as raw JSON.
 */
package app.network.api;

import com.google.gson.JsonObject;

import io.reactivex.Observable;

import retrofit2.http.GET;

public interface SystemConfigApi {

    @GET("/v1/system_config/getSystemConfig")
    Observable<JsonObject> getSystemConfig();

}
