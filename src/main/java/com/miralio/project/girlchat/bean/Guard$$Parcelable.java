/*
 * Carries a Guard through an Android Parcel as an identity number followed by lastBid, expire,
 * nickname, id and thumbnailUrl, in that order. The static read and write share an
 * IdentityCollection, so a Guard repeated within one parcel is written once and restored as the
 * same instance. CREATOR and writeToParcel each start a new collection. read must consume the same
 * types in the same order that write produced them, since the parcel holds no field names.
 */
package com.miralio.project.girlchat.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Guard$$Parcelable
    implements Parcelable, ParcelWrapper<Guard>
{

    private Guard guard;
    public static final Parcelable.Creator<Guard$$Parcelable> CREATOR = new Parcelable.Creator<Guard$$Parcelable>() {


        public Guard$$Parcelable createFromParcel(Parcel parcel) {
            return new Guard$$Parcelable(read(parcel, new IdentityCollection()));
        }

        public Guard$$Parcelable[] newArray(int size) {
            return new Guard$$Parcelable[size] ;
        }

    }
    ;

    public Guard$$Parcelable(Guard guard) {
        this.guard = guard;
    }

    public Guard getParcel() {
        return guard;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        write(guard, parcel, flags, new IdentityCollection());
    }

    public int describeContents() {
        return 0;
    }

    public static Guard read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel .readInt();
        // A known number returns the Guard already rebuilt; a reserved number is still being read
        // and cannot be returned.
        if (identityMap .containsKey(identity)) {
            if (identityMap .isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (Guard) identityMap .get(identity);
        }
        int reservation = identityMap .reserve();
        Guard guard = new Guard();
        identityMap .put(reservation, guard);
        // lastBid and expire are primitives, so they are read with no null marker, an int and then
        // a long, matching write.
        guard.lastBid = parcel .readInt();
        guard.expire = parcel .readLong();
        guard.nickname = parcel .readString();
        guard.id = parcel .readString();
        guard.thumbnailUrl = parcel .readString();
        identityMap .put(identity, guard);
        return guard;
    }

    public static void write(Guard guard, Parcel parcel, int flags, IdentityCollection identityMap) {
        int identity = identityMap .getKey(guard);
        // Only an instance not yet in the map gets its fields written; repeats write just their
        // number.
        if (identity != -1) {
            parcel .writeInt(identity);
        } else {
            parcel .writeInt(identityMap .put(guard));
            parcel .writeInt(guard.lastBid);
            parcel .writeLong(guard.expire);
            parcel .writeString(guard.nickname);
            parcel .writeString(guard.id);
            parcel .writeString(guard.thumbnailUrl);
        }
    }
}
