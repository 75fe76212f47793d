/*
 * The reply for watching a stream, read by Gson. It carries the streamer's received points, the
 * audience list, the stream title, the channel mute time, and the rtc and rtm tokens. The
 * constructor sets muteTimestamp to 0, so a reply without channel_mute_until reads as 0, not as an
 * unset value.
 */
package com.miralio.project.girlchat.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class StreamingWatchResult extends BaseResponse {

    @SerializedName("anchor_info")
    public Streamer streamer;
    @SerializedName("audience_infos")
    public List<Audience> audiences;
    @SerializedName("live_stream_title")
    public String title;
    @SerializedName("channel_mute_until")
    public long muteTimestamp;
    @SerializedName("rtc_token")
    public String rtcToken;
    @SerializedName("rtm_token")
    public String rtmToken;

    public StreamingWatchResult() {
        this.muteTimestamp = 0;
    }

    public List<Audience> getAudiences() {
        return audiences;
    }

    public long getMuteTimestamp() {
        return muteTimestamp;
    }

    public String getRtcToken() {
        return rtcToken;
    }

    public String getRtmToken() {
        return rtmToken;
    }

    public Streamer getStreamer() {
        return streamer;
    }

    public String getTitle() {
        return title;
    }

}
