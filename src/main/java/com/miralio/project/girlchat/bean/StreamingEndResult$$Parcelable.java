/*
 * Lets a StreamingEndResult travel in an Android Parcel, using Parceler's IdentityCollection
 * format. writeToParcel and CREATOR each start a fresh IdentityCollection and pass it to the
 * static write and read methods. These methods give every instance an integer key, so an object
 * met twice is written once and is restored as the same reference.
 */
package com.miralio.project.girlchat.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class StreamingEndResult$$Parcelable implements Parcelable, ParcelWrapper<com.miralio.project.girlchat.bean.StreamingEndResult> {

    private com.miralio.project.girlchat.bean.StreamingEndResult result$$0;

    public StreamingEndResult$$Parcelable(com.miralio.project.girlchat.bean.StreamingEndResult result$$2) {
        result$$0 = result$$2;
    }

    @Override
    public void writeToParcel(Parcel parcel$$0, int flags) {
        write(result$$0, parcel$$0, flags, new IdentityCollection());
    }

    public static void write(com.miralio.project.girlchat.bean.StreamingEndResult result$$1, Parcel parcel$$1, int flags$$0, IdentityCollection identity$$0) {
        // A key other than -1 means the instance was already written, so only its key goes out and
        // its fields are not repeated.
        int identity$$1 = identity$$0.getKey(result$$1);
        if (identity$$1 != -1) {
            parcel$$1.writeInt(identity$$1);
        } else {
            // For a new instance, put assigns a key, which is written first so read can match it.
            // The fields follow in a fixed order: points, weight, show count, fan count, start
            // time, viewer count, end time, result and reason.
            parcel$$1.writeInt(identity$$0.put(result$$1));
            parcel$$1.writeInt(result$$1.receivedPoints);
            parcel$$1.writeFloat(result$$1.viewersWeight);
            parcel$$1.writeInt(result$$1.liveShowsCount);
            parcel$$1.writeInt(result$$1.newFansCount);
            parcel$$1.writeLong(result$$1.startTime);
            parcel$$1.writeInt(result$$1.viewerCount);
            parcel$$1.writeLong(result$$1.endTime);
            parcel$$1.writeString(result$$1.result);
            parcel$$1.writeString(result$$1.reason);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public com.miralio.project.girlchat.bean.StreamingEndResult getParcel() {
        return result$$0;
    }

    public static final android.os.Parcelable.Creator<com.miralio.project.girlchat.bean.StreamingEndResult$$Parcelable> CREATOR = new Creator<com.miralio.project.girlchat.bean.StreamingEndResult$$Parcelable>() {
        @Override
        public com.miralio.project.girlchat.bean.StreamingEndResult$$Parcelable createFromParcel(
                Parcel parcel$$3) {
            return new com.miralio.project.girlchat.bean.StreamingEndResult$$Parcelable(read(parcel$$3, new IdentityCollection()));
        }

        @Override
        public com.miralio.project.girlchat.bean.StreamingEndResult$$Parcelable[] newArray(int size) {
            return new com.miralio.project.girlchat.bean.StreamingEndResult$$Parcelable[size];
        }
    };

    public static com.miralio.project.girlchat.bean.StreamingEndResult read(Parcel parcel$$4, IdentityCollection identity$$2) {
        // The first int is always the identity key that write emitted.
        int identity$$3 = parcel$$4.readInt();
        // A known key returns the instance that was already restored. If the key is only reserved,
        // that object is still being built, so a cycle exists and reading stops with an exception.
        if (identity$$2.containsKey(identity$$3)) {
            if (identity$$2.isReserved(identity$$3)) { throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory."); }
            return (com.miralio.project.girlchat.bean.StreamingEndResult) identity$$2.get(identity$$3);
        }
        int identity$$4 = identity$$2.reserve();
        com.miralio.project.girlchat.bean.StreamingEndResult result$$3 = new com.miralio.project.girlchat.bean.StreamingEndResult();
        identity$$2.put(identity$$4, result$$3);
        // Values are read back in exactly the order and with the types write used. Changing the
        // order on either side shifts every later value.
        result$$3.receivedPoints = parcel$$4.readInt();
        result$$3.viewersWeight = parcel$$4.readFloat();
        result$$3.liveShowsCount = parcel$$4.readInt();
        result$$3.newFansCount = parcel$$4.readInt();
        result$$3.startTime = parcel$$4.readLong();
        result$$3.viewerCount = parcel$$4.readInt();
        result$$3.endTime = parcel$$4.readLong();
        result$$3.result = parcel$$4.readString();
        result$$3.reason = parcel$$4.readString();
        // Files the finished object under the key read from the parcel, so later references to
        // that key resolve to this instance.
        identity$$2.put(identity$$3, result$$3);
        return result$$3;
    }

}
