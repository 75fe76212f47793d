/*
 * Common result and reason strings that other response classes inherit.
 */
package com.miralio.project.girlchat.bean;

public class BaseResponse {
  public String result;
  public String reason;

  public String getReason() {
    return reason;
  }

  public String getResult() {
    return result;
  }
}
