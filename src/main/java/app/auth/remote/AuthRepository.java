/*
 * Puts a remote and a local AuthApi behind the same interface. Network operations go to the remote
 * source and JWT storage goes to the local one. Logout chains the two: each value the remote
 * logout emits triggers the local logout step and then continues downstream unchanged. Phone
 * sign-in is done in two calls, first sending an SMS code and then verifying it. Those two calls
 * skip both sources and go straight to the account API.
 */
package app.auth.remote;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.miralio.project.girlchat.bean.Authentication;
import com.miralio.project.girlchat.bean.BaseResponse;
import com.google.gson.JsonObject;
import com.google.gson.internal.$Gson$Preconditions;

import app.network.api.AccountApi;
import app.util.network.ApiClient;

import io.reactivex.Observable;
import io.reactivex.Single;

public class AuthRepository implements AuthApi {

    /**
     * Both sources are final and null-checked in the constructor, so every delegating method can
     * call them without a null test.
     */
    @NonNull public final AuthApi remoteSource;

    @NonNull public final AuthApi localSource;

    @Nullable public static AuthRepository instance;

    public AuthRepository(
            @NonNull AuthApi remoteSource,
            @NonNull AuthApi localSource
    ) {
        this.remoteSource = $Gson$Preconditions.checkNotNull(remoteSource);
        this.localSource = $Gson$Preconditions.checkNotNull(localSource);
    }

    public static AuthRepository getInstance(
            @NonNull AuthApi remoteSource,
            @NonNull AuthApi localSource
    ) {
        // The first pair of sources wins; later calls ignore their arguments and return the
        // existing repository.
        if (instance == null) {
            instance = new AuthRepository(remoteSource, localSource);
        }
        return instance;
    }

    @Override
    public void saveJwt(String jwt) {
        // JWT storage is routed only to the local source and never to the remote one.
        localSource.saveJwt(jwt);
    }

    /**
     * Runs once for each item the remote logout emits. Because it is declared to throw, any
     * exception here becomes an error in the returned stream.
     */
    private void onLogout(JsonObject jsonObject) throws Exception {
        localSource.logout();
    }

    @Override
    public Observable<JsonObject> logout() {
        // doOnNext runs the local step as a side effect without changing the emitted value. If the
        // remote call fails, no item is emitted and the local step never runs.
        return remoteSource.logout()
                .doOnNext(this::onLogout);
    }

    @Override
    public Observable<JsonObject> loginWithFirebase(String firebaseToken) {
        return remoteSource.loginWithFirebase(firebaseToken);
    }

    @Override
    public Single<BaseResponse> deactivateAccount(JsonObject request) {
        return remoteSource.deactivateAccount(request);
    }

    /**
     * Builds a one-field JSON body, {"phone_number": phoneNumber}, for the phone-auth endpoint.
     */
    public Single<BaseResponse> sendSmsCode(String phoneNumber) {

        JsonObject body = new JsonObject();
        body.addProperty("phone_number", phoneNumber);

        return ApiClient.getInstance().create(AccountApi.class).phoneAuth(body);
    }

    /**
     * Sends the same phone number with the received code as "auth_code", and yields an
     * Authentication on success.
     */
    public Single<Authentication> verifySmsCode(String phoneNumber, String otp) {

        JsonObject data = new JsonObject();
        data.addProperty("phone_number", phoneNumber);
        data.addProperty("auth_code", otp);

        return ApiClient.getInstance().create(AccountApi.class).phoneLogin(data);
    }

}
