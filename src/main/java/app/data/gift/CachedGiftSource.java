/*
 * Memoizes the gift group list from a wrapped source. The first emitted list is stored, and later
 * fetchGiftGroups calls replay it without going to the source. Live-show gift groups bypass the
 * cache and go to the source on every call.
 */
package app.data.gift;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.miralio.project.girlchat.bean.GiftGroup;
import com.google.gson.internal.$Gson$Preconditions;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.List;

import com.orhanobut.logger.Logger;

public class CachedGiftSource implements GiftGroupSource {

    @Nullable public static CachedGiftSource instance;

    @NonNull public final GiftGroupSource source;
    /**
     * Null until the first emission; in this class only cacheGroups writes it.
     */
    public List<GiftGroup> cachedGroups;

    public CachedGiftSource(@NonNull GiftGroupSource source) {
        this.source = $Gson$Preconditions.checkNotNull(source);
    }

    /**
     * Returns the first instance; the source passed on later calls is ignored.
     */
    public static CachedGiftSource getInstance(@NonNull GiftGroupSource source) {
        if (instance == null) {
            instance = new CachedGiftSource(source);
        }

        return instance;
    }

    @Override
    public Observable<List<GiftGroup>> fetchGiftGroups() {
        // Calls made before the first result arrives each reach the source, because the cache
        // fills only when data is emitted.
        if (cachedGroups != null) {
            Logger.d("gift cache");
            return Observable.just(cachedGroups);
        }

        return source.fetchGiftGroups()
                .doOnNext(this::cacheGroups);
    }

    private void cacheGroups(List<GiftGroup> giftGroups) throws Exception {
        cachedGroups = giftGroups;
    }

    @Override
    public Single<List<GiftGroup>> fetchLiveShowGiftGroups() {
        return source.fetchLiveShowGiftGroups();
    }
}
