/*
 * Reaches the content endpoints in two ways through one lazily created shared instance. Search,
 * like and who-likes go to dedicated ContentApi methods with their arguments passed straight
 * through. Delete, per-user listing and title update go through GenericApi, naming the "content"
 * module and an action string and passing a parameter map. Only getUserContents changes the
 * response, mapping the returned JsonObject to a List of Content with parseContents.
 */
package com.miralio.project.girlchat.data.content;

import android.util.ArrayMap;

import androidx.annotation.Nullable;

import com.miralio.project.girlchat.bean.Content;
import com.miralio.project.girlchat.bean.LikeResults;
import com.miralio.project.girlchat.bean.ResultsPage;
import com.miralio.project.girlchat.bean.UserRelationInfo;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import app.network.api.ContentApi;
import app.network.api.GenericApi;
import app.data.social.SocialService;
import app.util.network.ApiClient;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 處理與遠端 API 相關的呼叫
 */
public class ContentRemoteDataSource implements SocialService {

    @Nullable
    public static ContentRemoteDataSource instance;

    /**
     * Creates the instance on the first call and returns that same object afterward; the public
     * field can also be replaced from outside.
     */
    public static ContentRemoteDataSource getInstance() {
        if (instance == null) {
            instance = new ContentRemoteDataSource();
        }

        return instance;
    }

    /* 搜尋或取得 content list */
    @Override
    public Observable<ResultsPage<Content>> searchContent(String sort, String contentType, String lockType, int count, int page) {
        // Arguments are forwarded in the same order they arrive: sort, contentType, lockType,
        // count, page.
        return ApiClient.getInstance().create(ContentApi.class).getContents(sort, contentType, lockType, count, page);
    }

    /* 對 content 按讚 */
    @Override
    public Observable<LikeResults> likeContent( String contentId) {
        return ApiClient.getInstance().create(ContentApi.class).likeContent(contentId);
    }

    /* 對 content 取得誰按過讚 */
    @Override
    public Observable<ResultsPage<UserRelationInfo>> getWhoLikes(String contentId, int count, int page) {
        return ApiClient.getInstance().create(ContentApi.class).getWhoLikes(contentId, count, page);
    }

    /** 刪除 contents */
    @Override
    public Observable<JsonObject> deleteContents(List<String> contentIds) {
        Map<String, Object> params = new HashMap<>();
        // The whole id list goes under the single key "content"; no check is made for an empty
        // list.
        params.put("content", contentIds);

        return ApiClient.getInstance().create(GenericApi.class).postJsonRequest(
                "content",
                "deleteContents",
                params);
    }

    /*
     * 以下是用 generic api
     */

    /** content api: 取得 contentInfo 列表*/
    @Override
    public Observable<List<Content>> getUserContents(String userId, String contentType, String useType) {
        // HashMap accepts null values, so a null argument is put into the map as null rather than
        // being dropped here.
        Map<String, String> params = new HashMap<>();
        params.put("user_id", userId);
        params.put("content_type", contentType);
        params.put("use_type", useType);

        // The map step runs parseContents on each response, so a parse failure becomes an error on
        // this Observable.
        return ApiClient.getInstance().create(GenericApi.class)
                .getQueryRequest("content", "getContents", params)
                .map(jsonObject -> parseContents(jsonObject));
    }

    /** content api: 更新 content 標題 */
    @Override
    public Observable<JsonObject> updateContentTitle(String contentId, String title) {
        Map<String,Object> params = new ArrayMap<>();
        params.put("content_id", contentId);
        params.put("content_title", title);

        return ApiClient.getInstance().create(GenericApi.class).postJsonRequest(
                "content",
                "updateContentInfo",
                params);
    }

    /**
     * If "content_infos" is absent, Gson returns null for the null element, and the map step in
     * getUserContents then fails because RxJava map rejects null results.
     */
    private List<Content> parseContents(JsonObject response) throws Exception {
        // The TypeToken gives Gson the generic list type, so elements become Content objects
        // rather than generic maps; if content_infos holds something other than an array,
        // getAsJsonArray throws ClassCastException.
        return new Gson().fromJson(response.getAsJsonArray("content_infos"),
                new TypeToken<List<Content>>(){}.getType());
    }

}
