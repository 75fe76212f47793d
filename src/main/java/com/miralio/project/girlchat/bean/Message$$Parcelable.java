/*
 * Carries a Message through an Android Parcel. write emits an identity id and then the fields in a
 * fixed order, and read mirrors that order exactly. The nested Content goes through
 * Content$$Parcelable with the same IdentityCollection, so a Content reached twice in one pass is
 * written once. The gift is stored with Java serialization instead of through a wrapper.
 */
package com.miralio.project.girlchat.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

import org.parceler.IdentityCollection;

public class Message$$Parcelable
    implements Parcelable, ParcelWrapper<com.miralio.project.girlchat.bean.Message> {

  private com.miralio.project.girlchat.bean.Message message$$0;

  public static final Parcelable.Creator<Message$$Parcelable> CREATOR = new Creator<Message$$Parcelable>() {
    @Override
    public Message$$Parcelable createFromParcel(Parcel parcel$$1) {
      return new Message$$Parcelable(read(parcel$$1, new IdentityCollection()));
    }

    @Override
    public Message$$Parcelable[] newArray(int size) {
      return new Message$$Parcelable[size];
    }
  };

  public Message$$Parcelable(com.miralio.project.girlchat.bean.Message message$$2) {
    message$$0 = message$$2;
  }

  @Override
  public void writeToParcel(Parcel parcel$$0, int flags) {
    write(message$$0, parcel$$0, flags, new IdentityCollection());
  }

  public static void write(com.miralio.project.girlchat.bean.Message message$$1, Parcel parcel$$2,
      int flags, IdentityCollection identity$$0) {
    int identity$$1 = identity$$0.getKey(message$$1);
    if (identity$$1 != -1) {
      parcel$$2.writeInt(identity$$1);
    } else {
      parcel$$2.writeInt(identity$$0.put(message$$1));
      parcel$$2.writeString(message$$1.toId);
      // writeSerializable requires Gift to be Serializable at run time; read casts the result back
      // to Gift.
      parcel$$2.writeSerializable(message$$1.gift);
      parcel$$2.writeInt(message$$1.is_blocked);
      parcel$$2.writeInt(message$$1.messageRate);
      parcel$$2.writeString(message$$1.messageBody);
      parcel$$2.writeString(message$$1.id);
      parcel$$2.writeString(message$$1.type);
      parcel$$2.writeString(message$$1.fromId);
      parcel$$2.writeString(message$$1.roomId);
      // Passing identity$$0 lets Content reuse ids assigned earlier in this pass, so a Content
      // already written appears as a bare id.
      Content$$Parcelable.write(message$$1.content, parcel$$2, flags, identity$$0);
      parcel$$2.writeLong(message$$1.timestamp);
    }
  }

  public static com.miralio.project.girlchat.bean.Message read(Parcel parcel$$4,
      IdentityCollection identity$$2) {
    int identity$$3 = parcel$$4.readInt();
    if (identity$$2.containsKey(identity$$3)) {
      if (identity$$2.isReserved(identity$$3)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (com.miralio.project.girlchat.bean.Message) identity$$2.get(identity$$3);
    }
    int identity$$4 = identity$$2.reserve();
    com.miralio.project.girlchat.bean.Message message =
        new com.miralio.project.girlchat.bean.Message();
    // The message is stored under the reserved key before its nested Content is read, and again
    // under the stream id once every field is set.
    identity$$2.put(identity$$4, message);
    message.toId = parcel$$4.readString();
    // readSerializable builds a new Gift from its bytes, so one gift shared by several messages
    // comes back as separate objects.
    message.gift = (com.miralio.project.girlchat.bean.Gift) parcel$$4.readSerializable();
    message.is_blocked =  parcel$$4.readInt();
    message.messageRate =  parcel$$4.readInt();
    message.messageBody = parcel$$4.readString();
    message.id = parcel$$4.readString();
    message.type = parcel$$4.readString();
    message.fromId = parcel$$4.readString();
    message.roomId = parcel$$4.readString();
    message.content =
        Content$$Parcelable.read(parcel$$4, identity$$2);
    // timestamp is written after content, so it must be read only after Content$$Parcelable.read
    // has consumed all of its fields.
    message.timestamp = parcel$$4.readLong();
    identity$$2.put(identity$$3, message);
    return message;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public com.miralio.project.girlchat.bean.Message getParcel() {
    return message$$0;
  }
}
