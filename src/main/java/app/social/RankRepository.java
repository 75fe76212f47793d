/*
 * Implements RankApi by forwarding each key, size and page unchanged to the matching RankingApi
 * method obtained from ApiClient, and returns the service stream as is. It keeps no state beyond
 * the lazily created static instance; caching of ranked users happens in CachingRepository, not
 * here.
 */
package app.social;

import androidx.annotation.Nullable;

import com.miralio.project.girlchat.bean.LiveRank;
import com.miralio.project.girlchat.bean.Rank;
import com.miralio.project.girlchat.bean.ResultsPage;

import app.network.api.RankingApi;
import app.util.network.ApiClient;

import io.reactivex.Observable;
import io.reactivex.Single;

public class RankRepository implements RankApi {

    @Nullable
    public static RankRepository instance;

    /**
     * Creates the shared repository on first use; the class has no fields, so every instance
     * behaves alike.
     */
    public static RankRepository getInstance() {
        if (instance == null) {
            instance = new RankRepository();
        }
        return instance;
    }

    @Override
    public Single<ResultsPage<LiveRank>> getLiveRanks(String key, int size, int page) {
        // Live ranks map to getSingleLiveStreamRanking, and the other four methods map to
        // RankingApi methods named after their list.
        return ApiClient.getInstance()
                .create(RankingApi.class)
                .getSingleLiveStreamRanking(key, size, page);
    }

    @Override
    public Observable<ResultsPage<Rank>> getUnlockRank(String key, int size, int page) {
        return ApiClient.getInstance()
                .create(RankingApi.class)
                .getUnlockRanking(key, size, page);
    }

    @Override
    public Observable<ResultsPage<Rank>> getGiftRank(String key, int size, int page) {
        return ApiClient.getInstance()
                .create(RankingApi.class)
                .getGiftRanking(key, size, page);
    }

    @Override
    public Observable<ResultsPage<Rank>> getTipperRank(String key, int size, int page) {
        return ApiClient.getInstance()
                .create(RankingApi.class)
                .getTipperRanking(key, size, page);
    }

    @Override
    public Observable<ResultsPage<Rank>> getSweetRank(String key, int size, int page) {
        return ApiClient.getInstance()
                .create(RankingApi.class)
                .getSweetRanking(key, size, page);
    }
}
