/*
 * Implements the relation operations as network calls through the shared ApiClient. Calls go
 * either through a typed relation interface or through generic form and query requests addressed
 * by module and action names. Replies are reshaped here: raw JSON becomes a Relation, guard
 * results are reduced to the current guard, and generic paged JSON is parsed into typed user
 * pages. The setBlock and setLike calls emit the requested state rather than data read from the
 * reply.
 */
package app.relation;

import androidx.annotation.Nullable;

import com.miralio.project.girlchat.bean.Guard;
import com.miralio.project.girlchat.bean.GuardResult;
import com.miralio.project.girlchat.bean.Relation;
import com.miralio.project.girlchat.bean.ResultsPage;
import com.miralio.project.girlchat.bean.User;
import com.google.gson.JsonObject;

import app.util.GsonHelper;
import app.util.network.ApiClient;
import app.network.api.RelationApi;
import app.network.api.GenericApi;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

public class RelationApiImpl implements app.relation.RelationApi {

    @Nullable public static RelationApiImpl instance;

    public static RelationApiImpl getInstance() {
        if (instance == null) {
            instance = new RelationApiImpl();
        }
        return instance;
    }

    @Override
    public Observable<GuardResult> getGuardHistory(String userId, int count, int page) {
        // RelationApi.class here is the imported app.network.api interface. Requests guardians in
        // past mode with the given page size and page.
        return ApiClient.getInstance().create(RelationApi.class).getGuardians(
                userId,
                "past",
                count,
                page);
    }

    @Override
    public Observable<Relation> getRelation(String userId) {
        // Reads is_like and is_block from the reply; if either key is missing, get returns null
        // and getAsBoolean throws NullPointerException.
        return ApiClient.getInstance()
                .create(RelationApi.class)
                .getRelation(userId).map(x ->
                        new Relation(x.get("is_like").getAsBoolean(), x.get("is_block").getAsBoolean()));
    }

    @Override
    public Observable<Guard> getCurrentGuard(String userId) {
        // Asks for guardians in new mode and passes null for both count and page.
        return ApiClient.getInstance().create(RelationApi.class).getGuardians(userId, "new", null, null)
                .flatMap(guardResult -> {
                    // With no current guard the stream completes without an item, so subscribers
                    // never receive a null.
                    if (guardResult.getCurrentGuard() == null) {
                        return Observable.empty();
                    }
                    return Observable.just(guardResult.getCurrentGuard());
                });
    }

    @Override
    public Observable<Boolean> setBlock(String userId, boolean isBlock) {
        // The state is sent as "1" or "0", and the emitted value is the requested isBlock, not a
        // value parsed from the reply.
        return ApiClient.getInstance().create(RelationApi.class).blockFriend(userId, isBlock ? "1" : "0")
                .map(x -> isBlock);
    }

    @Override
    public Observable<Boolean> setLike(String userId, boolean isLike) {
        // Same pattern as setBlock: sends "1" or "0" and emits the requested isLike.
        return ApiClient.getInstance().create(RelationApi.class).likeFriend(userId, isLike ? "1" : "0")
                .map(x -> isLike);
    }

    @Override
    public Observable<ResultsPage<User>> getFans(int count, int page) {
        return fetchUserPage("getFans", count, page);
    }

    @Override
    public Observable<JsonObject> updateRelation(String friendUserId, int block, int like) {
        // friend_user_id is always sent, while block and like are added only when not -1. For
        // example, updateRelation("7", -1, 1) posts friend_user_id=7 and like=1 only.
        Map<String, String> map = new HashMap<>();
        map.put("friend_user_id", friendUserId);
        if (block != -1) {
            map.put("block", Integer.toString(block));
        }
        if (like != -1) {
            map.put("like", Integer.toString(like));
        }

        return ApiClient.getInstance()
                .create(GenericApi.class)
                .postFormRequest("relation", "updateRelation", map);
    }

    @Override
    public Observable<ResultsPage<User>> getLikings(int count, int page) {
        return fetchUserPage("getLikings", count, page);
    }

    @Override
    public Observable<ResultsPage<User>> getBlockedUsers(int count, int page) {
        return fetchUserPage("getBlockedUsers", count, page);
    }

    /**
     * Shared by the three user-list calls, with endpoint naming the action in module relation and
     * the page sent as now_page. The JSON reply is turned back into a string and parsed by
     * GsonHelper into a ResultsPage of User.
     */
    public final Observable<ResultsPage<User>> fetchUserPage(String endpoint, int count, int page) {
        Map map = new HashMap();
        map.put("count", Integer.toString(count));
        map.put("now_page", Integer.toString(page));
        return ApiClient.getInstance()
                .create(GenericApi.class)
                .getQueryRequest("relation", endpoint, map)
                .map(resultsPage -> GsonHelper.fromJsonResultsPage(resultsPage.toString(), User.class));
    }

}
