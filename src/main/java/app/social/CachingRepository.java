/*
 * Sits in front of a UserApi, a RankApi and a FeedApi, forwarding most calls unchanged and caching
 * users seen in replies. userCache maps user id to the latest User from getUser, the user feed and
 * four of the rank lists, and getUser answers from it unless asked to refresh. Pages of the
 * getTrackFeed feed are also kept in feedCache for sixty seconds. getCurrentUser keeps the user
 * whose id is stored under user_id in preferences in memory. markRefreshRequired, markFeedStale
 * and clearCache make the next read of those values go back to the wrapped APIs.
 */
package app.social;

import android.annotation.SuppressLint;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.miralio.project.girlchat.App;
import com.miralio.project.girlchat.bean.BaseResponse;
import com.miralio.project.girlchat.bean.Invoice;
import com.miralio.project.girlchat.bean.LiveItem;
import com.miralio.project.girlchat.bean.LiveRank;
import com.miralio.project.girlchat.bean.Rank;
import com.miralio.project.girlchat.bean.ResultsPage;
import com.miralio.project.girlchat.bean.SayHiResults;
import com.miralio.project.girlchat.bean.Search;
import com.miralio.project.girlchat.bean.User;
import com.google.gson.JsonObject;

import app.util.PrefsUtil;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.LinkedHashMap;
import java.util.Map;

public class CachingRepository implements UserApi, FeedApi, RankApi {

    @Nullable
    public static CachingRepository instance;

    @NonNull
    public final UserApi userApi;

    @NonNull
    public final RankApi rankApi;

    @NonNull
    public final FeedApi feedApi;

    /**
     * Lazily created by getUser, getUserFeed and the four caching rank methods, and the private
     * cache helpers assume one of those has run first. It has no size limit, and only clearCache
     * empties it.
     */
    public Map<String, User> userCache;
    /**
     * Holds getTrackFeed pages keyed by page number. It is cleared when page 0 of any feed is
     * requested from the network, but not by clearCache.
     */
    public SparseArray<ResultsPage<User>> feedCache;
    private User currentUser;
    /**
     * Epoch milliseconds after which cached getTrackFeed pages expire; 0 means every page is
     * treated as expired.
     */
    public long feedCacheTime;
    /**
     * When true, getCurrentUser refetches with forceRefresh, and the flag is cleared only when
     * that stream completes.
     */
    public boolean refreshRequired = false;
    /**
     * Set by markFeedStale to bypass feedCache; it is reset when a new getTrackFeed page is
     * stored.
     */
    public boolean feedStale = false;

    public CachingRepository(@NonNull UserApi userApi, @NonNull RankApi rankApi, @NonNull FeedApi feedApi) {
        this.userApi = userApi;
        this.rankApi = rankApi;
        this.feedApi = feedApi;
    }

    private void clearRefreshRequired() throws Exception {
        refreshRequired = false;
    }

    /**
     * Keeps the current user in step with an update and refreshes the user's cache entry only if
     * it already exists; a user not yet cached is not added.
     */
    private void cacheUpdatedUser(User user) throws Exception {
        currentUser = user;

        if (userCache != null && userCache.containsKey(user.getId())) {
            userCache.put(user.getId(), user);
        }
    }

    public void markRefreshRequired() {
        refreshRequired = true;
    }

    public void markFeedStale() {
        feedStale = true;
    }

    public static CachingRepository getInstance(@NonNull UserApi userApi, @NonNull RankApi rankApi, @NonNull FeedApi feedApi) {
        if (instance == null) {
            instance = new CachingRepository(userApi, rankApi, feedApi);
        }
        return instance;
    }

    @Override
    public Single<ResultsPage<LiveRank>> getLiveRanks(String key, int size, int page) {
        return rankApi.getLiveRanks(key, size, page);
    }

