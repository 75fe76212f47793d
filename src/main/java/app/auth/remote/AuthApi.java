/*
 * Declares the account operations (logout, JWT storage, login with a Firebase token and account
 * deactivation) that the local, remote and repository auth classes each implement.
 */
package app.auth.remote;

import com.miralio.project.girlchat.bean.BaseResponse;
import com.google.gson.JsonObject;

import io.reactivex.Observable;
import io.reactivex.Single;

public interface AuthApi {

    Observable<JsonObject> logout();

    void saveJwt(String jwt);

    Observable<JsonObject> loginWithFirebase(String firebaseToken);

    Single<BaseResponse> deactivateAccount(JsonObject request);
}
