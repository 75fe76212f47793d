/* Stand-in for Google Play Billing 5 (needs the Play Store, which is not here): only the members this app calls. */
package com.android.billingclient.api;

public final class AccountIdentifiers {

    private final String obfuscatedAccountId;

    AccountIdentifiers(String obfuscatedAccountId) {
        this.obfuscatedAccountId = obfuscatedAccountId;
    }

    public String getObfuscatedAccountId() {
        return obfuscatedAccountId;
    }
}