    @Override
    @SuppressLint("CheckResult")
    public Observable<ResultsPage<User>> getUserFeed(String endpoint, int size, int page) {
        if (userCache == null) {
            userCache = new LinkedHashMap<>();
        }

        if (feedCache == null) {
            feedCache = new SparseArray<>();
        }

        // "getTrackFeed" pages are served from cache until they expire or are marked stale
        if (endpoint.equals("getTrackFeed") && !feedStale && System.currentTimeMillis() < feedCacheTime && feedCache.get(page) != null) {
            // A cache hit returns without touching the network or feedCache, so a page 0 hit does
            // not clear the other cached pages.
            return Observable.just(feedCache.get(page));
        }

        // A page 0 request that gets this far drops every cached page, whatever the endpoint. Each
        // later track page must then come from the network again until it is stored once more.
        if (page == 0) {
            feedCache.clear();
        }

        // Each reply's users go into userCache; only getTrackFeed replies are stored in feedCache
        // and restart the sixty-second expiry.
        return feedApi.getUserFeed(endpoint, size, page)
                .doOnNext(result -> cacheFeedPage(endpoint, page, result));
    }

    @Override
    public Observable<Invoice> getInvoices() {
        return userApi.getInvoices();
    }

    @Override
    public Observable<ResultsPage<LiveItem>> getLiveFeed(int size, int page) {
        return feedApi.getLiveFeed(size, page);
    }

    @Override
    public Observable<Invoice> updateInvoice(@NonNull String title, @NonNull String address, @Nullable String postalCode, @Nullable String vatNumber, String company, String email) {
        return userApi.updateInvoice(title, address, postalCode, vatNumber, company, email);
    }

    @Override
    public Observable<SayHiResults> sayHi(String receiverUserId) {
        return feedApi.sayHi(receiverUserId);
    }

    @Override
    public Observable<BaseResponse> suspendAccount(@NonNull String userId) {
        return userApi.suspendAccount(userId);
    }

    @Override
    public Observable<String> getNotificationTopics() {
        return userApi.getNotificationTopics();
    }

    @Override
    public Observable<User> getUser(String userId, boolean forceRefresh) {
        if (userCache == null) {
            userCache = new LinkedHashMap<>();
        }

        // A cached user is returned as a completed one-item stream without a request. With
        // forceRefresh the entry is removed first, so if the request then fails, the user is no
        // longer cached.
        User cachedUser = getCachedUser(userId);
        if (cachedUser != null) {
            if (!forceRefresh) {
                return Observable.just(cachedUser);
            } else {
                userCache.remove(userId);
            }
        }

        // forceRefresh is also passed to the wrapped UserApi, and the reply is stored under the id
        // it carries, not under the requested userId.
        return userApi.getUser(userId, forceRefresh)
                .doOnNext(this::cacheUser);
    }

    @Override
    public Observable<ResultsPage<Rank>> getUnlockRank(String key, int size, int page) {
        if (userCache == null) {
            userCache = new LinkedHashMap<>();
        }

        return rankApi.getUnlockRank(key, size, page)
                .doOnNext(this::cacheUnlockRankPage);
    }

    @Override
    public Observable<User> updateUser(Map<String, Object> map) {
        return userApi.updateUser(map).doOnNext(this::cacheUpdatedUser);
    }

    @Override
    public Observable<ResultsPage<Rank>> getGiftRank(String key, int size, int page) {
        if (userCache == null) {
            userCache = new LinkedHashMap<>();
        }

        return rankApi.getGiftRank(key, size, page)
                .doOnNext(this::cacheGiftRankPage);
    }

    @Override
    public Observable<ResultsPage<Rank>> getTipperRank(String key, int size, int page) {
        if (userCache == null) {
            userCache = new LinkedHashMap<>();
        }

        return rankApi.getTipperRank(key, size, page)
                .doOnNext(this::cacheTipperRankPage);
    }

    @Override
    public Observable<JsonObject> reportUser(String reportedUserId, String reason) {
        return userApi.reportUser(reportedUserId, reason);
    }

    @Override
    public Observable<ResultsPage<Search>> searchUsers(String searchTerm, int page) {
        return userApi.searchUsers(searchTerm, page);
    }

