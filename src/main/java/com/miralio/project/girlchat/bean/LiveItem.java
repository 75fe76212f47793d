/*
 * Maps one entry of a live stream listing from JSON: the streamer's id, nickname, thumbnail and
 * stream title, plus a viewer figure scaled by a weight.
 */
package com.miralio.project.girlchat.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class LiveItem {

    @SerializedName("profile_picture_thumbnail")
    private String thumbnailUrl;

    @SerializedName("nickname")
    private String nickname;

    @SerializedName("user_id")
    private String userId;

    @SerializedName("viewer_count")
    private int viewers;

    @SerializedName("viewer_weighted_index")
    private float viewersWeight;

    @SerializedName("live_stream_title")
    private String liveTitle;

    public String getLiveTitle() {
        return liveTitle;
    }

    public String getNickname() {
        return nickname;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Multiplies the raw viewer count by the weight and rounds to the nearest int. For example,
     * 120 viewers with weight 1.25 gives 150, and 7 viewers with weight 0.5 gives 3.5, which
     * rounds to 4. A weight missing from the JSON stays 0, which makes the result 0.
     */
    public int getWeightedViewers() {
        return Math.round(viewers * viewersWeight);
    }
}
