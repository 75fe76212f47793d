/* Stand-in for Google Play Billing 5 (needs the Play Store, which is not here): only the members this app
 * calls. It answers as a device with no Play billing: the connection is set up (OK), but nothing can be
 * bought: launchBillingFlow answers BILLING_UNAVAILABLE, queries find no purchases and no product details.
 * It never grants a purchase. Only a test's own call to BillingClient.Testing may put product details or
 * owned purchases on the "device"; the app never calls Testing. Callbacks arrive on the main thread, as
 * with the real library. */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {

    public @interface BillingResponseCode {
        int SERVICE_TIMEOUT = -3;
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    private static final int DISCONNECTED = 0;
    private static final int CONNECTING = 1;
    private static final int CONNECTED = 2;
    private static final int CLOSED = 3;

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile int state = DISCONNECTED;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.purchasesUpdatedListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public boolean isReady() {
        return state == CONNECTED;
    }

    public void startConnection(final BillingClientStateListener listener) {
        if (state == CONNECTED) {
            post(() -> listener.onBillingSetupFinished(result(BillingResponseCode.OK, "")));
            return;
        }
        if (state == CLOSED) {
            post(() -> listener.onBillingSetupFinished(result(BillingResponseCode.DEVELOPER_ERROR,
                    "Client was already closed and can't be reused. Please create another instance.")));
            return;
        }
        // As with the real library, the client is ready only once its setup has finished; a client closed
        // before then hears nothing more.
        state = CONNECTING;
        post(() -> {
            if (state != CONNECTING) return;
            state = CONNECTED;
            listener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
        });
    }

    public void endConnection() {
        state = CLOSED;
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final BillingResult result = isReady()
                ? result(BillingResponseCode.BILLING_UNAVAILABLE, "Google Play billing is not available on this device.")
                : disconnected();
        post(() -> purchasesUpdatedListener.onPurchasesUpdated(result, null));
        return result;
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener listener) {
        if (!isReady()) {
            post(() -> listener.onQueryPurchasesResponse(disconnected(), Collections.<Purchase>emptyList()));
            return;
        }
        final List<Purchase> owned = new ArrayList<>();
        if (ProductType.INAPP.equals(params.productType)) {
            synchronized (Testing.class) {
                owned.addAll(Testing.purchases.values());
            }
        }
        post(() -> listener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), owned));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener listener) {
        if (!isReady()) {
            post(() -> listener.onProductDetailsResponse(disconnected(), Collections.<ProductDetails>emptyList()));
            return;
        }
        final List<ProductDetails> found = new ArrayList<>();
        synchronized (Testing.class) {
            for (QueryProductDetailsParams.Product product : params.productList) {
                ProductDetails details = Testing.productDetails.get(product.productId);
                if (details != null && details.getProductType().equals(product.productType)) {
                    found.add(details);
                }
            }
        }
        post(() -> listener.onProductDetailsResponse(result(BillingResponseCode.OK, ""), found));
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        final BillingResult result;
        if (!isReady()) {
            result = disconnected();
        } else {
            Purchase consumed;
            synchronized (Testing.class) {
                consumed = Testing.purchases.remove(params.getPurchaseToken());
                if (consumed != null) {
                    Testing.consumedTokens.add(params.getPurchaseToken());
                }
            }
            result = consumed != null
                    ? result(BillingResponseCode.OK, "")
                    : result(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned by the user.");
        }
        post(() -> listener.onConsumeResponse(result, params.getPurchaseToken()));
    }

    private void post(Runnable r) {
        mainHandler.post(r);
    }

    private static BillingResult disconnected() {
        return result(BillingResponseCode.SERVICE_DISCONNECTED, "Service connection is disconnected.");
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;
        private boolean pendingPurchasesEnabled;

        private Builder(Context context) {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            pendingPurchasesEnabled = true;
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            if (!pendingPurchasesEnabled) {
                throw new IllegalArgumentException("Support for pending purchases must be enabled. "
                        + "Enable this by calling 'enablePendingPurchases()' on BillingClientBuilder.");
            }
            return new BillingClient(listener);
        }
    }

    /**
     * Test hook, for tests only: the app never calls it. What a test puts here is what the "device" owns or
     * what Play would list; without it the stand-in has no products and no purchases.
     */
    public static final class Testing {
        static final Map<String, ProductDetails> productDetails = new LinkedHashMap<>();
        static final Map<String, Purchase> purchases = new LinkedHashMap<>();
        static final List<String> consumedTokens = new ArrayList<>();

        private Testing() {
        }

        /** Purchases (in-app type) the device owns, returned by queryPurchasesAsync until consumed. */
        public static synchronized void setPurchases(List<Purchase> owned) {
            purchases.clear();
            for (Purchase p : owned) {
                purchases.put(p.getPurchaseToken(), p);
            }
        }

        /** Product details in Play's JSON form (productId, type, title, description, oneTimePurchaseOfferDetails). */
        public static synchronized void setProductDetails(List<String> productDetailsJson) throws JSONException {
            productDetails.clear();
            for (String json : productDetailsJson) {
                ProductDetails details = new ProductDetails(json);
                productDetails.put(details.getProductId(), details);
            }
        }

        /** Tokens consumed through consumeAsync so far. */
        public static synchronized List<String> consumedTokens() {
            return Collections.unmodifiableList(new ArrayList<>(consumedTokens));
        }

        public static synchronized void reset() {
            productDetails.clear();
            purchases.clear();
            consumedTokens.clear();
        }
    }
}
