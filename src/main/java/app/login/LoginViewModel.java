/*
 * Holds login state and drives the sign-in steps as RxJava streams: requesting an SMS code,
 * verifying it, exchanging a Firebase id token for a server JWT, loading config and updating the
 * user profile. Each stream does its work on the computation scheduler and delivers on the main
 * thread, which is why results are written with setValue. A successful authentication saves the
 * JWT, publishes the user and then subscribes the device to the user's FCM topics, and that last
 * step is what clears isLoading. Pending subscriptions held in compositeDisposable are cleared in
 * onCleared.
 */
package app.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.collection.ArrayMap;
import androidx.lifecycle.MutableLiveData;

import com.miralio.project.girlchat.bean.Authentication;
import com.miralio.project.girlchat.bean.BaseResponse;
import com.miralio.project.girlchat.bean.Config;
import com.miralio.project.girlchat.bean.User;
import com.miralio.project.girlchat.errorhandle.ServerException;
import com.miralio.project.girlchat.util.SingleLiveEvent;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.lovesun.whistalk.R;

import app.tracking.TrackingApi;
import app.social.CachingRepository;
import app.data.config.CachedConfigSource;
import app.auth.remote.AuthRepository;
import app.network.scheduler.SchedulerProvider;
import app.core.ErrorHandlingViewModel;
import app.core.DependencyProvider;

import io.reactivex.Notification;

import java.util.function.Consumer;

import java.util.Map;

public class LoginViewModel extends ErrorHandlingViewModel {

    @NonNull
    public final AuthRepository authRepository;

    @NonNull
    public io.reactivex.disposables.CompositeDisposable compositeDisposable;

    @NonNull
    public final SchedulerProvider schedulerProvider;

    /**
     * Taken from DependencyProvider when the ViewModel is built, not passed in through the
     * factory.
     */
    public final CachedConfigSource configRepository = DependencyProvider.provideConfigSource();

    public final TrackingApi trackingApi = DependencyProvider.provideTrackingApi();

    /**
     * Set after each successful login with the user the server returned.
     */
    public final MutableLiveData<User> userLiveData = new MutableLiveData<>();

    /**
     * isLoading covers login plus topic subscription; isSubmitting covers profile updates only.
     */
    public final MutableLiveData<Boolean> isLoading = new MutableLiveData<>();
    public final MutableLiveData<Boolean> isSubmitting = new MutableLiveData<>();

    public final SingleLiveEvent<User> userUpdateEvent = new SingleLiveEvent<>();
    public final SingleLiveEvent<Void> completeEvent = new SingleLiveEvent<>();

    public final SingleLiveEvent<Void> finishEvent = new SingleLiveEvent<>();

    public SingleLiveEvent<Config> configEvent = new SingleLiveEvent<>();

    @NonNull
    public final CachingRepository userRepository;

    public LoginViewModel(@NonNull AuthRepository authRepository,
                          @NonNull CachingRepository userRepository,
                          @NonNull SchedulerProvider schedulerProvider) {
        this.authRepository = authRepository;
        this.userRepository = userRepository;
        this.schedulerProvider = schedulerProvider;
        compositeDisposable = new io.reactivex.disposables.CompositeDisposable();
    }

    public void fetchConfig(String phone,
                            Consumer<BaseResponse> onComplete, Consumer<ServerException> onError) {
        // The request is sendSmsCode for the phone, and its response goes to onComplete. Errors
        // reach onError through doOnError after toServerException, and the empty error consumer
        // only stops RxJava from raising an unhandled-error exception.
        compositeDisposable.add(authRepository.sendSmsCode(phone)
                .subscribeOn(schedulerProvider.computation())
                .observeOn(schedulerProvider.mainThread())
                .doOnError((e) -> emitError(onError, e))
                .subscribe(onComplete::accept, e -> { }));
    }

    /**
     * emitError and emitAuthError do the same thing: they convert the throwable and pass it to the
     * caller's callback.
     */
    private void emitError(Consumer<ServerException> onError, Throwable e) throws Exception {
        onError.accept(toServerException(e));
    }

    private void emitAuthError(Consumer<ServerException> onError, Throwable e) throws Exception {
        onError.accept(toServerException(e));
    }

    /**
     * The JWT is saved before the user is published. isLoading is raised here because the SMS path
     * does not set it earlier, and subscribeToUserTopics lowers it again.
     */
    private void onAuthenticated(@NonNull Authentication auth) throws Exception {
        authRepository.saveJwt(auth.getJwt());
        userLiveData.setValue(auth.getUser());
        isLoading.setValue(true);
        subscribeToUserTopics();
    }

    /**
     * Verifies the phone and code pair. On success onAuthenticated runs on the main thread, and a
     * failure only reaches the caller's onError.
     */
    public void login(String phone, String code, Consumer<ServerException> onError) {
        compositeDisposable.add(authRepository.verifySmsCode(phone, code)
                .subscribeOn(schedulerProvider.computation())
                .observeOn(schedulerProvider.mainThread())
                .doOnError((e) -> emitAuthError(onError, e))
                .subscribe(this::onAuthenticated, e -> { }));
    }

