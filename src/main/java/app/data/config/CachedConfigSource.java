/*
 * Wraps another config source so that each config it emits also pushes its live-showing flag into
 * a shared BehaviorSubject, which replays the latest flag to new subscribers.
 * getLiveShowingSubject starts a background fetch only while the subject holds no value, and
 * setLiveShowing lets callers push a flag directly.
 */
package app.data.config;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.miralio.project.girlchat.bean.Config;
import com.google.gson.internal.$Gson$Preconditions;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

public class CachedConfigSource implements ConfigSource {

    @Nullable public static CachedConfigSource instance;

    @NonNull public final ConfigSource source;

    public BehaviorSubject<Boolean> liveShowingSubject = BehaviorSubject.create();

    public CachedConfigSource(@NonNull ConfigSource source) {
        this.source = $Gson$Preconditions.checkNotNull(source);
    }

    /**
     * Returns the first instance created; the source passed on later calls is ignored.
     */
    public static CachedConfigSource getInstance(@NonNull ConfigSource source) {
        if (instance == null) {
            instance = new CachedConfigSource(source);
        }
        return instance;
    }

    @Override
    public Observable<Config> fetchConfig() {
        // Configs pass through unchanged; the flag is pushed as a side effect on the emitting
        // thread.
        return source.fetchConfig()
                .doOnNext(this::onConfigLoaded);
    }

    private void onConfigLoaded(Config config) throws Exception {
        liveShowingSubject.onNext(config.isLiveShowing());
    }

    public BehaviorSubject<Boolean> getLiveShowingSubject() {
        if (!liveShowingSubject.hasValue()) {
            // Errors are swallowed, so a failed fetch leaves the subject empty and the next call
            // tries again.
            fetchConfig().subscribeOn(Schedulers.io()).subscribe(config -> { }, throwable -> { });
        }
        return liveShowingSubject;
    }

    public void setLiveShowing(boolean isLiveShowing) {
        liveShowingSubject.onNext(isLiveShowing);
    }
}
