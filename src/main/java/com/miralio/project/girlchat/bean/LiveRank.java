/*
 * Maps one ranking entry from JSON: a points total and a nested User holding a nickname, id and
 * thumbnail.
 */
package com.miralio.project.girlchat.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class LiveRank {

  @SerializedName("top_points")
  private int topPoints;

  /**
   * Filled from the user_info JSON object; stays null when that key is absent.
   */
  @SerializedName("user_info")
  private User user;

  public int getTopPoints() {
    return topPoints;
  }

  public User getUser() {
    return user;
  }

  public class User {
    @SerializedName("profile_picture_thumbnail")
    private String thumbnail;

    @SerializedName("nickname")
    private String nickname;

    @SerializedName("user_id")
    private String userId;

    public String getNickname() {
      return nickname;
    }

    public String getThumbnail() {
      return thumbnail;
    }

    public String getUserId() {
      return userId;
    }
  }
}
