/*
 * Sends tracking events to the system_tracking module through the shared ApiClient's generic
 * interface and returns the raw JSON reply. Deep-link tracking posts a JSON body, while
 * active-user tracking is a query request. A lazily created shared instance is kept.
 */
package app.tracking;

import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;

import com.google.gson.JsonObject;

import app.network.api.GenericApi;
import app.util.network.ApiClient;

import io.reactivex.Observable;

import java.util.Map;

public class TrackingApiImpl implements app.tracking.TrackingApi {

    @Nullable public static TrackingApiImpl instance;

    public static TrackingApiImpl getInstance() {
        if (instance == null) {
            instance = new TrackingApiImpl();
        }
        return instance;
    }

    @Override
    public Observable<JsonObject> trackShareDeepLink(String linkerUserId) {
        // Object-valued map sent as a JSON body whose only field is linker_user_id.
        Map<String, Object> params = new ArrayMap<>();
        params.put("linker_user_id", linkerUserId);
        return ApiClient.getInstance()
                .create(GenericApi.class)
                .postJsonRequest(
                        "system_tracking",
                        "addShareDeepLinkTracking", params);
    }

    @Override
    public Observable<JsonObject> trackActiveUser() {
        // The empty map sends no query parameters, so only the module and action identify the
        // event.
        return ApiClient.getInstance()
                .create(GenericApi.class)
                .getQueryRequest(
                        "system_tracking",
                        "addActiveUserTracking", new ArrayMap<>());
    }
}
