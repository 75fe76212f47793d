/*
 * Forwards call signalling and call history requests to the remote CallApi through one lazily
 * created shared instance. Each method builds a CallApi proxy from ApiClient and returns its
 * Observable unchanged, so the caller subscribes and handles errors. Three methods reshape their
 * arguments first: sendIceCandidates turns the candidate list into JSON text, startCall turns the
 * video flag into an action name, and endCall turns a nullable Boolean into "1", "0" or null.
 */
package com.miralio.project.girlchat.data.call;

import android.util.ArrayMap;

import androidx.annotation.Nullable;

import com.miralio.project.girlchat.bean.CallLog;
import com.miralio.project.girlchat.bean.CallResult;
import com.miralio.project.girlchat.bean.ResultsPage;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import app.network.api.CallApi;
import app.util.network.ApiClient;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import org.webrtc.IceCandidate;

/**
 * 處理與遠端 API 相關的呼叫
 */
public class CallRemoteDataSource implements app.call.remote.CallApi {
    @Nullable
    public static CallRemoteDataSource instance;

    /**
     * Creates the instance on the first call and returns that same object on later calls; because
     * the field is public, anything that assigns it changes what this returns.
     */
    public static CallRemoteDataSource getInstance() {
        if (instance == null) {
            instance = new CallRemoteDataSource();
        }

        return instance;
    }

    @Override
    public Observable<JsonObject> getSdpAndIceCandidates(String callId, String callRole) {
        return ApiClient.getInstance().create(CallApi.class).getSdpAndIceCandidates(callId, callRole);
    }

    /** 接收方取得發案方 Session Description Protocol 資訊，可開始通話 */
    @Override
    public Observable<CallResult> answerCall(String callId) {
        return ApiClient.getInstance().create(CallApi.class).answerCall(callId);
    }

    /** 接收方接聽通話 */
    @Override
    public Observable<JsonObject> callConnected(String callId) {
        return ApiClient.getInstance().create(CallApi.class).callConnected(callId);
    }

    /** 拒絕通話 */
    @Override
    public Observable<JsonObject> cancelCall(String callId) {
        return ApiClient.getInstance().create(CallApi.class).cancelCall(callId);
    }

    /** 推送 SDP 與 ice candidates 給 server 的 api */
    @Override
    public Observable<JsonObject> sendIceCandidates(String callId, String sessionDescription, List<IceCandidate> iceCandidates) {
        //Json 化 ice candidates
        JsonElement jsonElementIce = new Gson().toJsonTree(iceCandidates,
                new TypeToken<List<IceCandidate>>() {}.getType()).getAsJsonArray();

        // Sized for the three keys below. The candidates go as one JSON array string, not a nested
        // structure, so two candidates become text like "[{...},{...}]" under ice_candidates.
        Map<String, Object> params = new ArrayMap<>(3);
        params.put("call_id", callId);
        params.put("sdp", sessionDescription);
        params.put("ice_candidates", jsonElementIce.toString());

        return ApiClient.getInstance().create(CallApi.class).updateSdpAndIceCandidates(params);
    }

    /**
     * 終止通話
     */
    @Override
    public Observable<JsonObject> rejectCall(String callId) {
        return ApiClient.getInstance().create(CallApi.class).rejectCall(callId);
    }

    @Override
    public Observable<ResultsPage<CallLog>> getCallLogs(int now_page, int count) {
        // The arguments are passed in swapped order: count first, then now_page, to match
        // getCallHistory's parameter order.
        return ApiClient.getInstance().create(CallApi.class).getCallHistory(count, now_page);

    }

    @Override
    public Observable<CallResult> startCall(String calleeId,boolean isVideo ) {

        // For example, isVideo true sends "call_video" and false sends "call".
        String action = isVideo ? "call_video" : "call";
        return ApiClient.getInstance().create(CallApi.class).startCall(calleeId,action);
    }

    @Override
    public Observable<JsonObject> endCall(String callId, Boolean pointsInsufficient) {
        // Convert the boolean to a String
        String pointsInsufficientStr = null;
        // A null flag stays null rather than defaulting to "0"; true maps to "1" and false to "0".
        if (pointsInsufficient != null) {
            pointsInsufficientStr = pointsInsufficient ? "1" : "0";
        }

        return ApiClient.getInstance().create(CallApi.class).endCall(callId, pointsInsufficientStr);
    }

}
