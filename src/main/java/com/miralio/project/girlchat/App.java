/*
 * Application subclass that runs process-wide setup once in onCreate and tracks whether the app is
 * visible. onCreate stores the static instance and installs the RxJava main-thread and error
 * hooks. It then sets up time zones, the Logger, AppsFlyer attribution, Remote Config (posted to
 * run after onCreate returns), the upload notification channel and the upload service. Finally it
 * registers itself with ProcessLifecycleOwner so that onStateChanged keeps isForeground current. A
 * stored non-empty user_id starts the PubNub subscription at launch.
 */
package com.miralio.project.girlchat;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import app.upload.listener.UploadResultListener;
import app.util.Analytics;
import app.util.PrefsUtil;
import app.util.UserSession;
import com.miralio.project.girlchat.billing.BillingClientLifecycle;
import com.miralio.project.girlchat.util.LogUtil;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.PrettyFormatStrategy;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.Map;

import net.gotev.uploadservice.UploadServiceConfig;
import net.gotev.uploadservice.observer.request.GlobalRequestObserver;

public class App extends Application implements LifecycleEventObserver {

    /**
     * Null until onCreate runs, so getInstance returns null to any caller that runs before that.
     */
    public static App instance;
    /**
     * Written only by onStateChanged from the process lifecycle, so it reflects whether any part
     * of the app is started, not one activity.
     */
    public static boolean isForeground = false;

    public static App getInstance() {
        return instance;
    }

    public static boolean isAppForeground() {
        return isForeground;
    }

    /**
     * 建立UploadChannel
     */
    public final void createUploadChannel() {
        // Notification channels exist only from API 26 (O); on older versions this method does
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The id "UploadChannel" must match the one passed to UploadServiceConfig.initialize
            // in onCreate, which is why createUploadChannel runs first; low importance makes the
            // notifications silent.
            NotificationChannel channel = new NotificationChannel("UploadChannel", "Upload", NotificationManager.IMPORTANCE_LOW);
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);
        }
    }

    public BillingClientLifecycle getBillingClientLifecycle() {
        // Delegates to BillingClientLifecycle.getInstance with the application as context.
        return BillingClientLifecycle.getInstance(this);
    }

    public final void initAppsFlyer() {
        // These callbacks only log the attribution data; nothing is stored or acted on.
        AppsFlyerConversionListener appsFlyerConversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                for (String attrName : conversionData.keySet()) {
                    LogUtil.d("AppsFlyer","attribute: " + attrName + " = " + conversionData.get(attrName));
                }
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                LogUtil.e("AppsFlyer","error getting conversion data: " + errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {
                for (String attrName : attributionData.keySet()) {
                    LogUtil.d("AppsFlyer", "attribute: " + attrName + " = " + attributionData.get(attrName));
                }
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                LogUtil.e("AppsFlyer", "error onAttributionFailure : " + errorMessage);
            }
        };

        // init registers the listener and key; start then begins tracking, so init has to come
        // first.
        AppsFlyerLib.getInstance().init("YOUR_APPSFLYER_DEV_KEY", appsFlyerConversionListener, this);
        AppsFlyerLib.getInstance().start(this);
    }

    public final void initLogger(){
        PrettyFormatStrategy config = PrettyFormatStrategy.newBuilder()
                .showThreadInfo(false)
                .build();

        // isLoggable returns false for every priority and tag, so this adapter never prints any
        // Logger message.
        Logger.addLogAdapter(new AndroidLogAdapter(config) {
            @Override
            public boolean isLoggable(int priority, String tag) {
                return false;
            }
        });
    }

    public final void initRemoteConfig(){
        // Get Remote Config instance.
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();

        // Default settings are applied; nothing is fetched or activated in this method.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .build();
        remoteConfig.setConfigSettingsAsync(configSettings);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.setDebug(false);

        instance = this;

        // The main-thread scheduler posts async messages, which layout sync barriers do not hold
        // back; this must be set before any code first asks for AndroidSchedulers.mainThread().
        RxAndroidPlugins.setInitMainThreadSchedulerHandler(callable -> AndroidSchedulers.from(Looper.getMainLooper(), true));

        // Rx errors that cannot be delivered go to Crashlytics instead of the default handler,
        // which would crash the process.
        RxJavaPlugins.setErrorHandler(error -> FirebaseCrashlytics.getInstance().recordException(error));

        com.jakewharton.threetenabp.AndroidThreeTen.init(this);

        initLogger();

        initAppsFlyer();

        // The no-argument Handler uses the main looper here, so Remote Config setup runs after
        // onCreate finishes.
        new Handler().post(this::initRemoteConfig);

        createUploadChannel();

        // Uploading
        UploadServiceConfig.initialize(this, "UploadChannel", false);
        // The observer registers itself with the application; the instance is not kept in a field.
        new GlobalRequestObserver(this, new UploadResultListener());

        // observe the process lifecycle to track foreground / background
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        Analytics.initEvsaNor(this);

        String userId = (String) PrefsUtil.get(this, "user_id", "");
        // The empty default means no user id is stored, so the subscription is skipped.
        if (!userId.equals("")) UserSession.subscribePubNub(this);
    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        // Only ON_START and ON_STOP change the flag; all other events are ignored.
        if (event == Lifecycle.Event.ON_START) {
            isForeground = true;
        } else if (event == Lifecycle.Event.ON_STOP) {
            isForeground = false;
        }
    }
}
