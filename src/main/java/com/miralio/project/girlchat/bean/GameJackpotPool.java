/*
 * Response body carrying the jackpot pool and the last winner's nickname, both kept as strings and
 * filled by Gson from jackpot_pool and last_winner_nickname, on top of the BaseResponse fields.
 */
package com.miralio.project.girlchat.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class GameJackpotPool extends BaseResponse {

    @SerializedName("jackpot_pool")
    public String jackpotPool;

    @SerializedName("last_winner_nickname")
    public String lastWinner;

    public GameJackpotPool(String jackpotPool, String lastWinner) {
        this.jackpotPool = jackpotPool;
        this.lastWinner = lastWinner;
    }

    public String getJackpotPool() {
        return jackpotPool;
    }

    public String getLastWinner() {
        return lastWinner;
    }

}
