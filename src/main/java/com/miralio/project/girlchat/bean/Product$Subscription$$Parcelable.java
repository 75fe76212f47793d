/*
 * Carries a Product.Subscription, whose only field is a nullable Long expireTime, through an
 * Android Parcel. After the identity id, a marker int says whether a value follows: -1 for null,
 * or 1 followed by the long. It is used on its own through CREATOR and also nested inside
 * Product's wrapper, where it shares that wrapper's IdentityCollection.
 */
package com.miralio.project.girlchat.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

import org.parceler.IdentityCollection;

public class Product$Subscription$$Parcelable
    implements Parcelable, ParcelWrapper<com.miralio.project.girlchat.bean.Product.Subscription> {

  private com.miralio.project.girlchat.bean.Product.Subscription subscription$$0;

  public static final Parcelable.Creator<Product$Subscription$$Parcelable> CREATOR = new Creator<Product$Subscription$$Parcelable>() {

    @Override
    public Product$Subscription$$Parcelable createFromParcel(Parcel parcel) {
      return new Product$Subscription$$Parcelable(read(parcel, new IdentityCollection()));
    }

    @Override
    public Product$Subscription$$Parcelable[] newArray(int size) {
      return new Product$Subscription$$Parcelable[size];
    }
  };

  public Product$Subscription$$Parcelable(com.miralio.project.girlchat.bean.Product.Subscription subscription$$2) {
    subscription$$0 = subscription$$2;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    write(subscription$$0, parcel, flags, new IdentityCollection());
  }

  public static void write(
      com.miralio.project.girlchat.bean.Product.Subscription subscription$$1, Parcel parcel$$2,
      int flags, IdentityCollection identity$$0) {
    int identity$$1 = identity$$0.getKey(subscription$$1);
    if (identity$$1 != -1) {
      parcel$$2.writeInt(identity$$1);
    } else {
      parcel$$2.writeInt(identity$$0.put(subscription$$1));
      // A null boxed Long cannot go through writeLong, so a marker comes first. For example, null
      // writes only -1, while 42000 writes 1 and then 42000.
      if (subscription$$1.expireTime == null) {
        parcel$$2.writeInt(-1);
      } else {
        parcel$$2.writeInt(1);
        // Unboxing happens here only after the null check has passed.
        parcel$$2.writeLong(subscription$$1.expireTime);
      }
    }
  }

  public static com.miralio.project.girlchat.bean.Product.Subscription read(Parcel parcel$$4,
      IdentityCollection identity$$2) {
    int identity$$3 = parcel$$4.readInt();
    if (identity$$2.containsKey(identity$$3)) {
      if (identity$$2.isReserved(identity$$3)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (com.miralio.project.girlchat.bean.Product.Subscription) identity$$2.get(identity$$3);
    }
    int identity$$4 = identity$$2.reserve();
    com.miralio.project.girlchat.bean.Product.Subscription subscription =
        new com.miralio.project.girlchat.bean.Product.Subscription();
    // Stored under the reserved key first, and then under the stream id once expireTime is set.
    identity$$2.put(identity$$4, subscription);
    // The marker is read before the long, and any negative marker means null with no long read. A
    // non-negative marker, such as the 1 that write emits, means the next long is the expire time.
    subscription.expireTime =
        parcel$$4.readInt() < 0 ? null : Long.valueOf(parcel$$4.readLong());
    identity$$2.put(identity$$3, subscription);
    return subscription;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public com.miralio.project.girlchat.bean.Product.Subscription getParcel() {
    return subscription$$0;
  }
}
