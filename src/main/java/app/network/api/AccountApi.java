/*
 * Retrofit endpoints for phone login, phone authentication and account deactivation, each posting
 * a JSON body and getting one reply.
 */
package app.network.api;

import com.miralio.project.girlchat.bean.Authentication;
import com.miralio.project.girlchat.bean.BaseResponse;
import com.google.gson.JsonObject;

import io.reactivex.Single;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface AccountApi {

    /**
     * The JsonObject is serialized as the request body as it stands.
     */
    @POST("v1/account/phoneLogin")
    Single<Authentication> phoneLogin(@Body JsonObject map);

    @POST("v1/account/phoneAuth")
    Single<BaseResponse> phoneAuth(@Body JsonObject map);

    @POST("v1/account/deactivatedAccount")
    Single<BaseResponse> deactivateAccount(@Body JsonObject map);

}
