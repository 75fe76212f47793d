/*
 * Declares the user-relation operations: reading and setting like and block state, reading guard
 * history and the current guard, and paging through fans, liked users and blocked users. Each
 * paged method takes a page size and a page number.
 */
package app.relation;

import com.miralio.project.girlchat.bean.Guard;
import com.miralio.project.girlchat.bean.GuardResult;
import com.miralio.project.girlchat.bean.Relation;
import com.miralio.project.girlchat.bean.ResultsPage;
import com.miralio.project.girlchat.bean.User;
import com.google.gson.JsonObject;

import io.reactivex.Observable;

public interface RelationApi {
    Observable<GuardResult> getGuardHistory(String userId, int count, int page);

    Observable<Relation> getRelation(String userId);

    Observable<Guard> getCurrentGuard(String userId);

    Observable<Boolean> setBlock(String userId, boolean isBlock);

    Observable<Boolean> setLike(String userId, boolean isLike);

    /**
     * Sets block and like in one call; in the implementations shown, -1 for either value means it
     * is not changed.
     */
    @Deprecated
    Observable<JsonObject> updateRelation(String friendUserId, int block, int like);

    Observable<ResultsPage<User>> getFans(int count, int page);

    Observable<ResultsPage<User>> getLikings(int count, int page);

    Observable<ResultsPage<User>> getBlockedUsers(int count, int page);
}
