/*
 * Forwards each of the nine PointsApi calls to a wrapped PointsApi with its arguments unchanged
 * and returns that stream as is, adding no caching, threading or mapping. The wrapped object is
 * final and is checked for null in the constructor. A static instance made by the first
 * getInstance call is shared after that.
 */
package app.points;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.miralio.project.girlchat.bean.BiddingResult;
import com.miralio.project.girlchat.bean.LiveHistory;
import com.miralio.project.girlchat.bean.ResultsPage;
import com.miralio.project.girlchat.bean.transaction.Record;
import com.google.gson.JsonObject;
import com.google.gson.internal.$Gson$Preconditions;

import io.reactivex.Observable;
import io.reactivex.Single;

public class PointsApiDelegate implements PointsApi {

    /**
     * Null until getInstance first runs; after that, it is the object every getInstance call
     * returns.
     */
    @Nullable
    public static PointsApiDelegate instance;

    @NonNull
    public final PointsApi delegate;

    public PointsApiDelegate(@NonNull PointsApi delegate) {
        // checkNotNull throws NullPointerException for a null argument, so a missing
        // implementation fails here instead of on the first forwarded call.
        this.delegate = $Gson$Preconditions.checkNotNull(delegate);
    }

    /**
     * Later calls return the existing instance and ignore their argument, so only the delegate
     * passed on the first call is used. A direct constructor call makes a separate object that
     * this method never returns.
     */
    public static PointsApiDelegate getInstance(@NonNull PointsApi delegate) {
        if (instance == null) {
            instance = new PointsApiDelegate(delegate);
        }
        return instance;
    }

    @Override
    public Single<Integer> sendLiveShowGift(String anchorUserId, String giftId, int amount) {
        return delegate.sendLiveShowGift(anchorUserId, giftId, amount);
    }

    @Override
    public Single<LiveHistory> getLiveHistory(int size, int page) {
        return delegate.getLiveHistory(size, page);
    }

    @Override
    public Observable<BiddingResult> bidAngel(String angelUserId, int points) {
        return delegate.bidAngel(angelUserId, points);
    }

    @Override
    public Observable<ResultsPage<Record>> getTransactionRecords(String type, int size, int page) {
        return delegate.getTransactionRecords(type, size, page);
    }

    @Override
    public Observable<Integer> sendGift(String receiverUserId, String giftId, int amount) {
        return delegate.sendGift(receiverUserId, giftId, amount);
    }

    @Override
    public Observable<JsonObject> sendCallPoints(String receiverId, String callType, int amount, int duration, int pointPerMinute) {
        return delegate.sendCallPoints(receiverId, callType, amount, duration, pointPerMinute);
    }

    @Override
    public Observable<JsonObject> redeemCallPoints(String receiverId, String callType, int amount, int duration, int pointPerMinute) {
        return delegate.redeemCallPoints(receiverId, callType, amount, duration, pointPerMinute);
    }

    @Override
    public Observable<Integer> unlockMessage(String msgId, int amount) {
        return delegate.unlockMessage(msgId, amount);
    }

    @Override
    public Observable<Integer> unlockContent(String contentId, int amount) {
        return delegate.unlockContent(contentId, amount);
    }
}
