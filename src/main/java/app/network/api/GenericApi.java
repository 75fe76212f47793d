/*
 * Generic Retrofit requests that pass the module and endpoint names as path segments and send
 * arguments as a JSON body, form fields or query parameters.
 */
package app.network.api;

import com.google.gson.JsonObject;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

/**
 * 最通用的网络获取数据
 */
@Deprecated
public interface GenericApi {

    /**
     * mod and path are URL-encoded, so a slash inside either is escaped rather than adding a
     * segment. The URL resolves relative to the base URL.
     */
    @Deprecated
    @POST("v1/{mod}/{path}")
    Observable<JsonObject> postJsonRequest(@Path("mod") String mod, @Path("path") String path, @Body Map<String, Object> querys);

    @Deprecated
    @FormUrlEncoded
    @POST("v1/{mod}/{path}")
    Observable<JsonObject> postFormRequest(@Path("mod") String mod, @Path("path") String path, @FieldMap Map<String, String> querys);

    @Deprecated
    @GET("v1/{mod}/{path}")
    Observable<JsonObject> getQueryRequest(@Path("mod") String mod, @Path("path") String path, @QueryMap Map<String, String> querys);
}
