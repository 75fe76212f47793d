/*
 * Declares five ranking queries, each taking a key, a page size and a page number. RankRepository
 * reads them from the network, and CachingRepository wraps them.
 */
package app.social;

import com.miralio.project.girlchat.bean.LiveRank;
import com.miralio.project.girlchat.bean.Rank;
import com.miralio.project.girlchat.bean.ResultsPage;

import io.reactivex.Observable;
import io.reactivex.Single;

/**
 * Paged rankings.
 */
public interface RankApi {

    /**
     * The only Single here; CachingRepository forwards it without caching users.
     */
    Single<ResultsPage<LiveRank>> getLiveRanks(String key, int size, int page);

    Observable<ResultsPage<Rank>> getUnlockRank(String key, int size, int page);

    Observable<ResultsPage<Rank>> getGiftRank(String key, int size, int page);

    Observable<ResultsPage<Rank>> getTipperRank(String key, int size, int page);

    Observable<ResultsPage<Rank>> getSweetRank(String key, int size, int page);
}
