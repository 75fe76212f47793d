/*
 * Extends the jackpot response with the prize Gson reads from the prize key, so one result holds
 * the pool, the last winner and the prize won.
 */
package com.miralio.project.girlchat.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

@Keep
public class GameResult extends GameJackpotPool {

    @SerializedName("prize")
    public Prize prize;

    public GameResult(String jackpotPool, String lastWinner) {
        super(jackpotPool, lastWinner);
    }

    public Prize getPrize() {
        return prize;
    }

    @Parcel
    public static class Prize {
        /**
         * Fixed ID strings to compare against getPrizeId; NO_PRIZE_ID and the three POOL_PRIZE_ID
         * constants are public so callers can test which prize came back.
         */
        public static final String NO_PRIZE_ID = "201904010010007";
        public static final String POOL_PRIZE_ID_1 = "201904010010008";
        public static final String POOL_PRIZE_ID_2 = "201904010010009";
        public static final String POOL_PRIZE_ID_3 = "201904010010010";

        @SerializedName("prize_name")
        public String prizeName;

        @SerializedName("prize_id")
        public String prizeId;

        public String getPrizeId() {
            return prizeId;
        }

        public String getPrizeName() {
            return prizeName;
        }
    }
}