    @Override
    public Observable<ResultsPage<Rank>> getSweetRank(String key, int size, int page) {
        if (userCache == null) {
            userCache = new LinkedHashMap<>();
        }

        return rankApi.getSweetRank(key, size, page)
                .doOnNext(this::cacheSweetRankPage);
    }

    @Override
    public Observable<BaseResponse> rejectProfilePicture(@NonNull String userId) {
        return userApi.rejectProfilePicture(userId);
    }

    /**
     * Empties userCache, expires feed pages by zeroing feedCacheTime, and makes getCurrentUser
     * refetch with forceRefresh; the feedCache entries themselves are not removed.
     */
    public void clearCache() {
        if (userCache != null) {
            userCache.clear();
        }
        feedCacheTime = 0;
        currentUser = null;
        refreshRequired = true;
    }

    public Observable<User> getCurrentUser() {
        // With no cached current user or with a refresh pending, it reads the stored user_id and
        // fetches through getUser, forcing a refresh only when refreshRequired is set. A stream
        // that errors never completes, so refreshRequired stays true and the next call tries
        // again.
        if (currentUser == null || refreshRequired) {
            String currentUserId = (String) PrefsUtil.get(App.getInstance().getApplicationContext(), "user_id", "");
            return getUser(currentUserId, refreshRequired)
                    .doOnNext(this::setCurrentUser)
                    .doOnComplete(this::clearRefreshRequired);
        } else {
            return Observable.just(currentUser);
        }
    }

    private void setCurrentUser(User currentUser) throws Exception {
        this.currentUser = currentUser;
    }

    /**
     * Runs synchronously inside doOnNext, storing each ranked user under its id before the page
     * reaches the subscriber. The tipper, gift and unlock helpers below do the same for their
     * lists.
     */
    private void cacheSweetRankPage(ResultsPage<Rank> response) throws Exception {
        Observable.fromIterable(response.getData())
                .subscribe(this::cacheSweetRank);
    }

    private void cacheSweetRank(Rank rank) throws Exception {
        userCache.put(rank.getUser().getId(), rank.getUser());
    }

    private void cacheTipperRankPage(ResultsPage<Rank> response) throws Exception {
        Observable.fromIterable(response.getData())
                .subscribe(this::cacheTipperRank);
    }

    private void cacheTipperRank(Rank rank) throws Exception {
        userCache.put(rank.getUser().getId(), rank.getUser());
    }

    private void cacheGiftRankPage(ResultsPage<Rank> response) throws Exception {
        Observable.fromIterable(response.getData())
                .subscribe(this::cacheGiftRank);
    }

    private void cacheGiftRank(Rank rank) throws Exception {
        userCache.put(rank.getUser().getId(), rank.getUser());
    }

    private void cacheUnlockRankPage(ResultsPage<Rank> response) throws Exception {
        Observable.fromIterable(response.getData())
                .subscribe(this::cacheUnlockRank);
    }

    private void cacheUnlockRank(Rank rank) throws Exception {
        userCache.put(rank.getUser().getId(), rank.getUser());
    }

    /**
     * Returns null when the cache is missing or empty, or when it has no entry for userId.
     */
    public final User getCachedUser(@NonNull String userId) {
        if (userCache != null && !userCache.isEmpty()) {
            return userCache.get(userId);
        }

        return null;
    }

    private void cacheUser(User user) throws Exception {
        userCache.put(user.getId(), user);
    }

    /**
     * A track page sets the expiry to now plus 60 * 1000 ms: stored at t = 5,000 ms, pages are
     * served while the clock reads below 65,000. Storing any later page moves that one deadline
     * for all cached pages.
     */
    private void cacheFeedPage(String endpoint, int page, ResultsPage<User> response) throws Exception {
        Observable.fromIterable(response.getData())
                .subscribe(this::cacheFeedUser);

        if (endpoint.equals("getTrackFeed")) {
            feedCacheTime = System.currentTimeMillis() + 60 * 1000;
            feedCache.put(page, response);
            feedStale = false;
        }
    }

    private void cacheFeedUser(User user) throws Exception {
        userCache.put(user.getId(), user);
    }
}
