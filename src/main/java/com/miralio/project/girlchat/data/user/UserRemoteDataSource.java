/*
 * Handles user account requests through one lazily created shared instance, using dedicated
 * UserApi endpoints for invoices and reviews and GenericApi calls naming the "user" module and an
 * action for the rest. Most GenericApi results are unwrapped from JSON. getUser and updateUser
 * read the user_info object into a User, and updateUser then turns a rejected photo or nickname
 * into a ServerException error. getNotificationTopics emits each topic string separately, and
 * searchUsers converts the whole response into a ResultsPage of Search.
 */
package com.miralio.project.girlchat.data.user;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;

import com.miralio.project.girlchat.bean.BaseResponse;
import com.miralio.project.girlchat.bean.Invoice;
import com.miralio.project.girlchat.bean.ResultsPage;
import com.miralio.project.girlchat.bean.Search;
import com.miralio.project.girlchat.bean.User;
import com.miralio.project.girlchat.errorhandle.ServerException;
import com.miralio.project.girlchat.util.LogUtil;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import app.network.api.GenericApi;
import app.network.api.UserApi;
import app.util.GsonHelper;
import app.util.network.ApiClient;

import io.reactivex.Observable;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserRemoteDataSource implements app.social.UserApi {
    @Nullable
    public static UserRemoteDataSource instance;

    /**
     * Creates the instance on the first call and returns that same object afterward; the field is
     * public, so it can be replaced from outside.
     */
    public static UserRemoteDataSource getInstance() {
        if (instance == null) {
            instance = new UserRemoteDataSource();
        }

        return instance;
    }

    /**
     * 取得付款資訊
     */
    @Override
    public Observable<Invoice> getInvoices() {
        return ApiClient.getInstance().create(UserApi.class).getInvoice();
    }

    @Override
    public Observable<Invoice> updateInvoice(@NonNull String title, @NonNull String address, String postalCode, String vatNumber, String company, String email) {
        return ApiClient.getInstance().create(UserApi.class).updateInvoice(title, address,postalCode, vatNumber, company, email);
    }

    /**
     * 封鎖 user
     */
    @Override
    public Observable<BaseResponse> suspendAccount(@NonNull String userId) {
        // Suspending passes 1 as the second argument and null as the third; rejectProfilePicture swaps them.
        return ApiClient.getInstance().create(UserApi.class).reviewUser(userId, 1, null);
    }

    @Override
    public Observable<BaseResponse> rejectProfilePicture(@NonNull String userId) {
        return ApiClient.getInstance().create(UserApi.class).reviewUser(userId, null, 1);
    }

    /**
     * 取得使用者的通知 topics
     */
    @Override
    public Observable<String> getNotificationTopics() {
        // An empty ArrayMap sends no parameters. flatMapIterable emits each topic as its own item,
        // so a response with topics ["a","b","c"] yields three separate strings; if topics is
        // missing, parseTopics returns null and the stream errors.
        return ApiClient.getInstance()
                .create(GenericApi.class)
                .getQueryRequest("user",
                        "getUserNotificationTopics",
                        new ArrayMap<>())
                .flatMapIterable(this::parseTopics);
    }

    @Override
    public Observable<User> getUser(String userId, boolean hasValidate) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", userId);

        return ApiClient.getInstance()
                .create(GenericApi.class)
                .getQueryRequest("user",
                        "getUserInfo",
                        params).map(jsonObject -> {
                    // If user_info is absent, getAsJsonObject returns null, Gson returns null for
                    // it, and the map step fails because RxJava map does not accept null results.
                    return new Gson().fromJson(jsonObject.getAsJsonObject("user_info"), User.class);
                });

    }

    @Override
    public Observable<User> updateUser(Map<String, Object> parameters) {
        return ApiClient.getInstance()
                .create(GenericApi.class)
                .postJsonRequest(
                        "user",
                        "updateUserInfo",
                        parameters)
                .map(jsonObject ->
                        GsonHelper.fromJson(jsonObject.get("user_info").toString(), User.class))
                .doOnNext(user -> {
                    //user 驗證結果不通過時拋出 exception
                    if (user.isPhotoRejected()) {
                        throw new ServerException(101, user.getProfile_picture_reject_reason());
                    } else if (user.isNicknameRejected()) {
                        throw new ServerException(102, user.getNickname_reject_reason());
                    }
                });
    }

    @Override
    public Observable<JsonObject> reportUser(String reportedUserId, String reason) {
        Map<String, String> params = new ArrayMap<>();
        params.put("reported_user_id", reportedUserId);
        params.put("report_reason", reason);

        // Unlike the JSON posts in this class, this one goes through postFormRequest with a map of
        // string values only.
        return ApiClient.getInstance()
                .create(GenericApi.class)
                .postFormRequest("user",
                        "reportUser",
                        params);

    }

    /**
     * 搜尋User
     */
    @Override
    public Observable<ResultsPage<Search>> searchUsers(String text, int page) {
        Map<String, Object> params = new ArrayMap<>();
        params.put("keyword", text);
        // Asks for the given page, 30 results a page.
        params.put("now_page", page);
        params.put("count", 30);

        return ApiClient.getInstance().create(GenericApi.class).postJsonRequest(
                        "user",
                        "searchUser",
                        params)
                .map(jsonObject -> GsonHelper.fromJsonResultsPage(jsonObject.toString(), Search.class));
    }

    // 解析回傳的 topic 列表
    private Iterable<String> parseTopics(JsonObject response) throws Exception {
        JsonArray jsonArray = response.getAsJsonArray("topics");
        Type listType = new TypeToken<List<String>>(){}.getType();
        // The count is logged only when the array exists; a null array still reaches fromJson,
        // which then returns null.
        if (jsonArray != null) {
            LogUtil.d("取得關注者 FCM Topic Token：共" + jsonArray.size() + "筆 ... ");
        }
        return new Gson().fromJson(jsonArray, listType);
    }
}
