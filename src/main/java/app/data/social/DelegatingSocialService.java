/*
 * Forwards every SocialService call unchanged to a wrapped service and adds no caching, mapping or
 * error handling. Only the first getInstance call chooses the wrapped service; later calls return
 * that same instance whatever they pass.
 */
package app.data.social;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.miralio.project.girlchat.bean.Content;
import com.miralio.project.girlchat.bean.LikeResults;
import com.miralio.project.girlchat.bean.ResultsPage;
import com.miralio.project.girlchat.bean.UserRelationInfo;
import com.google.gson.JsonObject;
import com.google.gson.internal.$Gson$Preconditions;

import io.reactivex.Observable;

import java.util.List;

public class DelegatingSocialService implements SocialService {

    @Nullable public static DelegatingSocialService instance;

    /**
     * Checked for null at construction, so the forwarding methods use it directly.
     */
    @NonNull public final SocialService service;

    public DelegatingSocialService(@NonNull SocialService service) {
        // Gson's checkNotNull throws NullPointerException for a null service, so a half-built
        // delegate cannot exist.
        this.service = $Gson$Preconditions.checkNotNull(service);
    }

    /**
     * The argument only matters on the first call; later calls return the stored instance.
     */
    public static DelegatingSocialService getInstance(@NonNull SocialService service) {
        if (instance == null) {
            instance = new DelegatingSocialService(service);
        }
        return instance;
    }

    @Override
    public Observable<ResultsPage<Content>> searchContent(String sort,
                                                          String contentType,
                                                          String lockType,
                                                          int count,
                                                          int page) {
        // Arguments keep their order. count and page are not checked here, so zero or negative
        // values reach the wrapped service as given.
        return service.searchContent(sort, contentType, lockType, count, page);
    }

    @Override
    public Observable<LikeResults> likeContent(String contentId) {
        return service.likeContent(contentId);
    }

    @Override
    public Observable<ResultsPage<UserRelationInfo>> getWhoLikes(String contentId,
                                                                      int count,
                                                                      int page) {
        return service.getWhoLikes(contentId, count, page);
    }

    @Override
    public Observable<JsonObject> deleteContents(List<String> contentIds) {
        // The id list is handed over as given; empty lists or duplicate ids are left to the
        // wrapped service.
        return service.deleteContents(contentIds);
    }

    @Override
    public Observable<List<Content>> getUserContents(String userId,
                                                                   String contentType,
                                                                   String useType) {
        // The result is a plain list rather than a ResultsPage, so this call has no paging
        // arguments.
        return service.getUserContents(userId, contentType, useType);
    }




    @Override
    public Observable<JsonObject> updateContentTitle(String contentId, String title) {
        return service.updateContentTitle(contentId, title);
    }
}
