/*
 * Gson request body naming the user who receives a say-hi.
 */
package com.miralio.project.girlchat.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class RequestSayHi(
    @SerializedName("receiver_user_id")
    var receiver_user_id: String? = null
)