    /**
     * Login local server using firebase tokens.
     */
    public void signInWithToken(String idToken) {
        // Raised before the request so the UI can show progress. onAuthError lowers it on failure
        // and subscribeToUserTopics lowers it on success.
        isLoading.setValue(true);
        compositeDisposable.add(authRepository.loginWithFirebase(idToken)
                .map(obj -> {
                    // Unpacks the response off the main thread into a raw map, with "jwt" as a
                    // string and "user_info" parsed into User by Gson. A response without "jwt"
                    // makes get return null, and getAsString then throws, which ends the stream
                    // with an error.
                    ArrayMap map = new ArrayMap();
                    String jwt = obj.get("jwt").getAsString();
                    User user = new Gson().fromJson(obj.getAsJsonObject("user_info"), User.class);
                    map.put("jwt", jwt);
                    map.put("user", user);
                    return map;
                })
                .subscribeOn(schedulerProvider.computation())
                .observeOn(schedulerProvider.mainThread())
                .doOnError((e) -> onAuthError(e))
                .subscribe(this::onLoginResult, this::handleError));
    }

    /**
     * Only resets the loading flag; reporting the error is left to handleError in the subscribe
     * call.
     */
    private void onAuthError(Throwable e) throws Exception {
        isLoading.setValue(false);
    }

    /**
     * Keeps the same save-then-publish order as onAuthenticated, and isLoading is already true
     * from signInWithToken.
     */
    private void onLoginResult(ArrayMap maps) throws Exception {
        String jwt = (String) maps.get("jwt");
        authRepository.saveJwt(jwt);
        User user = (User) maps.get("user");
        userLiveData.setValue(user);
        subscribeToUserTopics();
    }

    public void loadConfig(Consumer<ServerException> onError) {
        // A fetched config is delivered once through configEvent. An error goes both to the
        // caller's onError and to handleError.
        compositeDisposable.add(configRepository.fetchConfig()
                .subscribeOn(schedulerProvider.computation())
                .observeOn(schedulerProvider.mainThread())
                .doOnError((e) -> emitConfigError(onError, e))
                .subscribe(configEvent::setValue, this::handleError));
    }

    private void emitConfigError(Consumer<ServerException> onError, Throwable e) throws Exception {
        onError.accept(toServerException(e));
    }

    public void updateUser(Map<String, Object> params) {
        // Cleared by the completion callback, or on failure by hideSubmittingOnError. Each emitted
        // user is pushed as a one-shot userUpdateEvent.
        isSubmitting.setValue(true);

        compositeDisposable.add(userRepository.updateUser(params)
                .subscribeOn(schedulerProvider.computation())
                .observeOn(schedulerProvider.mainThread())
                .doOnError((e) -> hideSubmittingOnError(e))
                .subscribe(
                        userUpdateEvent::setValue, this::handleError,
                        () -> hideSubmitting()));
    }

    private void hideSubmitting() throws Exception {
        isSubmitting.setValue(false);
    }

    private void hideSubmittingOnError(Throwable throwable) throws Exception {
        isSubmitting.setValue(false);
    }

    @SuppressLint("CheckResult")
    public final void subscribeToUserTopics() {
        // Subscribes FCM to each topic name the repository emits. doOnEach fires for every item,
        // error and completion, so isLoading turns false when the first topic arrives, or right
        // away on an empty or failing stream.
        final FirebaseMessaging fcm = FirebaseMessaging.getInstance();
        userRepository.getNotificationTopics()
                .subscribeOn(schedulerProvider.computation())
                .observeOn(schedulerProvider.mainThread())
                .doOnComplete(() -> hideLoading())
                .doOnEach((e) -> hideLoadingOnEach(e))
                .subscribe(fcm::subscribeToTopic, this::handleError);
    }

    private void hideLoading() throws Exception {
        isLoading.setValue(false);
    }

    private void hideLoadingOnEach(Notification objectNotification) throws Exception {
        isLoading.setValue(false);
    }

    /**
     * Shows a rounded dialog with the message above the dialog_text_btn layout; tapping that
     * layout's text view dismisses it.
     */
    public void showTextDialog(Context context, String message) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context, R.style.RoundShapeTheme);
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogLayout = inflater.inflate(R.layout.dialog_text_btn, null, false);
        TextView textView = dialogLayout.findViewById(R.id.dialog_text_btn_view);
        AlertDialog dialog = builder.setView(dialogLayout).setMessage(message).show();
        textView.setOnClickListener(v -> dialog.dismiss());
    }


    @Override
    public void onCleared() {
        // Disposes pending requests so their callbacks no longer write to LiveData after the
        // ViewModel is gone; unlike dispose, clear leaves the container usable.
        compositeDisposable.clear();
    }
}
