/*
 * Wraps a Content so it can travel in an Android Parcel, flattening each field in a fixed order
 * and rebuilding it in that same order. CREATOR and writeToParcel each start a fresh
 * IdentityCollection and hand it to the static read and write. Those methods pass it on to the
 * LikedUserInfo wrapper, so an instance shared within the object graph is written once and
 * afterwards referenced by its identity number. read must consume exactly the sequence write
 * produced; adding, removing or reordering a field in one method without the other shifts every
 * later value.
 */
package com.miralio.project.girlchat.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Content$$Parcelable
    implements Parcelable, ParcelWrapper<Content>
{

    /**
     * The object this wrapper writes in writeToParcel and returns from getParcel.
     */
    private Content content;
    /**
     * Android calls createFromParcel to rebuild the wrapper; each call starts its own identity
     * map, so shared references resolve only within one parcel.
     */
    public static final Parcelable.Creator<Content$$Parcelable> CREATOR = new Parcelable.Creator<Content$$Parcelable>() {


        public Content$$Parcelable createFromParcel(Parcel parcel) {
            return new Content$$Parcelable(read(parcel, new IdentityCollection()));
        }

        public Content$$Parcelable[] newArray(int size) {
            return new Content$$Parcelable[size] ;
        }

    }
    ;

    public Content$$Parcelable(Content content) {
        this.content = content;
    }

    public Content getParcel() {
        return content;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        write(content, parcel, flags, new IdentityCollection());
    }

    public int describeContents() {
        return 0;
    }

    public static Content read(Parcel parcel, IdentityCollection identityMap) {
        // Every record starts with an identity number; a number already in the map means this
        // Content was read earlier from the same parcel, so the stored instance is returned and no
        // fields are read.
        int identity = parcel .readInt();
        if (identityMap .containsKey(identity)) {
            // A reserved but unfilled slot means the instance is still being built further up the
            // call chain, so returning it would hand back a half-read object.
            if (identityMap .isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (Content) identityMap .get(identity);
        }
        // The empty Content is registered under a reservation before its fields are read, so a
        // nested read that refers back to it finds the slot.
        int reservation = identityMap .reserve();
        Content content = new Content();
        identityMap .put(reservation, content);
        // Nullable boxed fields carry a leading marker int: negative means null and nothing more
        // follows; otherwise the value comes next. For example, the ints 1 then 5 give isLike = 5,
        // while -1 alone gives null.
        content.isLike = parcel .readInt() < 0 ?  null : parcel .readInt();
        content.likedUserInfo = Content$LikedUserInfo$$Parcelable.read(parcel, identityMap);
        content.likeCount = parcel .readInt() < 0 ?  null : parcel .readInt();
        content.type = parcel .readString();
        content.title = parcel .readString();
        content.userId = parcel .readString();
        content.url = parcel .readString();
        // points is a primitive int, so it has no marker and is read directly.
        content.points = parcel .readInt();
        content.isLock = parcel .readInt() < 0 ?  null : parcel .readInt();
        content.duration = parcel .readInt() < 0 ?  null : parcel .readLong();
        content.userThumbnailUrl = parcel .readString();
        content.nickname = parcel .readString();
        content.end = parcel .readInt() < 0 ?  null : parcel .readLong();
        content.id = parcel .readString();
        content.thumbnailUrl = parcel .readString();
        // The object is stored again under the identity number read from the stream, so later
        // references to that number resolve to it.
        identityMap .put(identity, content);
        return content;
    }

    public static void write(Content content, Parcel parcel, int flags, IdentityCollection identityMap) {
        int identity = identityMap .getKey(content);
        if (identity != -1) {
            parcel .writeInt(identity);
        } else {
            // First sight of this instance: put assigns it a new identity number, which is written
            // ahead of its fields so read can register it.
            parcel .writeInt(identityMap .put(content));
            // -1 marks null and 1 marks that the value follows, matching the sign test in read.
            if (content.isLike == null) {
                parcel .writeInt(-1);
            } else {
                parcel .writeInt(1);
                parcel .writeInt(content.isLike.intValue());
            }
            // The nested object shares the same identity map, so its references are numbered in
            // the same space.
            Content$LikedUserInfo$$Parcelable.write(content.likedUserInfo, parcel, flags, identityMap);
            if (content.likeCount == null) {
                parcel .writeInt(-1);
            } else {
                parcel .writeInt(1);
                parcel .writeInt(content.likeCount.intValue());
            }
            parcel .writeString(content.type);
            parcel .writeString(content.title);
            parcel .writeString(content.userId);
            parcel .writeString(content.url);
            parcel .writeInt(content.points);
            if (content.isLock == null) {
                parcel .writeInt(-1);
            } else {
                parcel .writeInt(1);
                parcel .writeInt(content.isLock.intValue());
            }
            if (content.duration == null) {
                parcel .writeInt(-1);
            } else {
                parcel .writeInt(1);
                parcel .writeLong(content.duration.longValue());
            }
            parcel .writeString(content.userThumbnailUrl);
            parcel .writeString(content.nickname);
            if (content.end == null) {
                parcel .writeInt(-1);
            } else {
                parcel .writeInt(1);
                parcel .writeLong(content.end.longValue());
            }
            parcel .writeString(content.id);
            parcel .writeString(content.thumbnailUrl);
        }
    }
}
