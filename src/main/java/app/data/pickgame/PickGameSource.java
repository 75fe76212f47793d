/*
 * Contract for fetching an event's lottery count and its pick game data.
 */
package app.data.pickgame;

import com.miralio.project.girlchat.bean.PickGameResponse;

import io.reactivex.Observable;

public interface PickGameSource {

    Observable<Integer> fetchLotteryTimes(String eventId);

    Observable<PickGameResponse> fetchPickGame(String eventId);
}
