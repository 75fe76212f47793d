/*
 * Drives the in-app purchase screen: it loads product groups and the user's points, verifies a
 * completed Google Play purchase with the server, and reports verified purchases to analytics.
 * Work runs on the io scheduler, and results are delivered on the main thread into single-shot
 * events that the screen observes. Every subscription goes into one CompositeDisposable, which
 * onCleared disposes. Product details come from the billing client lifecycle held by the App, and
 * logPurchase reads that shared map to price a purchase. A successful verify posts the purchase
 * and then logs it; a failure is routed through onPurchaseVerifyFailed.
 */
package app.billing.purchase;

import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.miralio.project.girlchat.App;
import com.miralio.project.girlchat.bean.ProductResponse;
import com.miralio.project.girlchat.bean.User;
import com.miralio.project.girlchat.errorhandle.ServerException;
import com.miralio.project.girlchat.util.LogUtil;
import com.miralio.project.girlchat.util.SingleLiveEvent;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.google.gson.JsonObject;

import app.core.ErrorHandlingViewModel;
import app.purchase.PurchaseApiDelegate;
import app.social.CachingRepository;
import app.network.scheduler.SchedulerProvider;

import io.reactivex.disposables.CompositeDisposable;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PurchaseViewModel extends ErrorHandlingViewModel {

    public final App app;
    @NonNull
    public final PurchaseApiDelegate shopRepository;
    @NonNull
    public final CachingRepository userRepository;
    @NonNull
    public final SchedulerProvider schedulers;
    @NonNull
    public CompositeDisposable disposables;
    /**
     * This LiveData is shared with the app's billing client lifecycle, not created here. It is
     * keyed by product id, since logPurchase looks entries up by the purchase's first product id.
     */
    public MutableLiveData<Map<String, ProductDetails>> productDetails;
    public SingleLiveEvent<Integer> pointsEvent = new SingleLiveEvent<>();
    public SingleLiveEvent<List<ProductResponse.ProductGroup>> productGroupsEvent = new SingleLiveEvent<>();
    public SingleLiveEvent<String> messageEvent = new SingleLiveEvent<>();
    public SingleLiveEvent<Purchase> purchaseSuccessEvent = new SingleLiveEvent<>();
    public SingleLiveEvent<Purchase> purchaseResultEvent = new SingleLiveEvent<>();
    public SingleLiveEvent<String> purchaseErrorEvent = new SingleLiveEvent<>();

    public PurchaseViewModel(@NonNull Application application,
                             @NonNull PurchaseApiDelegate purchaseApiDelegate,
                             @NonNull CachingRepository userRepo,
                             @NonNull SchedulerProvider schedulerProvider) {
        super();
        app = (App) application;
        productDetails = app.getBillingClientLifecycle().productDetails;
        shopRepository = purchaseApiDelegate;
        userRepository = userRepo;
        schedulers = schedulerProvider;
        disposables = new CompositeDisposable();

        // Rebinds this field to the delegate's own event, replacing the instance created at the
        // declaration, so observers see whatever the delegate posts.
        purchaseResultEvent = purchaseApiDelegate.purchaseEvent;
    }

    /**
     * Success path of verifyPurchase: posts the purchase first, then logs it to analytics.
     * verifyResp is not read.
     */
    private void onPurchaseVerified(Purchase purchase, JsonObject verifyResp) throws Exception {
        purchaseSuccessEvent.postValue(purchase);
        logPurchase(purchase);
    }

    private void onPurchaseVerifyFailed(Purchase purchase, Throwable throwable) throws Exception {
        // Only failures that are not server errors log the throwable's message and post an error
        // message. A ServerException posts success for code 2001 and is not reported as an error.
        if (throwable instanceof ServerException) {
            // Server error code 2001 is treated as a successful purchase
            if (2001 == ((ServerException) throwable).getErrorCode()) {
                purchaseSuccessEvent.postValue(purchase);
            }
        } else {
            if (throwable != null && throwable.getMessage() != null) {
                LogUtil.e(throwable.getMessage());
            }
            purchaseErrorEvent.postValue("購買失敗");
        }
    }

    /**
     * Appends the raw product id as the product_id query parameter of a fixed web payment page
     * address.
     */
    public String buildPurchaseUrl(String productId) {
        return "https://www.company.example/chatapp/newebpay/inapp.html?product_id=" + productId;
    }

    public final long getPriceValue(ProductDetails details) {
        // Reads the one-time purchase offer and converts micros to whole currency units,
        // truncating. For example, 30_000_000 micros gives 30.0 and then 30, and 1_990_000 gives
        // 1.
        return Double.valueOf(details.getOneTimePurchaseOfferDetails().getPriceAmountMicros() / Math.pow(10, 6)).longValue();
    }

    public void loadProductGroups(int platform) {
        fetchProductGroups(platform, false);
    }

    public void fetchProductGroups(int platform, boolean forceRefresh) {
        // Results are set with setValue, which must run on the main thread; observeOn(mainThread)
        // ensures that.
        disposables.add(shopRepository.fetchProductGroups(platform, forceRefresh)
                .subscribeOn(schedulers.io())
                .observeOn(schedulers.mainThread())
                .subscribe(productGroupsEvent::setValue));
    }

    public final void logPurchase(Purchase purchase) {
        // Get the correct ProductDetails from the purchase.
        ProductDetails purchasedProductDetails = null;
        if (productDetails.getValue() != null) {
            // Only the first product of the purchase is priced and logged.
            purchasedProductDetails = productDetails.getValue().get(purchase.getProducts().get(0));
        }
        // Returns without logging when the details map has not loaded yet or does not contain the
        // product.
        if (purchasedProductDetails == null) {
            Log.e("Billing", "Could not find SkuDetails to make purchase.");
            return;
        }

        Bundle params = new Bundle();
        params.putString("fb_content_id", purchasedProductDetails.getProductId());
        params.putString("fb_content_title", purchasedProductDetails.getTitle());
        params.putString("fb_description", purchasedProductDetails.getDescription());
        params.putInt("fb_num_items", 1);
        params.putString("fb_transaction_id", purchase.getOrderId());
        AppEventsLogger logger = AppEventsLogger.newLogger(app);
        // Micros are divided by 1_000_000 as longs before conversion, so the Facebook amount is in
        // whole units, matching getPriceValue's truncation.
        BigDecimal decimal = BigDecimal.valueOf(purchasedProductDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros() / 1_000_000L);
        // The currency is fixed to the one for Locale.TAIWAN, consistent with the TWD currency
        // sent to AppsFlyer below.
        Currency currency = Currency.getInstance(Locale.TAIWAN);
        logger.logPurchase(decimal, currency, params);
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("af_revenue", getPriceValue(purchasedProductDetails));
        eventValue.put("af_content_id", purchasedProductDetails.getProductId());
        eventValue.put("af_currency", "TWD");
        eventValue.put("af_order_id", purchase.getOrderId());
        eventValue.put("af_quantity", 1);
        eventValue.put("af_description", purchasedProductDetails.getDescription());
        eventValue.put("af_content", purchasedProductDetails.getTitle());
        AppsFlyerLib.getInstance().logEvent(app, "af_purchase", eventValue);
    }

    public void loadPoints() {
        // Flags the repository for refresh first, then maps the current user to its points and
        // sets them on the main thread.
        userRepository.markRefreshRequired();
        disposables.add(userRepository.getCurrentUser().map(User::getPoints)
                .subscribeOn(schedulers.io())
                .observeOn(schedulers.mainThread())
                .subscribe(pointsEvent::setValue));
    }

    public void verifyPurchase(Purchase purchase) {
        // Sends the platform name, first product id, order id and purchase token, with an empty
        // final argument. Both success and failure handlers run on the main thread.
        disposables.add(shopRepository.verifyPurchase(
                "Android", purchase.getProducts().get(0), purchase.getOrderId(), purchase.getPurchaseToken(), "")
                .subscribeOn(schedulers.io())
                .observeOn(schedulers.mainThread())
                .subscribe(verifyResp -> onPurchaseVerified(purchase, verifyResp),
                        throwable -> onPurchaseVerifyFailed(purchase, throwable)));
    }

    @Override
    public void onCleared() {
        // After dispose, any later add to this container is disposed immediately, which fits a
        // view model that is already cleared.
        disposables.dispose();
    }
}
