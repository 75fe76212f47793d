/*
 * Declares the content operations a backing service must provide. Each returns an RxJava
 * Observable that callers compose into streams. The two paged queries take a count and a page
 * number and wrap their results in ResultsPage. The other methods return a plain list, a like
 * result or raw JSON.
 */
package app.data.social;

import com.miralio.project.girlchat.bean.Content;
import com.miralio.project.girlchat.bean.LikeResults;
import com.miralio.project.girlchat.bean.ResultsPage;
import com.miralio.project.girlchat.bean.UserRelationInfo;
import com.google.gson.JsonObject;

import io.reactivex.Observable;

import java.util.List;

/**
 * Content operations (search, likes, who liked, deletion, a user's contents and title updates), each
 * returned as an observable.
 */
public interface SocialService {

    /**
     * sort, contentType and lockType are free-form strings; this interface fixes no set of allowed
     * values.
     */
    Observable<ResultsPage<Content>> searchContent(String sort,
                                                   String contentType,
                                                   String lockType,
                                                   int count,
                                                   int page);

    Observable<LikeResults> likeContent(String contentId);

    /**
     * Pages through the users who liked one content, using the same count and page pair as
     * searchContent.
     */
    Observable<ResultsPage<UserRelationInfo>> getWhoLikes(String contentId,
                                                               int count,
                                                               int page);

    /**
     * Takes several ids in one call and returns the raw JSON reply rather than a typed result.
     */
    Observable<JsonObject> deleteContents(List<String> contentIds);

    /**
     * Returns the whole list at once, with no paging.
     */
    Observable<List<Content>> getUserContents(String userId,
                                                        String contentType,
                                                        String useType);



    /**
     * Updates a content's title and returns the raw JSON reply.
     */
    Observable<JsonObject> updateContentTitle(String contentId, String title);
}
