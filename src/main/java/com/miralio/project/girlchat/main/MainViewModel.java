/*
 * Holds the main screen's state: it takes its data sources from DependencyProvider once at
 * construction, runs each RxJava request on the computation scheduler and publishes the results on
 * the main thread through LiveData fields the screen observes. Config, the user profile with an
 * optional popup promotion, and navigation and intent events are exposed as separate fields. Every
 * subscription goes into one CompositeDisposable, which onCleared disposes, so no callback writes
 * to a field after the model is cleared.
 */
package com.miralio.project.girlchat.main;

import android.app.Application;
import android.content.Intent;
import android.util.ArrayMap;
import android.util.Pair;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.miralio.project.girlchat.bean.Config;
import com.miralio.project.girlchat.bean.Promotion;
import com.miralio.project.girlchat.bean.User;
import com.miralio.project.girlchat.domain.Resource;
import com.miralio.project.girlchat.util.SingleLiveEvent;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import app.util.PrefsUtil;
import app.util.AppInfo;
import app.data.config.CachedConfigSource;
import app.social.CachingRepository;
import app.data.pickgame.RemotePickGameSource;
import app.network.scheduler.SchedulerProvider;
import app.tracking.TrackingApi;
import app.core.DependencyProvider;
import app.core.ErrorHandlingViewModel;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.time.LocalDate;

import io.reactivex.disposables.CompositeDisposable;

import java.util.Map;

public class MainViewModel extends ErrorHandlingViewModel {
    /**
     * Collaborators come from DependencyProvider; the field names differ from the provider
     * methods, e.g. tokenRepository comes from provideUserProfileRepository and dauRepository from
     * provideTrackingApi.
     */
    public final CachedConfigSource configSource;
    public final CachingRepository tokenRepository;
    public final RemotePickGameSource promotionRepository;
    public final SchedulerProvider schedulers;
    public final TrackingApi dauRepository;
    /**
     * Collects the subscriptions started by loadConfig, reportDau and updateFcmToken; disposed
     * once in onCleared.
     */
    public final CompositeDisposable disposables;

    /**
     * Written only by updateFcmToken, with a success or error Resource; any non-null value also
     * makes later updateFcmToken calls return at once.
     */
    public MutableLiveData<Resource<User>> userLiveData;
    public MutableLiveData<Config> configLiveData;
    /**
     * Set by updateFcmToken, navigateTo and forwardIntent respectively, holding a promotion, a
     * menu id and an Intent for the observing screen.
     */
    public SingleLiveEvent<Promotion> promotionEvent;
    public SingleLiveEvent<Integer> navigationEvent;
    public SingleLiveEvent<Intent> intentEvent;

    public MainViewModel() {
        configSource = DependencyProvider.provideConfigSource();
        tokenRepository = DependencyProvider.provideUserProfileRepository();
        promotionRepository = DependencyProvider.providePickGameSource();
        schedulers = DependencyProvider.provideSchedulers();
        dauRepository = DependencyProvider.provideTrackingApi();

        disposables = new CompositeDisposable();

        userLiveData = new MutableLiveData<>();
        configLiveData = new MutableLiveData<>();
        promotionEvent = new SingleLiveEvent<>();
        navigationEvent = new SingleLiveEvent<>();
        intentEvent = new SingleLiveEvent<>();
    }

    /**
     * setValue must run on the main thread, hence observeOn before subscribe; a failure goes to
     * handleError and leaves configLiveData unchanged.
     */
    public void loadConfig() {
        disposables.add(configSource
                .fetchConfig()
                .subscribeOn(schedulers.computation())
                .observeOn(schedulers.mainThread())
                .subscribe(
                        configLiveData::setValue,
                        this::handleError));
    }

    /**
     * Only after the tracking call emits does it store today's date in yyyy-MM-dd form under
     * sent_dau_last_date; on error nothing is stored, so the key keeps its previous value.
     */
    public void reportDau(Application appContext) {
        disposables.add(dauRepository.trackActiveUser()
                .subscribeOn(schedulers.computation())
                .observeOn(schedulers.mainThread())
                .subscribe(
                        o -> PrefsUtil.put(appContext,
                                "sent_dau_last_date",
                                LocalDate.now().toString()),
                        this::handleError));
    }

    public void updateFcmToken() {
        // An error Resource counts as a result too, so after one attempt, failed or not, the
        // update is not repeated.
        if (userLiveData.getValue() != null) {
            return;
        }

        // Asks Firebase for the messaging token asynchronously; a failed task ends here silently,
        // with no user update and no promotion.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        if (!task.isSuccessful()) {
                            return;
                        }

                        // Emits the token once and never completes, which is enough because
                        // flatMap and zipWith below each need only one item.
                        Observable<String> observable = Observable.create(emitter -> {
                            emitter.onNext(task.getResult());
                        });


                        // Update errors become Resource.error through onErrorReturn, so a failed
                        // update still reaches the zip and the screen; errors from fetchPromotions
                        // are not caught there and go to handleError, leaving userLiveData unset.
                        disposables.add(observable
                                // update user info
                                .flatMap((Function<String, ObservableSource<User>>) s -> {
                                    // The update sends the token, is_on_call as the string "0",
                                    // the device model and the current epoch milliseconds as a
                                    // string.
                                    Map<String, Object> update = new ArrayMap<>();
                                    // add fcm token
                                    update.put("fcm_token", s);
                                    // not on a call
                                    update.put("is_on_call", String.valueOf(0));
                                    // device model
                                    update.put("device_model", AppInfo.getDeviceModel());
                                    // login time
                                    update.put("login_time", Long.toString(System.currentTimeMillis()));
                                    return tokenRepository.updateUser(update);
                                })
                                .map(Resource::success)
                                .onErrorReturn(Resource::error)
                                .zipWith(promotionRepository.fetchPromotions("popup"),
                                        Pair::create)
                                .subscribeOn(schedulers.computation())
                                .observeOn(schedulers.mainThread())
                                // handle result
                                .subscribe(
                                        pair -> {
                                            // Only the first promotion of a non-empty list is
                                            // published; an empty list skips the event while the
                                            // user result is still set.
                                            if (!pair.second.isEmpty()) {
                                                promotionEvent.setValue(pair.second.get(0));
                                            }

                                            userLiveData.setValue(pair.first);
                                        },
                                        MainViewModel.this::handleError));
                    }
                });
    }

    public void navigateTo(@IdRes int menuId) {
        // Passes the menu item id straight to the observer.
        navigationEvent.setValue(menuId);
    }

    public void forwardIntent(Intent intent) {
        intentEvent.setValue(intent);
    }

    @Override
    public void onCleared() {
        // Cancels pending config, tracking and user-update streams.
        disposables.dispose();
    }
}
