/*
 * Carries a Content.LikedUserInfo through an Android Parcel as an identity number followed by its
 * nickname and userId strings. Content$$Parcelable calls the static read and write directly and
 * passes its own identity map. CREATOR and writeToParcel start a fresh map when this object is
 * parceled on its own. Both methods must keep the two strings in the same order.
 */
package com.miralio.project.girlchat.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Content$LikedUserInfo$$Parcelable
    implements Parcelable, ParcelWrapper<Content.LikedUserInfo>
{

    private Content.LikedUserInfo likedUserInfo;
    public static final Parcelable.Creator<Content$LikedUserInfo$$Parcelable> CREATOR = new Parcelable.Creator<Content$LikedUserInfo$$Parcelable>() {


        public Content$LikedUserInfo$$Parcelable createFromParcel(Parcel parcel) {
            return new Content$LikedUserInfo$$Parcelable(read(parcel, new IdentityCollection()));
        }

        public Content$LikedUserInfo$$Parcelable[] newArray(int size) {
            return new Content$LikedUserInfo$$Parcelable[size] ;
        }

    }
    ;

    public Content$LikedUserInfo$$Parcelable(Content.LikedUserInfo likedUserInfo) {
        this.likedUserInfo = likedUserInfo;
    }

    public Content.LikedUserInfo getParcel() {
        return likedUserInfo;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        write(likedUserInfo, parcel, flags, new IdentityCollection());
    }

    public int describeContents() {
        return 0;
    }

    public static Content.LikedUserInfo read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel .readInt();
        // A known identity means this object was already read from this parcel, so the shared
        // instance is returned and no strings follow it in the stream.
        if (identityMap .containsKey(identity)) {
            if (identityMap .isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (Content.LikedUserInfo) identityMap .get(identity);
        }
        // Reserving a slot before reading lets a loop back to this object show up as a reserved
        // slot instead of recursing.
        int reservation = identityMap .reserve();
        Content.LikedUserInfo likedUserInfo = new Content.LikedUserInfo();
        identityMap .put(reservation, likedUserInfo);
        // nickname is written first, so it must be read first; swapping these lines would exchange
        // the two values.
        likedUserInfo.nickname = parcel .readString();
        likedUserInfo.userId = parcel .readString();
        identityMap .put(identity, likedUserInfo);
        return likedUserInfo;
    }

    public static void write(Content.LikedUserInfo likedUserInfo, Parcel parcel, int flags, IdentityCollection identityMap) {
        // getKey gives -1 for an instance not yet written; only then are the fields written,
        // otherwise just the existing number goes out.
        int identity = identityMap .getKey(likedUserInfo);
        if (identity != -1) {
            parcel .writeInt(identity);
        } else {
            parcel .writeInt(identityMap .put(likedUserInfo));
            parcel .writeString(likedUserInfo.nickname);
            parcel .writeString(likedUserInfo.userId);
        }
    }
}
