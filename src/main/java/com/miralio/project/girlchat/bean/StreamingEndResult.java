/*
 * Final statistics of a live stream. Gson fills them from the end-of-stream reply, and the class
 * is marked for Parceler so StreamingEndResult$$Parcelable can write it to a Parcel. The fields
 * are public because that class reads and writes them directly.
 */
package com.miralio.project.girlchat.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

@Keep
@Parcel
public class StreamingEndResult extends BaseResponse {

    @SerializedName("received_points")
    public int receivedPoints;
    @SerializedName("viewer_weighted_index")
    public float viewersWeight;
    @SerializedName("viewer_count")
    public int viewerCount;
    @SerializedName("live_shows_count")
    public int liveShowsCount;
    @SerializedName("new_fans_count")
    public int newFansCount;
    @SerializedName("live_stream_start_time")
    public long startTime;
    @SerializedName("live_stream_end_time")
    public long endTime;

    public long getEndTime() {
        return endTime;
    }

    public int getLiveShowsCount() {
        return liveShowsCount;
    }

    public int getNewFansCount() {
        return newFansCount;
    }

    public int getReceivedPoints() {
        return receivedPoints;
    }

    public long getStartTime() {
        return startTime;
    }

    /**
     * Multiplies the viewer count by the weight and rounds to the nearest int. For example, 120
     * viewers at weight 1.5 gives 180, and 3 viewers at 0.5 gives 2, because Math.round rounds 1.5
     * up.
     */
    public int getWeightedViewers() {
        return Math.round(viewerCount * viewersWeight);
    }

}
