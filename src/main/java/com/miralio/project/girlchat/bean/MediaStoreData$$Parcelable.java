/*
 * Carries a MediaStoreData through an Android Parcel. write emits an identity id, then rowId, uri,
 * mimeType, dateTaken, dateModified and the type as its enum name. read consumes these values in
 * the same order into locals and only then calls the six-argument constructor, since no object
 * exists until all of them are known. The CREATOR and writeToParcel each begin with a new
 * IdentityCollection.
 */
package com.miralio.project.girlchat.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

import org.parceler.IdentityCollection;

public class MediaStoreData$$Parcelable
    implements Parcelable, ParcelWrapper<com.miralio.project.girlchat.bean.MediaStoreData> {

  private com.miralio.project.girlchat.bean.MediaStoreData mediaStoreData$$0;

  public static final Parcelable.Creator<MediaStoreData$$Parcelable> CREATOR = new Creator<MediaStoreData$$Parcelable>() {

    @Override
    public MediaStoreData$$Parcelable createFromParcel(Parcel parcel) {
      return new MediaStoreData$$Parcelable(read(parcel, new IdentityCollection()));
    }

    @Override
    public MediaStoreData$$Parcelable[] newArray(int size) {
      return new MediaStoreData$$Parcelable[size];
    }
  };

  public MediaStoreData$$Parcelable(com.miralio.project.girlchat.bean.MediaStoreData mediaStoreData$$2) {
    mediaStoreData$$0 = mediaStoreData$$2;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    write(mediaStoreData$$0, parcel, flags, new IdentityCollection());
  }

  public static void write(com.miralio.project.girlchat.bean.MediaStoreData mediaStoreData$$1,
      Parcel parcel$$2, int flags, IdentityCollection identity$$0) {
    int identity$$1 = identity$$0.getKey(mediaStoreData$$1);
    if (identity$$1 != -1) {
      parcel$$2.writeInt(identity$$1);
    } else {
      parcel$$2.writeInt(identity$$0.put(mediaStoreData$$1));
      parcel$$2.writeLong(mediaStoreData$$1.rowId);
      // The Uri is written as a nested Parcelable, and read restores it using this wrapper class's
      // class loader.
      parcel$$2.writeParcelable(mediaStoreData$$1.uri, flags);
      parcel$$2.writeString(mediaStoreData$$1.mimeType);
      parcel$$2.writeLong(mediaStoreData$$1.dateTaken);
      parcel$$2.writeLong(mediaStoreData$$1.dateModified);
      com.miralio.project.girlchat.bean.MediaStoreData.Type type$$0 = mediaStoreData$$1.type;
      // The enum goes out as its name string, or as null when type is unset, so the reader can
      // tell the two cases apart.
      parcel$$2.writeString(type$$0 == null ? null : type$$0.name());
    }
  }

  public static com.miralio.project.girlchat.bean.MediaStoreData read(Parcel parcel$$4,
      IdentityCollection identity$$2) {
    int identity$$3 = parcel$$4.readInt();
    if (identity$$2.containsKey(identity$$3)) {
      if (identity$$2.isReserved(identity$$3)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (com.miralio.project.girlchat.bean.MediaStoreData) identity$$2.get(identity$$3);
    }
    // A key is reserved, but nothing is stored under it until the constructor returns, because the
    // object cannot exist before all six values are read.
    int identity$$4 = identity$$2.reserve();
    long rowId$$0 = parcel$$4.readLong();
    android.net.Uri uri$$0 = (android.net.Uri) parcel$$4.readParcelable(MediaStoreData$$Parcelable.class.getClassLoader());
    java.lang.String mimeType$$0 = parcel$$4.readString();
    long dateTaken$$0 = parcel$$4.readLong();
    long dateModified$$0 = parcel$$4.readLong();
    String string = parcel$$4.readString();
    // Enum.valueOf throws IllegalArgumentException if the string names no Type constant, so the
    // names written must match VIDEO and IMAGE at read time.
    com.miralio.project.girlchat.bean.MediaStoreData.Type type$$1 = string == null ? null
        : Enum.valueOf(com.miralio.project.girlchat.bean.MediaStoreData.Type.class, string);
    // The ParcelConstructor takes its arguments in a different order from the parcel layout, which
    // is why the values are held in locals first.
    com.miralio.project.girlchat.bean.MediaStoreData mediaStoreData = new com.miralio.project.girlchat.bean.MediaStoreData(
        rowId$$0, uri$$0, mimeType$$0, dateTaken$$0, dateModified$$0, type$$1);
    // Both the reserved key and the stream id map to the finished object, so later back-references
    // in this pass resolve to it.
    identity$$2.put(identity$$4, mediaStoreData);
    identity$$2.put(identity$$3, mediaStoreData);
    return mediaStoreData;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public com.miralio.project.girlchat.bean.MediaStoreData getParcel() {
    return mediaStoreData$$0;
  }
}
