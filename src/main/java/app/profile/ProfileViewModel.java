/*
 * Exposes the current user and profile edits to a screen. Each public method starts one RxJava
 * request on the computation scheduler, delivers its result on the main thread into the user or
 * error LiveData, and keeps the subscription in disposables. The setters each build a small option
 * map and send it through updateProfile, which also signals userLoadedEvent for every user the
 * update emits.
 */
package app.profile;

import android.util.ArrayMap;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.core.DependencyProvider;
import app.network.scheduler.SchedulerProvider;
import app.social.CachingRepository;
import app.tracking.TrackingApi;

import com.miralio.project.girlchat.bean.User;
import com.miralio.project.girlchat.util.SingleLiveEvent;

import io.reactivex.disposables.CompositeDisposable;

import java.util.Collections;
import java.util.Map;

public class ProfileViewModel extends ViewModel {

    public final CachingRepository userRepository;

    public final TrackingApi trackingApi;

    public final SchedulerProvider schedulers;

    /**
     * Holds every pending request; clearing it in onCleared drops the subscriptions, so no result
     * is delivered once the ViewModel is gone.
     */
    public CompositeDisposable disposables;

    public final SingleLiveEvent<Void> userLoadedEvent = new SingleLiveEvent<>();

    public final MutableLiveData<User> user = new MutableLiveData<>();

    public final MutableLiveData<Throwable> error = new MutableLiveData<>();

    public final SingleLiveEvent<Void> refreshEvent = new SingleLiveEvent<>();

    public ProfileViewModel() {
        userRepository = DependencyProvider.provideUserProfileRepository();
        trackingApi = DependencyProvider.provideTrackingApi();
        schedulers = DependencyProvider.provideSchedulers();
        disposables = new CompositeDisposable();
    }

    @Override
    public void onCleared() {
        disposables.clear();
    }

    private void onUserLoaded(User user) throws Exception {
        userLoadedEvent.call();
    }

    public void setVideoCallEnabled(boolean enabled) {
        // The flag is sent as an integer: setVideoCallEnabled(true) sends {"is_call_video": 1},
        // and false sends 0.
        int isVideoCall = enabled ? 1 : 0;
        Map<String, Object> options = Collections.singletonMap("is_call_video", isVideoCall);
        updateProfile(options);
    }

    public void setRejectCallingUntil(long time) {
        // The time is passed through unchanged under the reject_calling_until key; no unit
        // conversion happens here.
        Map<String, Object> options = Collections.singletonMap("reject_calling_until", time);
        updateProfile(options);
    }

    public void loadUser() {
        disposables.add(userRepository.getCurrentUser()
                .subscribeOn(schedulers.computation())
                .observeOn(schedulers.mainThread())
                .subscribe(user::setValue, error::setValue));
    }

    public void trackShare(String linkerUserId) {
        // The response body is discarded by ignoreElements, so only completion or failure matters,
        // and a failure is posted to error like any other request.
        disposables.add(trackingApi.trackShareDeepLink(linkerUserId)
                .subscribeOn(schedulers.computation())
                .observeOn(schedulers.mainThread())
                .ignoreElements()
                .subscribe(() -> { }, error::setValue));
    }

    public void updateProfilePicture(String originalData, String resizedData) {
        // Both picture fields go into one map, so they reach the repository in a single update.
        Map<String, Object> options = new ArrayMap<>();
        options.put("profile_picture_data", originalData);
        options.put("profile_picture_thumbnail_data", resizedData);
        updateProfile(options);
    }

    // Sends the changed fields to the server and publishes the updated user.
    public final void updateProfile(Map<String, Object> options) {
        // doOnNext runs before the subscriber, so userLoadedEvent fires before user receives the
        // new value; a failure skips both and lands in error.
        disposables.add(userRepository.updateUser(options)
                .subscribeOn(schedulers.computation())
                .observeOn(schedulers.mainThread())
                .doOnNext(this::onUserLoaded)
                .subscribe(user::setValue, error::setValue));
    }
}
