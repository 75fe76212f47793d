/*
 * Server configuration read from JSON: price tier lists for messages, calls and content, cashout
 * and signup numbers, and integer feature switches exposed as booleans. Most getters return fields
 * as they are. getContentPointOptionsBy picks a tier list by content type, and getMatchConfig
 * merges the top-level fast pair status into the nested Match before returning it.
 */
package com.miralio.project.girlchat.bean;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class Config {
  public static final String MESSAGE_RATE_TYPE = "message_points_per_time";
  public static final String CALL_RATE_TYPE = "call_points_per_minute";
  public static final String CALL_VIDEO_RATE_TYPE = "call_video_points_per_minute";

  @SerializedName("message_points_tiers")
  private List<Integer> messageRateTiers;

  @SerializedName("call_points_tiers")
  private List<Integer> callPointsTiers;

  @SerializedName("call_video_points_tiers")
  private List<Integer> callVideoPointsTiers;

  @SerializedName("content_points_tiers")
  private List<Integer> contentPointsTiers;

  @SerializedName("content_video_points_tiers")
  private List<Integer> contentVideoPointsTiers;

  @SerializedName("content_home_page_points_tiers")
  private List<Integer> contentHomePagePointsTiers;

  @SerializedName("content_video_home_page_points_tiers")
  private List<Integer> contentVideoHomePagePointsTiers;

  @SerializedName("cashout_rate_ntd")
  private float cashoutRateNtd;

  @SerializedName("register_free_points")
  private int registerFreePoints;

  @SerializedName("min_cashout_points_ntd")
  private int minCashoutPointsNtd;

  @SerializedName("android_min_version_code")
  private int androidMinVersionCode;

  @SerializedName("default_call_points_per_minute")
  private int defaultCallPointsPerMinute;

  @SerializedName("default_videocall_points_per_minute")
  private int defaultVideocallPointsPerMinute;

  /**
   * Nullable, so getPhoneAuthWay may return null and callers must check.
   */
  @Nullable
  @SerializedName("phone_auth_way")
  private String phoneAuthWay;

  /**
   * Each int switch here and below is read as on only when it equals 1; 0 or any other value means
   * off.
   */
  @SerializedName("live_show_status")
  private int _liveShowStatus;

  @SerializedName("daily_leaderboard")
  private int showDailyFilter;

  @SerializedName("unlock_leaderboard")
  private int showUnlockRank;

  @SerializedName("gift_leaderboard")
  private int showGiftRank;

  @SerializedName("fast_pair_status")
  private int matchState;

  @SerializedName("fast_pair_metadata")
  private Match matchConfig;

  @SerializedName("game_diamond_status")
  public int gameDiamondStatus;

  @SerializedName("games_lobby_status")
  public int gameLobbyStatus;

  public int getAndroidMinVersionCode() {
    return androidMinVersionCode;
  }

  public List<Integer> getCallPointsTiers() {
    return callPointsTiers;
  }

  public List<Integer> getCallVideoPointsTiers() {
    return callVideoPointsTiers;
  }

  public float getCashoutRateNtd() {
    return cashoutRateNtd;
  }

  public List<Integer> getContentHomePagePointsTiers() {
    return contentHomePagePointsTiers;
  }

  /**
   * Case-insensitive prefix test: image/png or IMAGE picks contentPointsTiers, and any other type,
   * video or not, falls to contentVideoPointsTiers. A null contentType throws
   * NullPointerException.
   */
  public List<Integer> getContentPointOptionsBy(String contentType) {
    if (contentType.toLowerCase().startsWith("image")) {
      return contentPointsTiers;
    }

    return contentVideoPointsTiers;
  }

  public List<Integer> getContentVideoHomePagePointsTiers() {
    return contentVideoHomePagePointsTiers;
  }

  public int getDefaultCallPointsPerMinute() {
    return defaultCallPointsPerMinute;
  }

  public int getDefaultVideocallPointsPerMinute() {
    return defaultVideocallPointsPerMinute;
  }

  public int getGameDiamondStatus() {
    return gameDiamondStatus;
  }

  /**
   * The Match comes from fast_pair_metadata while its state comes from fast_pair_status, so each
   * call copies the status in before returning the same mutable Match; matchConfig must be
   * non-null.
   */
  public Match getMatchConfig() {
    matchConfig.setState(matchState);

    return matchConfig;
  }

  public List<Integer> getMessageRateTiers() {
    return messageRateTiers;
  }

  public int getMinCashoutPointsNtd() {
    return minCashoutPointsNtd;
  }

  public String getPhoneAuthWay() {
    return phoneAuthWay;
  }

  public int getRegisterFreePoints() {
    return registerFreePoints;
  }

  public boolean isGameOpen() {
    return gameLobbyStatus == 1;
  }

  public boolean isLiveShowing() {
    return _liveShowStatus == 1;
  }

  public boolean showDailyFilter() {
    return showDailyFilter == 1;
  }

  public boolean showGiftRank() {
    return showGiftRank == 1;
  }

  public boolean showUnlockRank() {
    return showUnlockRank == 1;
  }

  /**
   * Pair feature display state with 0 hide, 1 close and 2 open; any other value makes isHide,
   * isClose and isOpen all false.
   */
  public static class Match {
    public static final int STATE_HIDE = 0;
    public static final int STATE_CLOSE = 1;
    public static final int STATE_OPEN = 2;

    @SerializedName("description")
    public String description;

    /**
     * Has no serialized name, so Gson fills it only from a key named state; getMatchConfig sets it
     * from the parent config.
     */
    public int state;

    public String getDescription() {
      return description;
    }

    public int getState() {
      return state;
    }

    public boolean isClose() {
      return STATE_CLOSE == state;
    }

    public boolean isHide() {
      return state == STATE_HIDE;
    }

    public boolean isOpen() {
      return STATE_OPEN == state;
    }

    public void setState(int state) {
      this.state = state;
    }
  }
}
