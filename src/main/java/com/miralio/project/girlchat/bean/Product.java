/*
 * Describes a purchasable points product, mapped from JSON and passed around through its Parcel
 * wrapper. subscription, ecUrl and extensionInfo are marked Nullable and may be missing from the
 * response. revenue has no SerializedName, so Gson matches it by its own field name or leaves it
 * at 0 when no such key exists.
 */
package com.miralio.project.girlchat.bean;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

@Parcel
@Keep
public class Product {

  @SerializedName("monthly_info")
  @Nullable
  public Subscription subscription;

  @SerializedName("product_purchase_url")
  @Nullable
  public String ecUrl;

  @SerializedName("product_name_extension")
  @Nullable
  public String extensionInfo;

  @SerializedName("point_amount")
  public int point;

  @SerializedName("product_name")
  public String name;
  @SerializedName("product_id")
  public String id;

  @SerializedName("product_purchase_channel")
  public String payment;

  @SerializedName("price_tag")
  public String priceTag;

  public int revenue;

  public String getName() {
    return name;
  }

  public String getId() {
    return id;
  }

  public String getPriceTag() {
    return priceTag;
  }

  public String getPayment() {
    return payment;
  }

  public int getRevenue() {
    return revenue;
  }

  public int getPoint() {
    return point;
  }

  @Nullable
  public String getExtensionInfo() {
    return extensionInfo;
  }

  @Nullable
  public String getEcUrl() {
    return ecUrl;
  }

  @Nullable
  public Subscription getSubscription() {
    return subscription;
  }

  @Parcel
  public static class Subscription {
    /**
     * Boxed as Long so that a missing expire_time stays null rather than becoming 0. The
     * Subscription wrapper writes a marker so that this null survives parceling.
     */
    @SerializedName("expire_time")
    public Long expireTime;

    public Long getExpireTime() {
      return expireTime;
    }
  }
}
