/*
 * Wraps a LiveHistory.Live so it can travel in an Android Parcel, writing and reading its five
 * fields in a fixed order. Each object written is preceded by an int id taken from an
 * IdentityCollection that lasts for one write or read pass. An object already seen in that pass is
 * written as its id alone and read back as the same instance. The CREATOR and writeToParcel each
 * start a new IdentityCollection, so this sharing covers only one top-level call.
 */
package com.miralio.project.girlchat.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

import org.parceler.IdentityCollection;

public class LiveHistory$Live$$Parcelable
    implements Parcelable, ParcelWrapper<com.miralio.project.girlchat.bean.LiveHistory.Live> {

  /**
   * The wrapped instance: set by the constructor and returned unchanged by getParcel.
   */
  private com.miralio.project.girlchat.bean.LiveHistory.Live live$$0;

  public static final Parcelable.Creator<LiveHistory$Live$$Parcelable> CREATOR = new Creator<LiveHistory$Live$$Parcelable>() {

    @Override
    public LiveHistory$Live$$Parcelable createFromParcel(Parcel parcel) {
      return new LiveHistory$Live$$Parcelable(read(parcel, new IdentityCollection()));
    }

    @Override
    public LiveHistory$Live$$Parcelable[] newArray(int size) {
      return new LiveHistory$Live$$Parcelable[size];
    }
  };

  public LiveHistory$Live$$Parcelable(com.miralio.project.girlchat.bean.LiveHistory.Live live$$2) {
    live$$0 = live$$2;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    write(live$$0, parcel, flags, new IdentityCollection());
  }

  /**
   * Writes either a bare back-reference id, or a new id followed by the fields. read must consume
   * the fields in the same order (receivedPoints, duration, channelId, channelTitle, timestamp),
   * or every later value shifts.
   */
  public static void write(com.miralio.project.girlchat.bean.LiveHistory.Live live$$1, Parcel parcel$$2, int flags, IdentityCollection identity$$0) {
    // A key of -1 means this object has not yet been written in this pass.
    int identity$$1 = identity$$0.getKey(live$$1);
    if (identity$$1 != -1) {
      parcel$$2.writeInt(identity$$1);
    } else {
      parcel$$2.writeInt(identity$$0.put(live$$1));
      parcel$$2.writeInt(live$$1.receivedPoints);
      parcel$$2.writeInt(live$$1.duration);
      parcel$$2.writeString(live$$1.channelId);
      parcel$$2.writeString(live$$1.channelTitle);
      parcel$$2.writeLong(live$$1.timestamp);
    }
  }

  /**
   * Reads the id first. If the collection already holds that id, the earlier instance is returned
   * and no fields are read, matching the short form that write emits.
   */
  public static com.miralio.project.girlchat.bean.LiveHistory.Live read(Parcel parcel$$3, IdentityCollection identity$$2) {
    int identity$$3 = parcel$$3.readInt();
    if (identity$$2.containsKey(identity$$3)) {
      // A reserved key means the object is still being built, so returning it would hand back an
      // unfinished instance; reading stops with ParcelerRuntimeException instead.
      if (identity$$2.isReserved(identity$$3)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (com.miralio.project.girlchat.bean.LiveHistory.Live) identity$$2.get(identity$$3);
    }
    // The empty Live is stored under a reserved key before its fields are read. It is stored again
    // under the stream id once every field is set.
    int identity$$4 = identity$$2.reserve();
    com.miralio.project.girlchat.bean.LiveHistory.Live live = new com.miralio.project.girlchat.bean.LiveHistory.Live();
    identity$$2.put(identity$$4, live);
    live.receivedPoints = parcel$$3.readInt();
    live.duration = parcel$$3.readInt();
    live.channelId = parcel$$3.readString();
    live.channelTitle = parcel$$3.readString();
    live.timestamp = parcel$$3.readLong();
    identity$$2.put(identity$$3, live);
    return live;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public com.miralio.project.girlchat.bean.LiveHistory.Live getParcel() {
    return live$$0;
  }
}
