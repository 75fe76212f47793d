package app.social;

import com.miralio.project.girlchat.bean.LiveRank;
import com.miralio.project.girlchat.bean.Rank;
import com.miralio.project.girlchat.bean.ResultsPage;

import io.reactivex.Observable;
import io.reactivex.Single;

/**
 * Paged rankings. RankRepository maps each method to a differently named server ranking.
 */
public interface RankApi {

    Single<ResultsPage<LiveRank>> getLiveRanks(String key, int size, int page);

    Observable<ResultsPage<Rank>> getWeeklyRank(String key, int size, int page);

    Observable<ResultsPage<Rank>> getFanRank(String key, int size, int page);

    Observable<ResultsPage<Rank>> getMonthlyRank(String key, int size, int page);

    Observable<ResultsPage<Rank>> getTotalRank(String key, int size, int page);
}
