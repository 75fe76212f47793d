/*
 * Login response that adds a token, a new-user flag and the user's profile to the base result and
 * reason fields.
 */
package com.miralio.project.girlchat.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class Authentication extends BaseResponse {
  @SerializedName("jwt")
  public String jwt;

  @SerializedName("is_new_user")
  public int isNewUser;

  @SerializedName("user_info")
  public User user;

  public String getJwt() {
    return jwt;
  }

  public User getUser() {
    return user;
  }

  /**
   * Only 1 means new; 0 or any other value reads as false.
   */
  public boolean isNewUser() {
    return isNewUser == 1;
  }
}
