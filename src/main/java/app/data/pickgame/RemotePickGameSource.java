/*
 * Serves the pick game from the promotion API. fetchLotteryTimes reduces the reply to its
 * "lottery_times" integer, and fetchPickGame passes the prize reply through as typed.
 * fetchPromotions is not part of the interface and unwraps the promotions list. Each call builds a
 * fresh API proxy.
 */
package app.data.pickgame;

import androidx.annotation.Nullable;

import app.network.api.PromotionApi;
import app.util.network.ApiClient;

import com.miralio.project.girlchat.bean.PickGameResponse;
import com.miralio.project.girlchat.bean.Promotion;

import io.reactivex.Observable;

import java.util.List;

public class RemotePickGameSource implements PickGameSource {

    @Nullable public static RemotePickGameSource instance;

    public RemotePickGameSource() {
    }

    public static RemotePickGameSource getInstance() {
        if (instance == null) {
            instance = new RemotePickGameSource();
            return instance;
        }
        return instance;
    }

    @Override
    public Observable<Integer> fetchLotteryTimes(String gameId) {
        return ApiClient
                .getInstance()
                .create(PromotionApi.class)
                .getLotteryTimes(gameId)
                .map(jsonObject -> jsonObject.get("lottery_times").getAsInt());
    }

    @Override
    public Observable<PickGameResponse> fetchPickGame(String gameId) {
        return ApiClient
                .getInstance()
                .create(PromotionApi.class)
                .getRandomLotteryPrizes(gameId);
    }

    /**
     * Callers need the concrete class for this method, since the interface does not declare it.
     */
    public Observable<List<Promotion>> fetchPromotions(String gameId) {
        return ApiClient
                .getInstance()
                .create(PromotionApi.class)
                .getPromotes(gameId)
                .map(response -> response.promotions);
    }
}
