/*
 * Declares the two purchase operations, server-side verification of a store order and fetching
 * product groups, each returned as an RxJava Observable.
 */
package app.purchase;

import com.miralio.project.girlchat.bean.ProductResponse;
import com.google.gson.JsonObject;

import io.reactivex.Observable;

import java.util.List;

public interface PurchaseApi {
    Observable<JsonObject> verifyPurchase(String os, String productId, String orderId, String purchaseToken, String developerPayload);

    Observable<List<ProductResponse.ProductGroup>> fetchProductGroups(int productId, boolean isRetry);
}
