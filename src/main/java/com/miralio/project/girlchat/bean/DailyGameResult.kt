/*
 * Gson model of a daily game response; SerializedName fixes the JSON keys, and Keep guards the
 * class against shrinking.
 */
package com.miralio.project.girlchat.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class DailyGameResult(
    @SerializedName("result")
    val result: String,
    @SerializedName("reason")
    val reason: String,
    @SerializedName("server_time")
    val serverTime: String,
    @SerializedName("points")
    val points: Int,
    @SerializedName("prize_points")
    val prizePoints: Int,
)
