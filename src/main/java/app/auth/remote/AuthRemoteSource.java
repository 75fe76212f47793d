/*
 * Holds the network-side auth source. Each operation builds a fresh API proxy from the shared
 * ApiClient and returns the proxy's stream unchanged. Logout and Firebase login go through the
 * generic API with a module name and an action name, while deactivation uses the typed account
 * API. The source stores nothing locally.
 */
package app.auth.remote;

import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;

import com.miralio.project.girlchat.bean.BaseResponse;
import com.google.gson.JsonObject;

import app.network.api.AccountApi;
import app.network.api.GenericApi;
import app.util.network.ApiClient;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.HashMap;
import java.util.Map;

public class AuthRemoteSource implements AuthApi {

    @Nullable public static AuthRemoteSource instance;

    public static AuthRemoteSource getInstance() {
        // Created lazily on first use; later calls return the same object.
        if (instance == null) {
            instance = new AuthRemoteSource();
        }
        return instance;
    }

    /**
     * Empty, so a JWT handed to this source is not stored anywhere.
     */
    @Override
    public void saveJwt(String jwt) {

    }

    @Override
    public Observable<JsonObject> logout() {
        // Sends a query request to account/logout with an empty parameter map.
        return ApiClient.getInstance()
                .create(GenericApi.class)
                .getQueryRequest("account", "logout", new ArrayMap<String, String>());
    }


    @Override
    public Observable<JsonObject> loginWithFirebase(String firebaseToken) {
        Map<String, String> data = new HashMap<>();
        // The token travels as the form field "code" of a POST to the firebaseAuthenticationLogin
        // action.
        data.put("code", firebaseToken);

        return ApiClient.getInstance()
                .create(GenericApi.class)
                .postFormRequest("account", "firebaseAuthenticationLogin", data);
    }

    @Override
    public Single<BaseResponse> deactivateAccount(JsonObject request) {
        // The request object is passed through as the body, without being checked or changed.
        return ApiClient.getInstance().create(AccountApi.class).deactivateAccount(request);
    }
}
