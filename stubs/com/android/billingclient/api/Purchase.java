/* Stand-in for Google Play Billing 5 (needs the Play Store, which is not here): only the members this app calls. */
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Made from Play's purchase JSON and signature, as the real class is. Play's JSON marks a pending purchase
 * with purchaseState 4; every other value is a completed purchase. The stand-in's BillingClient never makes
 * one: only a test's own BillingClient.Testing.setPurchases call puts purchases on the device.
 */
public class Purchase {

    public @interface PurchaseState {
        int UNSPECIFIED_STATE = 0;
        int PURCHASED = 1;
        int PENDING = 2;
    }

    private final String originalJson;
    private final JSONObject json;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        this.originalJson = jsonPurchaseInfo;
        this.json = new JSONObject(jsonPurchaseInfo);
    }

    public String getOrderId() {
        return json.optString("orderId");
    }

    public List<String> getProducts() {
        List<String> products = new ArrayList<>();
        JSONArray ids = json.optJSONArray("productIds");
        if (ids != null) {
            for (int i = 0; i < ids.length(); i++) {
                products.add(ids.optString(i));
            }
        } else if (json.has("productId")) {
            products.add(json.optString("productId"));
        }
        return Collections.unmodifiableList(products);
    }

    public int getPurchaseState() {
        return json.optInt("purchaseState", 1) == 4 ? PurchaseState.PENDING : PurchaseState.PURCHASED;
    }

    public String getPurchaseToken() {
        return json.optString("token", json.optString("purchaseToken"));
    }

    public boolean isAcknowledged() {
        return json.optBoolean("acknowledged", true);
    }

    public AccountIdentifiers getAccountIdentifiers() {
        String accountId = json.optString("obfuscatedAccountId", null);
        return accountId == null ? null : new AccountIdentifiers(accountId);
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + originalJson;
    }
}
