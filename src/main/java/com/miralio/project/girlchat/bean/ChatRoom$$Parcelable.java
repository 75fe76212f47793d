/*
 * Parcelable wrapper that writes and reads a ChatRoom field by field. An IdentityCollection lets
 * an object reached twice in one parcel be written once and read back as the same instance. write
 * and read must handle fields in the same order: identity, badge, member count and members, name,
 * id, then the nested Message.
 */
package com.miralio.project.girlchat.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class ChatRoom$$Parcelable
    implements Parcelable, ParcelWrapper<com.miralio.project.girlchat.bean.ChatRoom> {

  public static final Creator<ChatRoom$$Parcelable> CREATOR =
      new Creator<ChatRoom$$Parcelable>() {
        @Override
        public ChatRoom$$Parcelable createFromParcel(Parcel parcel) {
          return new ChatRoom$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public ChatRoom$$Parcelable[] newArray(int size) {
          return new ChatRoom$$Parcelable[size];
        }
      };
  private com.miralio.project.girlchat.bean.ChatRoom chatRoom$$0;

  public ChatRoom$$Parcelable(ChatRoom chatRoom) {
    chatRoom$$0 = chatRoom;
  }

  public static ChatRoom read(android.os.Parcel parcel, IdentityCollection identityMap) {
    int identity = parcel.readInt();
    ChatRoom chatRoom;
    // A known identity returns the instance already built; a reserved one that is still being
    // built means a cycle that cannot be resolved, so it throws.
    if (identityMap.containsKey(identity)) {
      if (identityMap.isReserved(identity)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      } else {
        return ((ChatRoom)identityMap.get(identity));
      }
    } else {
      // The new ChatRoom is registered under a reservation before its fields are read, then stored
      // under its parcel identity once complete.
      int reservation = identityMap.reserve();
      chatRoom = new ChatRoom();
      identityMap.put(reservation, chatRoom);
      chatRoom.badge = parcel.readInt();

      int memberCount = parcel.readInt();
      ArrayList<ChatRoom.Member> members = null;
      // A count of -1 restores a null list and 0 an empty one, mirroring write.
      if (memberCount >= 0) {
        members = new ArrayList<ChatRoom.Member>(memberCount);
        for (int k = 0; k < memberCount; k++) {
          members.add(((ChatRoom.Member)parcel.readSerializable()));
        }
      }
      chatRoom.members = members;
      chatRoom.name = parcel.readString();
      chatRoom.id = parcel.readString();

      // Shares identityMap, so a Message referenced elsewhere in the same parcel resolves to one
      // object.
      chatRoom.message = Message$$Parcelable.read(parcel, identityMap);
      identityMap.put(identity, chatRoom);
    }
    return chatRoom;
  }

  public static void write(ChatRoom chatRoom, android.os.Parcel parcel, int flags, IdentityCollection identityMap) {
    int identity = identityMap.getKey(chatRoom);

    // getKey yields -1 (0xffffffff) for an object not yet written; in that case a new identity is
    // written and the full fields follow, otherwise only the identity is written.
    if (identity != 0xffffffff) {
      parcel.writeInt(identity);
    } else {
      parcel.writeInt(identityMap.put(chatRoom));

      parcel.writeInt(chatRoom.badge);

      if (chatRoom.members == null) {
        parcel.writeInt(-1);
      } else {
        parcel.writeInt(chatRoom.members.size());
        for (ChatRoom.Member member : chatRoom.members) {
          parcel.writeSerializable(member);
        }
      }
      parcel.writeString(chatRoom.name);
      parcel.writeString(chatRoom.id);

      Message$$Parcelable.write(chatRoom.message, parcel, flags, identityMap);
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(android.os.Parcel parcel, int flags) {
    // Each top-level write starts a fresh identity map, matching the fresh map used in
    // createFromParcel.
    write(chatRoom$$0, parcel, flags, new IdentityCollection());
  }

  @Override
  public ChatRoom getParcel() {
    return chatRoom$$0;
  }
}
