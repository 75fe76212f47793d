/*
 * Gson reads the "user_info" object into a nested UserInfo, which holds the user id and
 * sayhi_visibility as strings. getData returns null when that object is absent.
 */
package com.miralio.project.girlchat.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * This class is used to deserialize the result of saying hi.
 */
@Keep
public class SayHiResults extends BaseResponse {

    @SerializedName("user_info")
    private UserInfo data;

    public UserInfo getData() {
        return data;
    }

    /**
     * Both values are kept as the raw strings from the reply; the visibility is not parsed.
     */
    public static class UserInfo {

        @SerializedName("user_id")
        private String user_id;
        @SerializedName("sayhi_visibility")
        private String sayhi_visibility;


        public String getSayHiVisibility() {
            return sayhi_visibility;
        }

        public String getUserId() {
            return user_id;
        }

    }

}
