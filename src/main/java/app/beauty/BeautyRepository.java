package app.beauty;

import com.miralio.project.girlchat.bean.Beauty;

import io.reactivex.Single;
import io.reactivex.SingleSource;

public class BeautyRepository {

    public BeautyRemoteSource remoteSource;

    public BeautyLocalSource localSource;

    public static BeautyRepository instance;

    public BeautyRepository(BeautyLocalSource localSource, BeautyRemoteSource remoteSource) {
        this.remoteSource = remoteSource;
        this.localSource = localSource;
    }

    public static BeautyRepository getInstance(
            BeautyLocalSource localSource, BeautyRemoteSource remoteSource
    ) {
        if (instance == null) {
            instance = new BeautyRepository(localSource, remoteSource);
        }
        return instance;
    }

    /**
     * The local cache is tried first. The remote fetch is subscribed only if the cached Beauty
     * fails isValid. If neither source is valid, a default-built Beauty is emitted.
     */
    public Single<Beauty> loadBeautyConfig() {
        return Single.concat(localSource.loadBeauty(),
                remoteSource.fetchBeauty())
                .filter(Beauty::isValid).first(new Beauty.Builder().build());
    }

    /**
     * The local cache is written only after the upload succeeds. It stores the object the server
     * returns, not the argument.
     */
    public Single<Beauty> saveBeauty(Beauty beauty) {
        return remoteSource.uploadBeauty(beauty)
                .flatMap(this::persistLocally);
    }

    // Using flat map to persist the beauty response from network in local
    // cache (shared preference) before returning it.

    // map: Transform the items emitted by an Observable by applying a function to
    // each item.

    // flatmap: Transform the items emitted by an Observable into Observables, then
    // flatten the emissions from those into a single Observable

    private SingleSource persistLocally(Beauty beauty) throws Exception {
        return localSource.saveBeauty(beauty);
    }
}
