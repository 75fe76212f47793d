/*
 * Pairs an isLike int flag with a nested UserInfo record. Gson fills both from JSON, and
 * UserRelationInfo$$Parcelable copies them into a Parcel, together with the result and reason
 * fields it inherits.
 */
package com.miralio.project.girlchat.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.parceler.Parcel;

/**
 * {
 *     "user_info": {
 *         "nickname": "",
 *         "user_id": "",
 *         "profile_picture_thumbnail": ""
 *     },
 *     "is_like": 1
 * }
 */
@Parcel
@Keep
public class UserRelationInfo extends BaseResponse {

    @SerializedName("is_like")
    public int isLike;
    @SerializedName("user_info")
    public UserInfo userInfo;

    /**
     * True only when isLike is exactly 1; setIsLike stores only 1 or 0, so setting and reading
     * back gives the same boolean.
     */
    public boolean getIsLike() { return this.isLike == 1; }
    public UserInfo getUserInfo() { return userInfo; }
    public void setIsLike(boolean isLike) {
        if (isLike) {
            this.isLike = 1;
        } else {
            this.isLike = 0;
        }
    }

    /**
     * Nested record with its own Parceler wrapper, UserRelationInfo$UserInfo$$Parcelable.
     */
    @Parcel
    @Keep
    public static class UserInfo implements Serializable {

        @SerializedName("nickname")
        public String nickname;
        @SerializedName("profile_picture_thumbnail")
        public String profilePictureThumbnail;
        @SerializedName("user_id")
        public String userId;

        public String getNickname() {
            return nickname;
        }

        public String getProfilePictureThumbnail() {
            return profilePictureThumbnail;
        }

        public String getUserId() {
            return userId;
        }

    }
}
