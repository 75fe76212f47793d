/*
 * Converts a User to and from an Android Parcel field by field, using Parceler's
 * IdentityCollection so that an object reached twice in one pass is written once and read back as
 * the same instance. write emits an identity int and then, only the first time that object is
 * seen, every field in a fixed order; read consumes the same sequence and rebuilds the object. The
 * nested Guard goes through Guard$$Parcelable with the same identity map, so identities are shared
 * across the whole object graph. Any change to the field order in one method must be made
 * identically in the other, or later fields are read from the wrong position.
 */
package com.miralio.project.girlchat.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * Wraps one User so it can be passed wherever Android expects a Parcelable, and hands it back
 * through getParcel.
 */
public class User$$Parcelable
        implements Parcelable, ParcelWrapper<User>
{

    /**
     * Android looks up this static CREATOR field to rebuild the wrapper; each top-level read
     * starts with an empty IdentityCollection, matching the fresh one that writeToParcel uses.
     */
    public static final Creator<User$$Parcelable> CREATOR = new Creator<User$$Parcelable>() {
        @Override
        public User$$Parcelable createFromParcel(Parcel parcel) {
            return new User$$Parcelable(User$$Parcelable.read(parcel, new IdentityCollection()));
        }

        @Override
        public User$$Parcelable[] newArray(int size) {
            return new User$$Parcelable[size];
        }
    };
    /**
     * The wrapped object, set by the constructor and written out by writeToParcel.
     */
    private User userParcel;

    public User$$Parcelable(User user)
    {
        userParcel = user;
    }

    /**
     * Reads one User in exactly the order write produced it, and returns either a new instance or
     * one already read earlier in the same pass.
     */
    public static User read(Parcel parcel, IdentityCollection identityMap)
    {
        int identity = parcel.readInt();
        // An identity already in the map means this object was read before in this pass, so its
        // fields are not in the stream again.
        if (identityMap.containsKey(identity))
        {
            // A reserved slot means the object with this identity is still being read higher up
            // the call chain, so the loop is raised as an error instead of returning a partly
            // filled object.
            if (identityMap.isReserved(identity))
            {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else
            {
                return (User)identityMap.get(identity);
            }
        }
        // Holds a reserved slot for the new User while its fields, including the nested Guard, are
        // read; the put under identity at the end stores the finished object for later references.
        int reservation = identityMap.reserve();
        User user = new User();
        identityMap.put(reservation, user);
        // From here on, each read mirrors one write in write(): same type, same position.
        user.receivedPoints = parcel.readInt();
        user.reject_calling_until = parcel.readLong();
        user.adminLevel = parcel.readString();
        user.id_card_picture_second = parcel.readString();
        user.nickname_reject_reason = parcel.readString();
        user.greeting = parcel.readString();
        user.fansCount = parcel.readInt();
        user.payout_info_need_review = parcel.readInt();
        user.account_status = parcel.readString();
        user.bank_account_branch_name = parcel.readString();
        user.points = parcel.readInt();
        user.payout_info_rejected = parcel.readInt();
        user.call_video_points_per_minute = parcel.readInt();
        user.profile_picture_thumbnail = parcel.readString();
        user.intro = parcel.readString();
        user.id = parcel.readString();
        user.call_points_per_minute = parcel.readInt();
        user.id_number = parcel.readString();
        user.payout_info_review_time = parcel.readLong();
        user.gameDiamondStatus = parcel.readInt();
        user.is_call_video = parcel.readInt();
        Integer integer;
        // A negative marker restores a null Integer; otherwise the value follows. Example: null is
        // written as -1 alone, while 250 is written as 1 and then 250.
        if (parcel.readInt() < 0)
            integer = null;
        else
        {
            integer = Integer.valueOf(parcel.readInt());
        }
        user._boughtAmountNtd = integer;
        user.sayHiVisibility = parcel.readString();
        user.profile_picture = parcel.readString();
        user.bank_account_beneficiary_name = parcel.readString();
        user.bank_account_bank_name = parcel.readString();
        user.bank_account_number = parcel.readString();
        int size = parcel.readInt();
        List<String> list;
        // A negative size restores a null list, and 0 gives an empty, non-null list. Example: tags
        // [a, b] arrive as 2, a, b.
        if (size < 0)
        {
            list = null;
        } else
        {
            list = new ArrayList<String>(size);
            for (int index = 0; index < size; index++)
                list.add(parcel.readString());

        }
        user.interest_tags = list;
        user.gender = parcel.readString();
        // Passes the shared identityMap on, so a Guard already read in this pass comes back as the
        // same instance.
        user.guard = Guard$$Parcelable.read(parcel, identityMap);
        user.giftCount = parcel.readInt();
        user.isPrivate = parcel.readInt();
        user.profile_picture_reject_reason = parcel.readString();
        user.profile_picture_rejected = parcel.readInt();
        user.isOnAir = parcel.readInt();
        user.call_duration_summation = parcel.readLong();
        user.nickname = parcel.readString();
        user.massMessageVisibility = parcel.readString();
        user.intro_voice = parcel.readString();
        user.id_card_picture = parcel.readString();
        user.company_code = parcel.readString();
        user.nickname_rejected = parcel.readInt();
        user.enableLive = parcel.readInt();
        user.email = parcel.readString();
        user.sentGiftCount = parcel.readInt();
        user.address = parcel.readString();
        user.unreadMessageCount = parcel.readInt();
        user.is_payout_apply = parcel.readInt();
        user.isVip = parcel.readInt();
        boolean flag = false;
        // Only the value 1 becomes true; write emits 1 or 0.
        if (parcel.readInt() == 1)
        {
            flag = true;
        }
        user.isCustomer = flag;
        user.messageRate = parcel.readInt();
        user.is_on_call = parcel.readInt();
        user.sentPoints = parcel.readInt();
        user.call_video_duration_summation = parcel.readLong();
        user.payout_apply_rejected = parcel.readInt();
        user.account = parcel.readString();
        user.likingCount = parcel.readInt();
        user.age = parcel.readInt();
        user.result = parcel.readString();
        user.reason = parcel.readString();
        // Stores the finished User under the identity taken from the stream, so later references
        // to that identity return this instance.
        identityMap.put(identity, user);
        return user;
    }

    /**
     * Writes a User in the order read expects, reusing identityMap for nested objects within one
     * pass.
     */
    public static void write(User user, Parcel parcel, int flags, IdentityCollection identityMap)
    {
        int key = identityMap.getKey(user);
        // getKey gives -1 for an object not yet written in this pass.
        if (key != -1)
        {
            // Already written, so only its key goes out; read returns the instance it built the
            // first time.
            parcel.writeInt(key);
        } else
        {
            // put registers the object, and its new key is written first; read takes this value as
            // the identity.
            parcel.writeInt(identityMap.put(user));
            parcel.writeInt(user.receivedPoints);
            parcel.writeLong(user.reject_calling_until);
            parcel.writeString(user.adminLevel);
            parcel.writeString(user.id_card_picture_second);
            parcel.writeString(user.nickname_reject_reason);
            parcel.writeString(user.greeting);
            parcel.writeInt(user.fansCount);
            parcel.writeInt(user.payout_info_need_review);
            parcel.writeString(user.account_status);
            parcel.writeString(user.bank_account_branch_name);
            parcel.writeInt(user.points);
            parcel.writeInt(user.payout_info_rejected);
            parcel.writeInt(user.call_video_points_per_minute);
            parcel.writeString(user.profile_picture_thumbnail);
            parcel.writeString(user.intro);
            parcel.writeString(user.id);
            parcel.writeInt(user.call_points_per_minute);
            parcel.writeString(user.id_number);
            parcel.writeLong(user.payout_info_review_time);
            parcel.writeInt(user.gameDiamondStatus);
            parcel.writeInt(user.is_call_video);
            // A boxed Integer needs an explicit null marker, because Parcel.writeInt takes a
            // primitive.
            if (user._boughtAmountNtd == null)
            {
                parcel.writeInt(-1);
            } else
            {
                parcel.writeInt(1);
                parcel.writeInt(user._boughtAmountNtd.intValue());
            }
            parcel.writeString(user.sayHiVisibility);
            parcel.writeString(user.profile_picture);
            parcel.writeString(user.bank_account_beneficiary_name);
            parcel.writeString(user.bank_account_bank_name);
            parcel.writeString(user.bank_account_number);
            // The size comes before the elements so read knows how many strings follow; -1 marks a
            // null list.
            List<String> list = user.interest_tags;
            if (list == null)
            {
                parcel.writeInt(-1);
            } else
            {
                parcel.writeInt(user.interest_tags.size());

                for (final String s : user.interest_tags) {
                    parcel.writeString(s);
                }
            }
            parcel.writeString(user.gender);
            // Uses the same identityMap, so a Guard shared by several objects in one pass is
            // written once.
            Guard$$Parcelable.write(user.guard, parcel, flags, identityMap);
            parcel.writeInt(user.giftCount);
            parcel.writeInt(user.isPrivate);
            parcel.writeString(user.profile_picture_reject_reason);
            parcel.writeInt(user.profile_picture_rejected);
            parcel.writeInt(user.isOnAir);
            parcel.writeLong(user.call_duration_summation);
            parcel.writeString(user.nickname);
            parcel.writeString(user.massMessageVisibility);
            parcel.writeString(user.intro_voice);
            parcel.writeString(user.id_card_picture);
            parcel.writeString(user.company_code);
            parcel.writeInt(user.nickname_rejected);
            parcel.writeInt(user.enableLive);
            parcel.writeString(user.email);
            parcel.writeInt(user.sentGiftCount);
            parcel.writeString(user.address);
            parcel.writeInt(user.unreadMessageCount);
            parcel.writeInt(user.is_payout_apply);
            parcel.writeInt(user.isVip);
            // The boolean is sent as 1 or 0.
            parcel.writeInt(user.isCustomer ? 1 : 0);
            parcel.writeInt(user.messageRate);
            parcel.writeInt(user.is_on_call);
            parcel.writeInt(user.sentPoints);
            parcel.writeLong(user.call_video_duration_summation);
            parcel.writeInt(user.payout_apply_rejected);
            parcel.writeString(user.account);
            parcel.writeInt(user.likingCount);
            parcel.writeInt(user.age);
            // result and reason are not declared in User, so they come from BaseResponse; they are
            // written last, matching the end of read.
            parcel.writeString(user.result);
            parcel.writeString(user.reason);
        }
    }

    @Override
    public int describeContents()
    {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public User getParcel()
    {
        return userParcel;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        // A new IdentityCollection for each call, so identities are shared only within one
        // top-level write.
        write(userParcel, parcel, flags, new IdentityCollection());
    }
}
