/*
 * Retrofit declarations for the game endpoints: one GET reads jackpot pool info, and two POSTs
 * without a body draw a guess prize or a daily diamond. Each returns a nullable Observable of its
 * result bean.
 */
package app.network.api

import com.miralio.project.girlchat.bean.DailyGameResult
import com.miralio.project.girlchat.bean.GameJackpotPool
import com.miralio.project.girlchat.bean.GameResult
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.POST

interface GameApi {
    @GET("/v1/game/guessGameInfo")
    fun getGameInfo(): Observable<GameJackpotPool>?

    @POST("/v1/game/guessGameDrawPrize")
    fun drawGuessPrize(): Observable<GameResult>?

    @POST("/v1/game/dailyGameDrawDiamond")
    fun drawDailyDiamond(): Observable<DailyGameResult>?
}
