/* Stand-in for Google Play Billing 5 (needs the Play Store, which is not here): only the members this app calls. */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/** Made from Play's product JSON, as the real class is; only a test puts any into the stand-in (BillingClient.Testing). */
public final class ProductDetails {

    private final String productId;
    private final String productType;
    private final String title;
    private final String description;
    private final OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails;

    ProductDetails(String jsonString) throws JSONException {
        JSONObject json = new JSONObject(jsonString);
        productId = json.getString("productId");
        productType = json.optString("type", BillingClient.ProductType.INAPP);
        title = json.optString("title");
        description = json.optString("description");
        JSONObject offer = json.optJSONObject("oneTimePurchaseOfferDetails");
        oneTimePurchaseOfferDetails = offer == null ? null : new OneTimePurchaseOfferDetails(offer);
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return oneTimePurchaseOfferDetails;
    }

    @Override
    public String toString() {
        return "ProductDetails{productId='" + productId + "', productType='" + productType + "', title='" + title + "'}";
    }

    public static final class OneTimePurchaseOfferDetails {
        private final long priceAmountMicros;

        OneTimePurchaseOfferDetails(JSONObject json) {
            priceAmountMicros = json.optLong("priceAmountMicros");
        }

        public long getPriceAmountMicros() {
            return priceAmountMicros;
        }
    }
}
