/*
 * Implements the purchase operations as network calls through the shared ApiClient, and keeps a
 * lazily created shared instance. Verification posts a form to the purchase module and passes the
 * raw JSON reply through. Product groups come from a typed endpoint, and the response is reduced
 * to its group list.
 */
package app.purchase;

import androidx.annotation.Nullable;

import com.miralio.project.girlchat.bean.ProductResponse;
import com.google.gson.JsonObject;

import app.network.api.GenericApi;
import app.network.api.PurchaseApi;
import app.util.network.ApiClient;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PurchaseApiImpl implements app.purchase.PurchaseApi {

    @Nullable public static PurchaseApiImpl instance;

    public static PurchaseApiImpl getInstance() {
        if (instance == null) {
            instance = new PurchaseApiImpl();
        }
        return instance;
    }

    @Override
    public Observable<JsonObject> verifyPurchase(String os, String productId, String orderId, String purchaseToken,
            String developerPayload) {
        // All five values go out as form fields under snake_case keys, put into the map as given.
        Map<String, String> params = new HashMap<>();
        params.put("os", os);
        params.put("product_id", productId);
        params.put("order_id", orderId);
        params.put("purchase_token", purchaseToken);
        params.put("developer_payload", developerPayload);
        // Posted as a form to action verifyGooglePurchasePoint of module purchase.
        return ApiClient.getInstance()
                .create(GenericApi.class)
                .postFormRequest(
                        "purchase",
                        "verifyGooglePurchasePoint", params);
    }

    @Override
    public Observable<List<ProductResponse.ProductGroup>> fetchProductGroups(int productId,
            boolean isRetry) {
        // PurchaseApi.class here is the imported app.network.api interface, not the one this class
        // implements. isRetry is sent as 1 or 0; for example, fetchProductGroups(3, true) requests
        // product 3 with retry flag 1.
        return ApiClient.getInstance().create(PurchaseApi.class).getPurchaseProducts(productId, isRetry ? 1 : 0)
                .map(ProductResponse::getProductGroups);
    }
}
