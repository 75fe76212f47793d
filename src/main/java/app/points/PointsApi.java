/*
 * Declares the point-spending and point-history operations as RxJava streams: getLiveHistory and
 * sendLiveShowGift return Single, and every other call returns Observable. PointsRepository
 * implements it against the network, and PointsApiDelegate forwards to whichever implementation it
 * wraps.
 */
package app.points;

import com.miralio.project.girlchat.bean.BiddingResult;
import com.miralio.project.girlchat.bean.LiveHistory;
import com.miralio.project.girlchat.bean.ResultsPage;
import com.miralio.project.girlchat.bean.transaction.Record;
import com.google.gson.JsonObject;

import io.reactivex.Observable;
import io.reactivex.Single;

public interface PointsApi {

    Single<Integer> sendLiveShowGift(String anchorUserId, String giftId, int amount);

    Single<LiveHistory> getLiveHistory(int size, int page);

    Observable<BiddingResult> bidAngel(String angelUserId, int points);

    Observable<ResultsPage<Record>> getTransactionRecords(String type, int size, int page);

    Observable<Integer> sendGift(String receiverUserId, String giftId, int amount);

    /**
     * sendCallPoints and redeemCallPoints take the same five values, and PointsRepository sends
     * both with identical keys. Only the action name differs, so a parameter change has to be made
     * to both.
     */
    Observable<JsonObject> sendCallPoints(String receiverId, String callType, int amount, int duration, int pointPerMinute);

    Observable<JsonObject> redeemCallPoints(String receiverId, String callType, int amount, int duration, int pointPerMinute);

    Observable<Integer> unlockMessage(String msgId, int amount);
    Observable<Integer> unlockContent(String contentId, int amount);

}
