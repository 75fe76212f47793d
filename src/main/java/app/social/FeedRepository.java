/*
 * Implements FeedApi with no caching or state beyond its lazily created static instance. Both feed
 * calls go to BoardApi and sayHi goes to SayHiApi, each obtained from ApiClient on every call.
 */
package app.social;

import androidx.annotation.Nullable;

import com.miralio.project.girlchat.bean.LiveItem;
import com.miralio.project.girlchat.bean.RequestSayHi;
import com.miralio.project.girlchat.bean.ResultsPage;
import com.miralio.project.girlchat.bean.SayHiResults;
import com.miralio.project.girlchat.bean.User;

import app.network.api.BoardApi;
import app.network.api.SayHiApi;
import app.util.network.ApiClient;

import io.reactivex.Observable;

public class FeedRepository implements FeedApi {

    @Nullable
    public static FeedRepository instance;

    public static FeedRepository getInstance() {
        if (instance == null) {
            instance = new FeedRepository();
        }

        return instance;
    }

    @Override
    public Observable<ResultsPage<User>> getUserFeed(String endpoint, int size, int page) {
        // endpoint is passed through as given, so the name CachingRepository compares against,
        // getTrackFeed, reaches getBoard unchanged.
        return ApiClient.getInstance().create(BoardApi.class).getBoard(endpoint, size, page);
    }

    @Override
    public Observable<ResultsPage<LiveItem>> getLiveFeed(int size, int page) {
        return ApiClient.getInstance().create(BoardApi.class).getLiveShowFeed(size, page);
    }

    @Override
    public Observable<SayHiResults> sayHi(String receiverUserId) {
        // Only the receiver id is sent, wrapped in a RequestSayHi object.
        return ApiClient.getInstance().create(SayHiApi.class).sayHi(new RequestSayHi(receiverUserId));
    }
}
