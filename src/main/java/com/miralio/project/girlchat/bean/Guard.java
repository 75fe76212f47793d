/*
 * Describes a guardian as Gson reads it from the guardian_* and bid_points keys, and can be
 * parceled through Guard$$Parcelable or Java-serialized. lastBid and expire are primitives, so a
 * missing key leaves them at 0.
 */
package com.miralio.project.girlchat.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.parceler.Parcel;

@Keep
@Parcel
public class Guard implements Serializable {

    @SerializedName("guardian_user_id")
    public String id;

    @SerializedName("bid_points")
    public int lastBid;

    @SerializedName("guardian_until")
    public long expire;

    @SerializedName("guardian_nickname")
    public String nickname;

    @SerializedName("guardian_profile_picture_thumbnail")
    public String thumbnailUrl;

    public String getId() {
        return id;
    }

    public int getLastBid() {
        return lastBid;
    }

    public long getExpire() {
        return expire;
    }

    public String getNickname() {
        return nickname;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }
}
