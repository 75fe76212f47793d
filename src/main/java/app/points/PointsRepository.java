/*
 * Implements PointsApi by calling the backend through ApiClient: each method asks ApiClient for a
 * service interface and returns its stream. The gift, history, bidding and record calls go through
 * PointTransactionApi with typed methods. Call points and the unlock calls go through GenericApi,
 * which takes the string point_transaction, an action name and a parameter map. Only the gift and
 * unlock calls reshape the reply; the others return the service stream unchanged. The class keeps
 * no state beyond its lazily created static instance.
 */
package app.points;

import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;

import com.miralio.project.girlchat.bean.BiddingResult;
import com.miralio.project.girlchat.bean.LiveHistory;
import com.miralio.project.girlchat.bean.ResultsPage;
import com.miralio.project.girlchat.bean.transaction.Record;
import com.google.gson.JsonObject;

import app.network.api.GenericApi;
import app.network.api.PointTransactionApi;
import app.util.network.ApiClient;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.HashMap;
import java.util.Map;

public class PointsRepository implements PointsApi {

    @Nullable
    public static PointsRepository instance;

    /**
     * Creates the shared instance on first use; because the class has no fields, any instance
     * behaves the same.
     */
    public static PointsRepository getInstance() {
        if (instance == null) {
            instance = new PointsRepository();
        }

        return instance;
    }

    /**
     * sendLiveShowGift, sendGift and the unlock calls reduce the reply to its "points" value. A
     * reply without it throws inside map and reaches the subscriber as an error.
     */
    @Override
    public Single<Integer> sendLiveShowGift(String anchorUserId, String giftId, int amount) {
        return ApiClient.getInstance()
                .create(PointTransactionApi.class)
                .sendLiveShowGift(anchorUserId, giftId, amount)
                .map(map -> map.get("points").getAsInt());
    }

    @Override
    public Single<LiveHistory> getLiveHistory(int size, int page) {
        return ApiClient.getInstance()
                .create(PointTransactionApi.class)
                .getLiveShowTransactions(size, page);
    }

    @Override
    public Observable<BiddingResult> bidAngel(String angelUserId, int points) {
        return ApiClient.getInstance()
                .create(PointTransactionApi.class)
                .biddingAngel(angelUserId, points);
    }

    @Override
    public Observable<ResultsPage<Record>> getTransactionRecords(String type, int size, int page) {
        return ApiClient.getInstance()
                .create(PointTransactionApi.class)
                .getPointTransactions(type, size, page);
    }

    @Override
    public Observable<Integer> sendGift(String receiverUserId, String giftId, int amount) {
        return ApiClient.getInstance()
                .create(PointTransactionApi.class)
                .sendGift(receiverUserId, giftId, amount)
                .map(map -> map.get("points").getAsInt());
    }

    @Override
    public Observable<JsonObject> sendCallPoints(String receiverId, String callType, int amount, int duration, int pointPerMinute) {
        // The receiverId argument is sent under the call_id key. The three numbers are put in as
        // boxed Integer values, unlike the string amounts that the unlock calls send.
        Map<String, Object> params = new HashMap<>();
        params.put("call_id", receiverId);
        params.put("call_type", callType);
        params.put("amount", amount);
        params.put("duration", duration);
        params.put("points_per_minute", pointPerMinute);

        return ApiClient.getInstance()
                .create(GenericApi.class)
                .postJsonRequest("point_transaction", "sendCallPoints", params);
    }

    @Override
    public Observable<JsonObject> redeemCallPoints(String receiverId, String callType, int amount, int duration, int pointPerMinute) {
        // Builds exactly the map that sendCallPoints builds and differs only in the action name
        // redeemCallPoints, so a key renamed in one method must be renamed in the other.
        Map<String, Object> params = new HashMap<>();
        params.put("call_id", receiverId);
        params.put("call_type", callType);
        params.put("amount", amount);
        params.put("duration", duration);
        params.put("points_per_minute", pointPerMinute);

        return ApiClient.getInstance()
                .create(GenericApi.class)
                .postJsonRequest("point_transaction", "redeemCallPoints", params);
    }

    @Override
    public Observable<Integer> unlockMessage(String msgId, int amount) {
        // The amount goes in as a decimal string, so 25 is sent as "25", although the map type
        // still allows Object values for postJsonRequest.
        Map<String, Object> params = new ArrayMap<>();
        params.put("message_id", msgId);
        params.put("message_amount", Integer.toString(amount));
        return ApiClient.getInstance()
                .create(GenericApi.class)
                .postJsonRequest("point_transaction","unLockMessage", params)
                .map(map -> map.get("points").getAsInt());
    }

    @Override
    public Observable<Integer> unlockContent(String msgId, int amount) {
        // postFormRequest takes String values, so the amount is converted here as well. The msgId
        // argument is sent under the content_id key, and the action name is unLockContent.
        Map<String, String> params = new HashMap<>();
        params.put("content_id", msgId);
        params.put("content_amount", Integer.toString(amount));
        return ApiClient.getInstance()
                .create(GenericApi.class)
                .postFormRequest("point_transaction","unLockContent", params)
                .map(map -> map.get("points").getAsInt());
    }
}
