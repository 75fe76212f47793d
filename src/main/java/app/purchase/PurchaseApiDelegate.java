/*
 * Wraps another PurchaseApi and forwards both calls to it unchanged. It also keeps a process-wide
 * shared instance and a single-shot purchase event that other code can observe. The wrapped
 * implementation is fixed at construction and checked for null there.
 */
package app.purchase;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.miralio.project.girlchat.bean.ProductResponse;
import com.miralio.project.girlchat.util.SingleLiveEvent;
import com.android.billingclient.api.Purchase;
import com.google.gson.JsonObject;
import com.google.gson.internal.$Gson$Preconditions;

import io.reactivex.Observable;

import java.util.List;

public class PurchaseApiDelegate implements app.purchase.PurchaseApi {

    /**
     * Created lazily by getInstance, without synchronization.
     */
    @Nullable public static PurchaseApiDelegate instance;
    @NonNull public final app.purchase.PurchaseApi delegate;
    public SingleLiveEvent<Purchase> purchaseEvent;

    /**
     * Only the delegate passed on the first call is used; while instance is set, later arguments
     * are ignored.
     */
    public static PurchaseApiDelegate getInstance(@NonNull app.purchase.PurchaseApi delegate) {
        if (instance == null) {
            instance = new PurchaseApiDelegate(delegate);
        }
        return instance;
    }

    public PurchaseApiDelegate(@NonNull app.purchase.PurchaseApi delegate) {
        // Starts empty; neither forwarding method posts to it.
        this.purchaseEvent = new SingleLiveEvent<>();
        // Throws NullPointerException at construction for a null delegate, instead of failing on
        // the first call.
        this.delegate = $Gson$Preconditions.checkNotNull(delegate);
    }

    @Override
    public Observable<JsonObject> verifyPurchase(String os, String productId, String orderId, String purchaseToken,
            String developerPayload) {
        return delegate.verifyPurchase(os, productId, orderId, purchaseToken, developerPayload);
    }

    @Override
    public Observable<List<ProductResponse.ProductGroup>> fetchProductGroups(int productId,
            boolean isRetry) {
        return delegate.fetchProductGroups(productId, isRetry);
    }


}
