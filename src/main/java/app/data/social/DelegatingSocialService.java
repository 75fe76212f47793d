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

/**
 * Forwards every call unchanged to the wrapped service. It adds no caching, mapping or error
 * handling of its own.
 */
public class DelegatingSocialService implements SocialService {

    @Nullable public static DelegatingSocialService instance;

    @NonNull public final SocialService service;

    public DelegatingSocialService(@NonNull SocialService service) {
        // Fails fast with a NullPointerException if no service is given.
        this.service = $Gson$Preconditions.checkNotNull(service);
    }

    /**
     * The first call fixes the wrapped service. Later calls return the same instance and ignore
     * their argument.
     */
    public static DelegatingSocialService getInstance(@NonNull SocialService service) {
        if (instance == null) {
            instance = new DelegatingSocialService(service);
        }
        return instance;
    }

    @Override
    public Observable<ResultsPage<Content>> searchContent(String userId,
                                                          String token,
                                                          String query,
                                                          int pageNo,
                                                          int pageSize) {
        return service.searchContent(userId, token, query, pageNo, pageSize);
    }

    @Override
    public Observable<LikeResults> getLikeResults(String token) {
        return service.getLikeResults(token);
    }

    @Override
    public Observable<ResultsPage<UserRelationInfo>> getUserRelations(String userId,
                                                                      int typeForFollow,
                                                                      int pageNo) {
        return service.getUserRelations(userId, typeForFollow, pageNo);
    }

    @Override
    public Observable<JsonObject> fetchStatuses(List<String> uids) {
        return service.fetchStatuses(uids);
    }

    @Override
    public Observable<List<Content>> getFeedContent(String userId,
                                                                   String token,
                                                                   String category) {
        // Arguments pass through by position in interface order, so the parameter names here do
        // not change what the wrapped service receives.
        return service.getFeedContent(userId, token, category);
    }




    @Override
    public Observable<JsonObject> submitReport(String reportType, String reportedUserId) {
        return service.submitReport(reportType, reportedUserId);
    }
}
