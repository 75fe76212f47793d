/*
 * Carries a GameResult.Prize through an Android Parcel as an identity number followed by
 * prizeName, then prizeId. The static read and write share an IdentityCollection, so a prize
 * appearing more than once in one parcel is written once and handed back later as the same
 * instance. CREATOR and writeToParcel each create a fresh collection. The string order in read
 * must match write.
 */
package com.miralio.project.girlchat.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class GameResult$Prize$$Parcelable
    implements Parcelable, ParcelWrapper<GameResult.Prize>
{

    private GameResult.Prize prize;
    public static final Parcelable.Creator<GameResult$Prize$$Parcelable> CREATOR = new Parcelable.Creator<GameResult$Prize$$Parcelable>() {


        public GameResult$Prize$$Parcelable createFromParcel(Parcel parcel) {
            return new GameResult$Prize$$Parcelable(read(parcel, new IdentityCollection()));
        }

        public GameResult$Prize$$Parcelable[] newArray(int size) {
            return new GameResult$Prize$$Parcelable[size] ;
        }

    }
    ;

    public GameResult$Prize$$Parcelable(GameResult.Prize prize) {
        this.prize = prize;
    }

    public GameResult.Prize getParcel() {
        return prize;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        write(prize, parcel, flags, new IdentityCollection());
    }

    public int describeContents() {
        return 0;
    }

    public static GameResult.Prize read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel .readInt();
        // A number seen before returns the instance already rebuilt; a reserved number means that
        // instance is still mid-read and cannot be handed out.
        if (identityMap .containsKey(identity)) {
            if (identityMap .isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (GameResult.Prize) identityMap .get(identity);
        }
        // The new empty Prize is registered under a reservation first, then under the stream's
        // identity after its strings are read, which leaves the map pointing at the finished
        // object.
        int reservation = identityMap .reserve();
        GameResult.Prize prize = new GameResult.Prize();
        identityMap .put(reservation, prize);
        prize.prizeName = parcel .readString();
        prize.prizeId = parcel .readString();
        identityMap .put(identity, prize);
        return prize;
    }

    public static void write(GameResult.Prize prize, Parcel parcel, int flags, IdentityCollection identityMap) {
        // -1 means not yet written; then a new number is assigned and the two strings follow it,
        // otherwise only the known number is written.
        int identity = identityMap .getKey(prize);
        if (identity != -1) {
            parcel .writeInt(identity);
        } else {
            parcel .writeInt(identityMap .put(prize));
            parcel .writeString(prize.prizeName);
            parcel .writeString(prize.prizeId);
        }
    }
}
