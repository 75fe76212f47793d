/*
 * Default SchedulerProvider that hands out RxJava's shared IO and computation schedulers and the
 * Android main-thread scheduler through one lazily created instance.
 */
package app.network.scheduler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class DefaultSchedulerProvider implements SchedulerProvider {

    @Nullable
    public static DefaultSchedulerProvider instance;

    /**
     * Synchronized, so concurrent first calls still create only one provider; every later call
     * returns that same object.
     */
    public static synchronized DefaultSchedulerProvider getInstance() {
        if (instance == null) {
            instance = new DefaultSchedulerProvider();
        }
        return instance;
    }

    @NonNull
    @Override
    public Scheduler io() {
        return Schedulers.io();
    }

    @NonNull
    @Override
    public Scheduler mainThread() {
        return AndroidSchedulers.mainThread();
    }

    @NonNull
    @Override
    public Scheduler computation() {
        return Schedulers.computation();
    }
}
