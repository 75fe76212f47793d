/*
 * Carries a Product through an Android Parcel. After an identity id it writes revenue,
 * extensionInfo, name, priceTag, payment, id, the nested Subscription, ecUrl and point, in that
 * order. The Subscription goes through its own wrapper with the same IdentityCollection, so a
 * Subscription shared by two products in one pass is written once and read back as a single
 * object. read must mirror write field for field.
 */
package com.miralio.project.girlchat.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

import org.parceler.IdentityCollection;

public class Product$$Parcelable
    implements Parcelable, ParcelWrapper<com.miralio.project.girlchat.bean.Product> {

  private com.miralio.project.girlchat.bean.Product product$$0;

  public static final Parcelable.Creator<Product$$Parcelable> CREATOR = new Creator<Product$$Parcelable>() {

    @Override
    public Product$$Parcelable createFromParcel(Parcel parcel) {
      return new Product$$Parcelable(read(parcel, new IdentityCollection()));
    }

    @Override
    public Product$$Parcelable[] newArray(int size) {
      return new Product$$Parcelable[size];
    }
  };

  public Product$$Parcelable(com.miralio.project.girlchat.bean.Product product$$2) {
    product$$0 = product$$2;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    write(product$$0, parcel, flags, new IdentityCollection());
  }

  public static void write(com.miralio.project.girlchat.bean.Product product$$1, Parcel parcel$$2,
      int flags, IdentityCollection identity$$0) {
    int identity$$1 = identity$$0.getKey(product$$1);
    if (identity$$1 != -1) {
      parcel$$2.writeInt(identity$$1);
    } else {
      // put assigns and returns a new id for this product; that id is what read later uses to
      // register the rebuilt instance.
      parcel$$2.writeInt(identity$$0.put(product$$1));
      parcel$$2.writeInt(product$$1.revenue);
      parcel$$2.writeString(product$$1.extensionInfo);
      parcel$$2.writeString(product$$1.name);
      parcel$$2.writeString(product$$1.priceTag);
      parcel$$2.writeString(product$$1.payment);
      parcel$$2.writeString(product$$1.id);
      // Sharing identity$$0 keeps ids consistent between the product and its subscription within
      // this pass.
      Product$Subscription$$Parcelable.write(product$$1.subscription, parcel$$2, flags, identity$$0);
      parcel$$2.writeString(product$$1.ecUrl);
      parcel$$2.writeInt(product$$1.point);
    }
  }

  public static com.miralio.project.girlchat.bean.Product read(Parcel parcel$$4,
      IdentityCollection identity$$2) {
    int identity$$3 = parcel$$4.readInt();
    if (identity$$2.containsKey(identity$$3)) {
      if (identity$$2.isReserved(identity$$3)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (com.miralio.project.girlchat.bean.Product) identity$$2.get(identity$$3);
    }
    int identity$$4 = identity$$2.reserve();
    com.miralio.project.girlchat.bean.Product product =
        new com.miralio.project.girlchat.bean.Product();
    // The product is stored under the reserved key before the nested Subscription is read, and
    // under the stream id after its last field is set.
    identity$$2.put(identity$$4, product);
    product.revenue = parcel$$4.readInt();
    product.extensionInfo = parcel$$4.readString();
    product.name = parcel$$4.readString();
    product.priceTag = parcel$$4.readString();
    product.payment = parcel$$4.readString();
    product.id = parcel$$4.readString();
    // The subscription's id and fields sit in the middle of the stream with ecUrl and point after
    // them, so this read must stay in this position.
    product.subscription =
        com.miralio.project.girlchat.bean.Product$Subscription$$Parcelable.read(parcel$$4,
            identity$$2);
    product.ecUrl = parcel$$4.readString();
    product.point = parcel$$4.readInt();
    identity$$2.put(identity$$3, product);
    return product;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public com.miralio.project.girlchat.bean.Product getParcel() {
    return product$$0;
  }
}
