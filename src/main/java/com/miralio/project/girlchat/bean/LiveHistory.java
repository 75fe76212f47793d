/*
 * Holds a Gson-mapped response that carries a page of live stream records and two sets of totals,
 * all nested under the data object. Every accessor reaches through data, so each assumes data was
 * present in the JSON. If the data key is missing, data stays null and any accessor throws
 * NullPointerException. Live is the per-stream record and can also be parceled through its
 * wrapper.
 */
package com.miralio.project.girlchat.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.parceler.Parcel;

@Keep
public class LiveHistory extends BaseResponse {

  @SerializedName("data")
  public Data data;

  public Stats getHistoryStats() {
    return data.historyStats;
  }

  public List<Live> getLives() {
    return data.lives;
  }

  public Stats getMonthlyStats() {
    return data.monthlyStats;
  }

  /**
   * The flag arrives as an int, and only exactly 1 means more pages. So 0, 2 or any other value
   * returns false.
   */
  public boolean hasMore() {
    return data.hasMore == 1;
  }

  @Parcel
  @Keep
  public static class Live {
    /**
     * The SerializedName strings bind these fields to JSON keys, so the Java names can change
     * freely but the strings must keep matching the server keys.
     */
    @SerializedName("received_points") public int receivedPoints;
    @SerializedName("live_stream_duration") public int duration;
    @SerializedName("live_stream_channel_id") public String channelId;
    @SerializedName("live_stream_title") public String channelTitle;
    @SerializedName("timestamp") public long timestamp;

    public String getChannelId() {
      return channelId;
    }

    public String getChannelTitle() {
      return channelTitle;
    }

    public int getDuration() {
      return duration;
    }

    public int getReceivedPoints() {
      return receivedPoints;
    }

    public long getTimestamp() {
      return timestamp;
    }
  }

  @Keep
  public static class Data {

    @SerializedName("history_stats") private Stats historyStats;
    @SerializedName("monthly_stats") private Stats monthlyStats;

    @SerializedName("has_more") private int hasMore;

    /**
     * The JSON key transaction_infos fills the list of Live records that getLives returns.
     */
    @SerializedName("transaction_infos") private List<Live> lives;

    /**
     * Data has no public constructor; Gson fills its private fields through reflection.
     */
    private Data() {}
  }

  @Keep
  public static class Stats {

    @SerializedName("received_points")
    private int receivedPoints;

    @SerializedName("live_stream_duration")
    private int liveDuration;

    public int getReceivedPoints() {
      return receivedPoints;
    }

    public int getLiveDuration() {
      return liveDuration;
    }
  }
}
