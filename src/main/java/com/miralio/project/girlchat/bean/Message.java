/*
 * Represents one chat message, mapped from JSON and passed around through its Parcel wrapper. type
 * holds the server's message_model string, and getType refines a content message whose Content is
 * audio/aac into the audio kind. Equality and hashing use the message id when it is present and
 * fall back to object identity otherwise. The calendar date is derived from timestamp in the
 * device's default time zone.
 */
package com.miralio.project.girlchat.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;
import org.threeten.bp.Instant;
import org.threeten.bp.LocalDate;
import org.threeten.bp.ZoneId;

@Parcel
@Keep
public class Message {

  public static final String TEXT_TYPE = "text";
  public static final String AUDIO_TYPE = "audio";
  public static final String GIFT_TYPE = "gift";
  public static final String CONTENT_TYPE = "content";

  @SerializedName("receiver_user_id") public String toId;
  @SerializedName("sender_user_id") public String fromId;
  @SerializedName("message_body") public String messageBody;
  @SerializedName("message_model") public String type;
  @SerializedName("content_metadata") public Content content;
  @SerializedName("gift_metadata") public Gift gift;
  @SerializedName("room_id") public String roomId;
  @SerializedName("message_id") public String id;
  @SerializedName("message_points_per_time") public int messageRate;
  @SerializedName("is_blocked") public int is_blocked;


  /**
   * Has no SerializedName, so Gson maps it from a JSON key literally named timestamp. getDate
   * treats the value as epoch milliseconds.
   */
  public long timestamp;

  public Message(){}
  public Message(String id) {
    this.id = id;
  }

  /**
   * Builds a locally created content message. type is fixed to CONTENT_TYPE, while toId, roomId
   * and id stay null until they are set.
   */
  public Message(String fromId, String messageBody, long timestamp, Content content) {
    this.fromId = fromId;
    this.messageBody = messageBody;
    this.timestamp = timestamp;
    this.content = content;
    this.type = Message.CONTENT_TYPE;
  }

  public String getToId() {
    return toId;
  }

  public String getFromId() {
    return fromId;
  }

  public String getMessageBody() {
    return messageBody;
  }

  public String getId() {
    return id;
  }

  /**
   * text and gift pass through unchanged. content becomes audio when its Content type is audio/aac
   * and stays content otherwise. Any other string, including one already equal to audio, throws
   * RuntimeException, and a null type throws NullPointerException from the string switch.
   */
  public String getType() {
    switch (type) {
      case Message.TEXT_TYPE: return type;
      case Message.GIFT_TYPE: return type;
      case Message.CONTENT_TYPE: return "audio/aac".equals(content.getType()) ?
          Message.AUDIO_TYPE : type;
    }
    throw new RuntimeException("Unknown type");
  }

  public boolean isTextType() {
    return Message.TEXT_TYPE.equals(type);
  }

  public Content getContent() {
    return content;
  }

  public long getTimestamp() {
    return timestamp;
  }

  public void setId(String id) {
    this.id = id;
  }

  /**
   * Equality based on message id
   */
  @Override
  public boolean equals(Object obj) {
    if (obj instanceof Message) {
      final Message other = (Message) obj;
      // With an id, two messages match when their ids are equal; for example, two separate objects
      // both carrying id m1 are equal. Without an id, a message matches only itself.
      return id != null ? id.equals(other.getId()) : this == other;
    }
    // For a non-Message argument, Object.equals compares identity, so the result is false.
    return super.equals(obj);
  }

  @Override
  public int hashCode() {
    // Consistent with equals: equal ids give equal hashes, and messages without an id fall back to
    // identity hashing.
    return id != null ? id.hashCode() : super.hashCode();
  }

  /**
   * Turns the epoch-millisecond timestamp into a calendar day in the system zone, so the same
   * message can fall on different days on devices in different zones.
   */
  public LocalDate getDate() {
    final Instant inst = Instant.ofEpochMilli(timestamp);
    return inst.atZone(ZoneId.systemDefault()).toLocalDate();
  }

  public Gift getGift() {
    return gift;
  }

  public String getRoomId() {
    return roomId;
  }

  public boolean isBlock() {
    // Only exactly 1 counts as blocked; 0 or any other value does not.
    return is_blocked==1;
  }

  public int getMessageRate() {
    return messageRate;
  }
}
