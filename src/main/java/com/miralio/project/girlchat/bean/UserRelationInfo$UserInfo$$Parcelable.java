/*
 * Parcels the small UserRelationInfo.UserInfo record as an identity int followed, on first sight
 * in a pass, by nickname, userId and profilePictureThumbnail as strings. read takes the identity
 * and returns an earlier instance if that identity was already read; otherwise it rebuilds the
 * object from the three strings in the same order. UserRelationInfo$$Parcelable calls these static
 * methods with its own IdentityCollection, while CREATOR and writeToParcel each start a new one
 * for standalone use.
 */
package com.miralio.project.girlchat.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class UserRelationInfo$UserInfo$$Parcelable
        implements Parcelable, ParcelWrapper<UserRelationInfo.UserInfo>
{

    public static final Creator<UserRelationInfo$UserInfo$$Parcelable> CREATOR = new Creator<UserRelationInfo$UserInfo$$Parcelable>() {
        @Override
        public UserRelationInfo$UserInfo$$Parcelable createFromParcel(Parcel parcel) {
            return new UserRelationInfo$UserInfo$$Parcelable(UserRelationInfo$UserInfo$$Parcelable.read(parcel, new IdentityCollection()));
        }

        @Override
        public UserRelationInfo$UserInfo$$Parcelable[] newArray(int size) {
            return new UserRelationInfo$UserInfo$$Parcelable[size];
        }
    };
    private UserRelationInfo.UserInfo userInfoParcel;

    public UserRelationInfo$UserInfo$$Parcelable(UserRelationInfo.UserInfo userInfo)
    {
        userInfoParcel = userInfo;
    }

    public static UserRelationInfo.UserInfo read(Parcel parcel, IdentityCollection identityMap)
    {
        int identity = parcel.readInt();
        if (identityMap.containsKey(identity))
        {
            // An identity seen while still reserved points back into an object under construction,
            // which is raised as an error.
            if (identityMap.isReserved(identity))
            {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else
            {
                return (UserRelationInfo.UserInfo)identityMap.get(identity);
            }
        }
        int reservation = identityMap.reserve();
        UserRelationInfo.UserInfo userInfo = new UserRelationInfo.UserInfo();
        // Reserved before the strings are read, and replaced at the end by the finished object
        // under its identity.
        identityMap.put(reservation, userInfo);
        // The order must match write: nickname, then userId, then profilePictureThumbnail.
        userInfo.nickname = parcel.readString();
        userInfo.userId = parcel.readString();
        userInfo.profilePictureThumbnail = parcel.readString();
        identityMap.put(identity, userInfo);
        return userInfo;
    }

    public static void write(UserRelationInfo.UserInfo userInfo, Parcel parcel, int flags, IdentityCollection identityMap)
    {
        int key = identityMap.getKey(userInfo);
        // A known key means this UserInfo was written earlier in the pass, so only its key is
        // sent.
        if (key != -1)
        {
            parcel.writeInt(key);
        } else
        {
            parcel.writeInt(identityMap.put(userInfo));
            parcel.writeString(userInfo.nickname);
            parcel.writeString(userInfo.userId);
            parcel.writeString(userInfo.profilePictureThumbnail);
        }
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public UserRelationInfo.UserInfo getParcel()
    {
        return userInfoParcel;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        write(userInfoParcel, parcel, flags, new IdentityCollection());
    }
}
