/*
 * Declares the feed calls; FeedRepository serves them from the network, and CachingRepository
 * wraps one, caching users and getTrackFeed pages from getUserFeed.
 */
package app.social;

import com.miralio.project.girlchat.bean.LiveItem;
import com.miralio.project.girlchat.bean.ResultsPage;
import com.miralio.project.girlchat.bean.SayHiResults;
import com.miralio.project.girlchat.bean.User;

import io.reactivex.Observable;

public interface FeedApi {

    Observable<ResultsPage<User>> getUserFeed(String endpoint, int size, int page);

    Observable<ResultsPage<LiveItem>> getLiveFeed(int size, int page);

    Observable<SayHiResults> sayHi(String receiverUserId);
}
