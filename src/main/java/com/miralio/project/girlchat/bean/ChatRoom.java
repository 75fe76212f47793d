package com.miralio.project.girlchat.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import org.parceler.Parcel;

/**
 * Parceler reads and writes through the public no-arg constructor and the public fields.
 */
@Parcel
@Keep
public class ChatRoom {
  @SerializedName("room_badge")
  public int badge;

  @SerializedName("member_infos")
  public List<Member> members;

  @SerializedName("room_name")
  public String name;

  @SerializedName("room_id")
  public String id;

  @SerializedName("message_info")
  public Message message;

  public ChatRoom() {

  }

  public ChatRoom(String id, String name, Message message, List<Member> members) {
    this.id = id;
    this.name = name;
    this.message = message;
    this.members = members;
  }

  /**
   * Identity is the room id alone, so a room with a newer message or badge still equals its older
   * copy; id must be non-null.
   */
  @Override
  public boolean equals(Object obj) {
    if (obj instanceof ChatRoom) {
      ChatRoom another = (ChatRoom) obj;

      return id.equals(another.getId());
    }

    return super.equals(obj);
  }

  public int getBadge() {
    return badge;
  }

  /**
   * When the first member sent a non-text message, the room name is put before the body. Needs a
   * non-empty members list and a message.
   */
  public String getChatRoomBody() {
    if (members.get(0).getUserId().equals(message.getFromId()) && !message.isTextType()) {
      return name + message.getMessageBody();
    }

    return message.getMessageBody();
  }

  public String getId() {
    return id;
  }

  public List<Member> getMembers() {
    return members;
  }

  public Message getMessage() {
    return message;
  }

  public String getName() {
    return name;
  }

  /**
   * Same value as getBadge; resetUnreadCount sets it back to 0.
   */
  public int getUnreadCount() {
    return badge;
  }

  public void resetUnreadCount() {
    badge = 0;
  }

  public void setBadge(int badge) {
    this.badge = badge;
  }

  public void setMembers(List<Member> members) {
    this.members = members;
  }

  public void setMessage(Message message) {
    this.message = message;
  }

  @Keep
  public static class Member implements Serializable {
    @SerializedName("user_id")
    private String userId;

    @SerializedName("profile_picture_thumbnail")
    private String thumbnail;

    @SerializedName("is_on_air")
    private int isOnAir;

    public Member(String userId, String thumbnail) {
      this.userId = userId;
      this.thumbnail = thumbnail;
    }

    public String getThumbnail() {
      return thumbnail;
    }

    public String getUserId() {
      return userId;
    }

    public boolean isOnAir() {
      return isOnAir == 1;
    }
  }
}
