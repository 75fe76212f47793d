/*
 * Immutable pair of a user id and a thumbnail string, filled from JSON by Gson through the
 * serialized names, with value equality over both fields.
 */
package com.miralio.project.girlchat.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

@Keep
public class Audience {
  @SerializedName("user_id")
  public final String userId;

  @SerializedName("profile_picture_thumbnail")
  public final String avatarThumbnail;

  public Audience(String userId, String avatarThumbnail) {
    this.userId = userId;
    this.avatarThumbnail = avatarThumbnail;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    Audience audience = (Audience) o;
    // userId is dereferenced directly, so it must be non-null here, while avatarThumbnail may be
    // null on either side; hashCode uses the same two fields, so equal objects hash alike.
    return userId.equals(audience.userId) && Objects.equals(avatarThumbnail, audience.avatarThumbnail);
  }

  public String getAvatarThumbnail() {
    return avatarThumbnail;
  }

  public String getUserId() {
    return userId;
  }

  @Override
  public int hashCode() {
    return Objects.hash(userId, avatarThumbnail);
  }
}
