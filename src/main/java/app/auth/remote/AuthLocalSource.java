/*
 * Holds the device-side auth source. It keeps the Context it was built with and uses it to write
 * the JWT into preferences under the key "jwt". One shared instance is created lazily by
 * getInstance. Because saveJwt reads the Context field set by the constructor, an instance must
 * exist before any JWT is saved.
 */
package app.auth.remote;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.miralio.project.girlchat.bean.BaseResponse;
import com.google.gson.JsonObject;
import com.google.gson.internal.$Gson$Preconditions;

import app.util.PrefsUtil;
import app.network.scheduler.SchedulerProvider;

import io.reactivex.Observable;
import io.reactivex.Single;

public class AuthLocalSource implements AuthApi {

    @Nullable public static AuthLocalSource instance;

    /**
     * Static, so every instance shares the Context written by the most recent construction.
     */
    public static Context context;

    public AuthLocalSource(
            @NonNull Context context,
            @NonNull SchedulerProvider schedulerProvider
    ) {
        this.context = $Gson$Preconditions.checkNotNull(context);
        // The scheduler provider is only null-checked and then dropped; nothing in this class
        // keeps it.
        $Gson$Preconditions.checkNotNull(schedulerProvider);
    }

    public static AuthLocalSource getInstance(
            @NonNull Context context,
            @NonNull SchedulerProvider schedulerProvider
    ) {
        // Once an instance exists, later calls return it and ignore the arguments passed.
        if (instance == null) {
            instance = new AuthLocalSource(context, schedulerProvider);
        }
        return instance;
    }


    @Override
    public void saveJwt(String jwt) {
        // Stores the token as given; a later call with another token overwrites the same key.
        PrefsUtil.put(context, "jwt", jwt);
    }

    @Override
    public Observable<JsonObject> logout() {
        return null;
    }

    @Override
    public Observable<JsonObject> loginWithFirebase(String firebaseToken) {
        return null;
    }

    @Override
    public Single<BaseResponse> deactivateAccount(JsonObject request) {
        return null;
    }
}
