/*
 * One ranking row read by Gson: a user and that user's top_points score. As a multi-type list
 * entry it always reports the SWEET item type.
 */
package com.miralio.project.girlchat.bean;

import androidx.annotation.Keep;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.annotations.SerializedName;

@Keep
public class Rank implements MultiItemEntity {

    public static final int SWEET = 0;
    public static final int TIPPER = 1;
    public static final int GIFT = 2;
    public static final int UNLOCK = 3;

    @SerializedName("user_info")
    private User user;
    @SerializedName("top_points")
    private int topPoints;

    /**
     * Returns null instead of throwing when the user has no guard, so a caller can bind the result
     * straight to an image. It still needs a non-null user.
     */
    public String getGuardThumbnail() {
        return hasGuard() ? user.getGuard().getThumbnailUrl() : null;
    }

    @Override
    public int getItemType() {
        return SWEET;
    }

    public int getTopPoints() {
        return topPoints;
    }

    public User getUser() {
        return user;
    }

    public boolean hasGuard() {
        return user.getGuard() != null;
    }

}
