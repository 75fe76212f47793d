/*
 * Lists the user operations as Observable streams. CachingRepository forwards all of them
 * unchanged except getUser and updateUser, whose replies it also caches.
 */
package app.social;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.miralio.project.girlchat.bean.BaseResponse;
import com.miralio.project.girlchat.bean.Invoice;
import com.miralio.project.girlchat.bean.ResultsPage;
import com.miralio.project.girlchat.bean.Search;
import com.miralio.project.girlchat.bean.User;
import com.google.gson.JsonObject;

import io.reactivex.Observable;

import java.util.Map;

/**
 * User account, invoice, search and review operations. CachingRepository implements it on top of
 * another UserApi.
 */
public interface UserApi {

    Observable<Invoice> getInvoices();

    Observable<Invoice> updateInvoice(@NonNull String title, @NonNull String address, @Nullable String postalCode, @Nullable String vatNumber, String company, String email);

    Observable<BaseResponse> suspendAccount(@NonNull String userId);

    Observable<String> getNotificationTopics();

    /**
     * In CachingRepository, forceRefresh false lets a cached user answer without a request, while
     * true drops the cached entry and passes the flag on to the wrapped UserApi.
     */
    Observable<User> getUser(String userId, boolean forceRefresh);

    /**
     * CachingRepository takes the emitted User as the current user and refreshes its cache entry
     * if one exists.
     */
    Observable<User> updateUser(Map<String, Object> map);

    Observable<JsonObject> reportUser(String reportedUserId, String reason);

    Observable<ResultsPage<Search>> searchUsers(String searchTerm, int page);

    Observable<BaseResponse> rejectProfilePicture(@NonNull String userId);
}
