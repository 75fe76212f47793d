/*
 * One call-history entry read from JSON and classified by type and description, so that matching
 * entries can be collapsed; count is set by callers.
 */
package com.miralio.project.girlchat.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class CallLog {
  public static final int CALL_LOG_TYPE_OUTGOING = 0;
  public static final int CALL_LOG_TYPE_INCOMING = 1;
  public static final int CALL_LOG_TYPE_MISSING = 2;
  public static final int CALL_LOG_TYPE_PAIR = 3;

  @SerializedName("timestamp")
  private long timestamp;

  @SerializedName("friend_user_id")
  private String userId;

  @SerializedName("friend_nickname")
  private String nickname;

  @SerializedName("friend_profile_picture_thumbnail")
  private String thumbnail;

  @SerializedName("is_block")
  private boolean isBlock;

  @SerializedName("call_type")
  private String callType;

  @SerializedName("call_status")
  private String callStatus;

  @SerializedName("callee_user_id")
  private String calleeUserId;

  @SerializedName("caller_user_id")
  private String callerUserId;

  private int count;

  public int getCount() {
    return count;
  }

  /**
   * Unknown callType values give an empty string; a null callType throws NullPointerException from
   * the String switch.
   */
  public String getLogDescription() {
    switch (callType) {
      case "call":
        return "語音通話";

      case "call_video":
        return "視訊通話";

      case "pair":
        return "(速配)語音通話";

      default:
        return "";
    }
  }

  /**
   * Checks run in order: pair wins over everything, then the friend being the callee means
   * outgoing, then missed_call, else incoming. E.g. callType call with callee equal to
   * friend_user_id gives 0 whatever the status.
   */
  public int getLogType() {
    if ("pair".equals(callType)) {
      return CALL_LOG_TYPE_PAIR;
    } else if (userId.equals(calleeUserId)) {
      return CALL_LOG_TYPE_OUTGOING;
    } else if (callStatus.equals("missed_call")) {
      return CALL_LOG_TYPE_MISSING;
    }

    return CALL_LOG_TYPE_INCOMING;
  }

  public String getNickname() {
    return nickname;
  }

  public String getThumbnail() {
    return thumbnail;
  }

  public long getTimestamp() {
    return timestamp;
  }

  public String getUserId() {
    return userId;
  }

  public boolean isBlock() {
    return isBlock;
  }

  /**
   * Matches on friend id, log type and description; timestamp and count are ignored.
   */
  public boolean needCollapse(CallLog another) {
    return another.getUserId().equals(getUserId())
        && another.getLogType() == getLogType()
        && another.getLogDescription().equals(getLogDescription());
  }

  public void setCount(int count) {
    this.count = count;
  }
}
