/*
 * Declares two tracking calls: marking the user active, and recording a shared deep link for a
 * linker user id.
 */
package app.tracking;

import com.google.gson.JsonObject;

import io.reactivex.Observable;

public interface TrackingApi {
    Observable<JsonObject> trackActiveUser();

    Observable<JsonObject> trackShareDeepLink(String linkerUserId);
}
