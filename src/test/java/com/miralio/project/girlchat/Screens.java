package com.miralio.project.girlchat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import androidx.startup.InitializationProvider;

import com.facebook.internal.FacebookInitProvider;
import com.google.firebase.provider.FirebaseInitProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import backend.MatchPairing;
import pubnub.PubNubServer;

/**
 * Runs the app under Robolectric as Android would: the backend stand-in on a localhost port, the
 * setting that points the app at it, activities started from intents the app fires, and PNGs of
 * what each screen shows.
 */
public final class Screens {
    public static BackendServer backend;
    public static PubNubServer pubnub;

    /** The app's singletons: one process per test, as on a device, so none outlives its Application. */
    private static final String[] SINGLETONS = {
            "app.auth.remote.AuthLocalSource",
            "app.auth.remote.AuthRemoteSource",
            "app.auth.remote.AuthRepository",
            "app.beauty.BeautyLocalSource",
            "app.beauty.BeautyRemoteSource",
            "app.beauty.BeautyRepository",
            "app.call.remote.CallApiDecorator",
            "app.chat.remote.ChatApiDecorator",
            "app.chat.remote.ChatRepository",
            "app.core.ViewModelFactory",
            "app.core.session.SessionTracker",
            "app.data.config.CachedConfigSource",
            "app.data.config.RemoteConfigSource",
            "app.data.game.DailyGameRepository",
            "app.data.gift.CachedGiftSource",
            "app.data.gift.RemoteGiftSource",
            "app.data.pickgame.RemotePickGameSource",
            "app.data.social.DelegatingSocialService",
            "app.network.scheduler.DefaultSchedulerProvider",
            "app.points.PointsApiDelegate",
            "app.points.PointsRepository",
            "app.purchase.PurchaseApiDelegate",
            "app.purchase.PurchaseApiImpl",
            "app.relation.RelationApiDelegate",
            "app.relation.RelationApiImpl",
            "app.social.CachingRepository",
            "app.social.FeedRepository",
            "app.social.RankRepository",
            "app.streaming2.StreamingApiImpl",
            "app.tracking.TrackingApiImpl",
            "app.util.AudioController",
            "app.util.ServiceProvider",
            "app.util.network.ApiClient",
            "com.miralio.project.girlchat.billing.BillingClientLifecycle",
            "com.miralio.project.girlchat.data.call.CallRemoteDataSource",
            "com.miralio.project.girlchat.data.content.ContentRemoteDataSource",
            "com.miralio.project.girlchat.data.user.UserRemoteDataSource",
            "com.miralio.project.girlchat.pubnub.PubNubManager"};

    private Screens() {
    }

    private static void freshProcess() {
        for (String name : SINGLETONS) {
            try {
                Field field = Class.forName(name).getDeclaredField("instance");
                field.setAccessible(true);
                field.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(name, e);
            }
        }
        // ButterKnife's click debounce: a static flag that a post to the main looper re-arms, a post a test's end can drop;
        // and the process-wide LocalBroadcastManager, whose receivers would outlive a test's screens
        try {
            Field enabled = Class.forName("butterknife.internal.DebouncingOnClickListener").getDeclaredField("enabled");
            enabled.setAccessible(true);
            enabled.setBoolean(null, true);
            Field broadcasts = Class.forName("androidx.localbroadcastmanager.content.LocalBroadcastManager").getDeclaredField("mInstance");
            broadcasts.setAccessible(true);
            broadcasts.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Starts the backend stand-in once per JVM and points the app at it, and creates the
     * manifest's providers, which Android creates at start and Robolectric does not.
     */
    public static BackendServer boot() {
        freshProcess();
        if (backend == null) {
            backend = BackendServer.start(0);
            System.setProperty("whistalk.api.url", backend.baseUrl());
        }
        if (pubnub == null) {
            pubnub = PubNubServer.start(0);
            System.setProperty("whistalk.pubnub.origin", pubnub.origin());
            MatchPairing.start(backend, pubnub);
        }
        // a device has an id; Robolectric's has none until one is set
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c2e7b1d4e60");
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.lovesun.whistalk.firebaseinitprovider");
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.lovesun.whistalk.FacebookInitProvider");
        Robolectric.setupContentProvider(InitializationProvider.class, "com.lovesun.whistalk.androidx-startup");
        return backend;
    }

    /** Runs the main looper (and background work posting to it) until the condition holds. */
    public static void waitFor(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("condition not met within " + timeoutMs + " ms");
    }

    /** The next activity the app started, or null. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Creates, starts and resumes the activity an intent names, as Android would. */
    @SuppressWarnings("unchecked")
    public static Activity open(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            shadowOf(Looper.getMainLooper()).idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Writes what the activity's window shows to dir/name.png. */
    public static File capture(Activity activity, File dir, String name) throws Exception {
        return capture(activity.getWindow().getDecorView(), dir, name);
    }

    /** Writes what a window (an activity's or a dialog's decor view) shows to dir/name.png. */
    public static File capture(View root, File dir, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        int w = root.getWidth() > 0 ? root.getWidth() : 720;
        int h = root.getHeight() > 0 ? root.getHeight() : 1280;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
