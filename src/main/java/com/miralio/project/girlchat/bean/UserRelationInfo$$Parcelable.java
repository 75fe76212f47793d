/*
 * Parcels a UserRelationInfo with Parceler's identity scheme. write sends an identity int and, the
 * first time an object is seen in a pass, its nested UserInfo, isLike, result and reason; read
 * consumes them in the same order. The nested UserInfo goes through
 * UserRelationInfo$UserInfo$$Parcelable with the same IdentityCollection, so a UserInfo shared
 * within one pass is written once and restored as one instance.
 */
package com.miralio.project.girlchat.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class UserRelationInfo$$Parcelable
        implements Parcelable, ParcelWrapper<UserRelationInfo>
{

    public static final Creator<UserRelationInfo$$Parcelable> CREATOR = new Creator<UserRelationInfo$$Parcelable>() {
        @Override
        public UserRelationInfo$$Parcelable createFromParcel(Parcel parcel) {
            return new UserRelationInfo$$Parcelable(UserRelationInfo$$Parcelable.read(parcel, new IdentityCollection()));
        }

        @Override
        public UserRelationInfo$$Parcelable[] newArray(int size) {
            return new UserRelationInfo$$Parcelable[size];
        }
    };
    private UserRelationInfo relationInfoParcel;

    public UserRelationInfo$$Parcelable(UserRelationInfo userInfo)
    {
        relationInfoParcel = userInfo;
    }

    public static UserRelationInfo read(Parcel parcel, IdentityCollection identityMap)
    {
        int identity = parcel.readInt();
        if (identityMap.containsKey(identity))
        {
            if (identityMap.isReserved(identity))
            {
                // A reserved identity belongs to an object still being read further up the chain,
                // so the reference is raised as a loop rather than returned partly built.
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else
            {
                return (UserRelationInfo)identityMap.get(identity);
            }
        }
        int reservation = identityMap.reserve();
        UserRelationInfo userInfo = new UserRelationInfo();
        // Holds a reserved slot while the nested UserInfo is read; the put at the end stores the
        // finished object under its stream identity.
        identityMap.put(reservation, userInfo);
        userInfo.userInfo = UserRelationInfo$UserInfo$$Parcelable.read(parcel, identityMap);
        userInfo.isLike = parcel.readInt();
        userInfo.result = parcel.readString();
        userInfo.reason = parcel.readString();
        identityMap.put(identity, userInfo);
        return userInfo;
    }

    public static void write(UserRelationInfo userInfo, Parcel parcel, int flags, IdentityCollection identityMap)
    {
        int key = identityMap.getKey(userInfo);
        // -1 means not yet written in this pass; otherwise only the key is sent, and read returns
        // the earlier instance.
        if (key != -1)
        {
            parcel.writeInt(key);
        } else
        {
            parcel.writeInt(identityMap.put(userInfo));
            // Written before isLike, so read must read the UserInfo first.
            UserRelationInfo$UserInfo$$Parcelable.write(userInfo.userInfo, parcel, flags, identityMap);
            parcel.writeInt(userInfo.isLike);
            parcel.writeString(userInfo.result);
            parcel.writeString(userInfo.reason);
        }
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public UserRelationInfo getParcel()
    {
        return relationInfoParcel;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        // Starts a fresh IdentityCollection for each top-level write; CREATOR likewise starts
        // reading with a fresh one.
        write(relationInfoParcel, parcel, flags, new IdentityCollection());
    }
}
