/* Stand-in for Google Play Billing 5 (needs the Play Store, which is not here): only the members this app calls. */
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
