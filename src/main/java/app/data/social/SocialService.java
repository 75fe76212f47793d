package app.data.social;

import com.miralio.project.girlchat.bean.Content;
import com.miralio.project.girlchat.bean.LikeResults;
import com.miralio.project.girlchat.bean.ResultsPage;
import com.miralio.project.girlchat.bean.UserRelationInfo;
import com.google.gson.JsonObject;

import io.reactivex.Observable;

import java.util.List;

/**
 * Social operations (content search, likes, user relations, statuses, feed and reports), each
 * returned as an observable.
 */
public interface SocialService {

    Observable<ResultsPage<Content>> searchContent(String userId,
                                                   String token,
                                                   String query,
                                                   int pageNo,
                                                   int pageSize);

    Observable<LikeResults> getLikeResults(String token);

    Observable<ResultsPage<UserRelationInfo>> getUserRelations(String userId,
                                                               int typeForFollow,
                                                               int pageNo);

    /**
     * Takes a list of ids and hands back the raw JSON response without mapping it to a bean.
     */
    Observable<JsonObject> fetchStatuses(List<String> ids);

    Observable<List<Content>> getFeedContent(String followMode,
                                                        String nextCursor,
                                                        String category);



    /**
     * Reports a user by type and returns the raw JSON reply.
     */
    Observable<JsonObject> submitReport(String type, String userId);
}
