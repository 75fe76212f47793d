/*
 * Thin pass-through to the game API. Each method builds a fresh API proxy from the shared client
 * and returns its observable unchanged, so the repository keeps no state beyond its lazily created
 * shared instance.
 */
package app.data.game;

import com.miralio.project.girlchat.bean.DailyGameResult;
import com.miralio.project.girlchat.bean.GameJackpotPool;
import com.miralio.project.girlchat.bean.GameResult;

import app.network.api.GameApi;
import app.util.network.ApiClient;

import io.reactivex.Observable;

public class DailyGameRepository {

    public static DailyGameRepository instance;

    public DailyGameRepository() {}

    /**
     * Created on the first call and reused afterwards.
     */
    public static DailyGameRepository getInstance() {
        if (instance == null) {
            instance = new DailyGameRepository();
        }
        return instance;
    }

    public Observable<DailyGameResult> drawDailyDiamond() {
        return ApiClient.getInstance()
                .create(GameApi.class)
                .drawDailyDiamond();
    }

    public Observable<GameJackpotPool> fetchJackpotPool() {
        return ApiClient.getInstance()
                .create(GameApi.class)
                .getGameInfo();
    }

    /**
     * Same pattern as the other draws, written on one line.
     */
    public Observable<GameResult> drawGuessPrize() {
        return ApiClient.getInstance().create(GameApi.class).drawGuessPrize();
    }
}
