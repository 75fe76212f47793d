/*
 * Bid outcome response carrying the resulting guard info and a points count, on top of the base
 * result and reason.
 */
package com.miralio.project.girlchat.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class BiddingResult extends BaseResponse {
  @SerializedName("guardian_info")
  private Guard guard;

  @SerializedName("points")
  private int points;

  public Guard getGuard() {
    return guard;
  }

  public int getPoints() {
    return points;
  }
}
