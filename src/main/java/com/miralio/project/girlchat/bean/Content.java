/*
 * Holds one piece of user content as Gson reads it from JSON, with @SerializedName mapping each
 * API key onto a field. The @Parcel annotation lets it be carried through Content$$Parcelable, and
 * it also supports Java serialization. The end field has no JSON key and tracks a position within
 * the item: getEnd falls back to duration when nothing was set, setEnd overrides it, and resetEnd
 * copies duration back. Locked state is an Integer flag.
 */
package com.miralio.project.girlchat.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.parceler.Parcel;

@Parcel
@Keep
public class Content implements Serializable {

    @SerializedName("content_id")
    public String id;

    @SerializedName("liked_user_info")
    public LikedUserInfo likedUserInfo;

    /**
     * Content has a no-arg constructor, so a Gson read that lacks is_like, like_count or is_lock
     * keeps these initial 0 values.
     */
    @SerializedName("is_like")
    public Integer isLike = 0;

    @SerializedName("like_count")
    public Integer likeCount = 0;

    @SerializedName("content_type")
    public String type;

    @SerializedName("content_title")
    public String title;

    @SerializedName("user_id")
    public String userId;

    @SerializedName("content_url")
    public String url;

    @SerializedName("content_thumbnail_url")
    public String thumbnailUrl;

    /**
     * The alternate key lets this field fill from either content_points or points.
     */
    @SerializedName(value = "content_points", alternate = { "points" })
    public int points;

    @SerializedName("is_lock")
    public Integer isLock = 0;
    @SerializedName("seconds")
    public Long duration;
    @SerializedName("profile_picture_thumbnail")
    public String userThumbnailUrl;
    @SerializedName("nickname")
    public String nickname;

    /**
     * Not mapped to JSON; it stays null until setEnd, resetEnd or getEnd assigns it.
     */
    public Long end;

    public Content() {}

    public Content(String url, String thumbnailUrl, String type) {
        this.url = url;
        this.thumbnailUrl = thumbnailUrl;
        this.type = type;
    }

    public void setEnd(long position) {
        end = position;
    }

    /**
     * Copies duration into end the first time end is null, and later calls keep returning that
     * value even if duration changes, until resetEnd. For example, with duration 30 and no setEnd,
     * getEnd returns 30 and stores it.
     */
    public Long getEnd() {
        if (end == null) {
            end = duration;
        }

        return end;
    }

    public void resetEnd() {
        end = duration;
    }

    public Long getDuration() {
        return duration;
    }

    public String getId() {
        return id;
    }

    public Integer isLiked() {
        return isLike;
    }

    public Integer getLikeCount() {
        return likeCount;
    }

    public LikedUserInfo getLikedUserInfo() {
        return likedUserInfo;
    }

    public String getType() {
        return type;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUserId() {
        return userId;
    }

    public int getPoints() {
        return points;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Compares the Integer to 1 by unboxing, so only the value 1 reports locked; 0 or any other
     * number is unlocked.
     */
    public Boolean isLocked() {
        return isLock == 1;
    }

    public void unlock() {
        isLock = 0;
    }

    public void lock() {
        isLock = 1;
    }

    public String getUrl() {
        return url;
    }

    public String getUserThumbnailUrl() {
        return userThumbnailUrl;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setUserThumbnailUrl(String userThumbnailUrl) {
        this.userThumbnailUrl = userThumbnailUrl;
    }

    @Parcel
    public static class LikedUserInfo implements Serializable {
        @SerializedName("user_id")
        public String userId;
        @SerializedName("nickname")
        public String nickname;

        public String getUserId() {
            return userId;
        }

        public String getNickname() {
            return nickname;
        }
    }
}
