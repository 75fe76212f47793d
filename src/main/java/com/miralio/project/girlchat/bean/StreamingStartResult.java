/*
 * The reply to starting a stream. Gson reads the rtc_token and rtm_token strings, and either
 * getter returns null when its key is absent.
 */
package com.miralio.project.girlchat.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class StreamingStartResult extends BaseResponse {

    @SerializedName("rtc_token")
    public String rtcToken;
    @SerializedName("rtm_token")
    public String rtmToken;

    public StreamingStartResult() {
    }

    public String getRtcToken() {
        return rtcToken;
    }

    public String getRtmToken() {
        return rtmToken;
    }

}
