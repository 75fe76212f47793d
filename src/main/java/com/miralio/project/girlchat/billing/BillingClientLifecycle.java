/*
 * Wraps the Play Billing client as a process-wide singleton that connects when an observed
 * lifecycle resumes and disconnects when it pauses. A successful connection starts a query of
 * owned in-app purchases. An empty result leads to a product details query whose map is posted to
 * productDetails. A non-empty result, like any purchase update after launchBillingFlow, goes
 * through processPurchases, which posts the current user's unacknowledged completed purchases to
 * purchaseUpdates and a payment prompt to message for pending ones. consumePurchase sends a
 * consume request and passes the library's reply to the caller's listener.
 */
package com.miralio.project.girlchat.billing;

import android.app.Activity;
import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.MutableLiveData;

import androidx.lifecycle.LifecycleEventObserver;

import app.util.BillingProducts;
import app.util.PrefsUtil;

import com.miralio.project.girlchat.util.LogUtil;
import com.miralio.project.girlchat.util.SingleLiveEvent;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handler to Billing Library
 * Maintain Connection to BillingClient
 * Query product list
 * Launch BillingFlow
 * Update purchases
 */
public class BillingClientLifecycle implements LifecycleEventObserver, BillingClientStateListener,
    PurchasesUpdatedListener {

  /**
   * Volatile so the double-checked lock in getInstance never hands another thread a partly built
   * instance.
   */
  public static volatile BillingClientLifecycle instance;

  /**
   * Used as the context for building the billing client and for reading the stored user id.
   */
  public Application application;
  /**
   * Null until startBillingConnection builds it, and null again after endBillingConnection closes
   * a ready connection. launchBillingFlow and consumePurchase return early when it is null.
   */
  public BillingClient billingClient;

  /**
   * 已購買但尚未確認的項目
   * 從 activity or fragment subscribe 此 Livedata 的資料更新
   */
  public SingleLiveEvent<List<Purchase>> purchaseUpdates = new SingleLiveEvent<>();

  /**
   * Map : 產品 ID 與 ProductDetails
   */
  public MutableLiveData<Map<String, ProductDetails>> productDetails = new MutableLiveData<>();

  /**
   * 發送至 activity or fragment 的提示訊息
   */
  public SingleLiveEvent<String> message = new SingleLiveEvent<>();

  /**
   * 建立一個單例
   */
  public static BillingClientLifecycle getInstance(Application application) {
    // The unlocked check skips locking once the instance exists, and the second check inside the
    // lock stops two racing threads from both constructing one. Only the first caller's
    // application is kept; later arguments are ignored.
    if (null == instance) {
      synchronized (BillingClientLifecycle.class) {
        if (null == instance) {
          instance = new BillingClientLifecycle(application);
        }
      }
    }
    return instance;
  }

  /**
   * Only stores the application; no billing client exists until startBillingConnection runs.
   */
  public BillingClientLifecycle(Application application) {
    this.application = application;
  }

  /**
   * 這方法當連線至 Google Play Billing 服務完成時被呼叫
   *
   * @param billingResult 連線結果
   */
  @Override
  public void onBillingSetupFinished(BillingResult billingResult) {
    int responseCode = billingResult.getResponseCode();
    String debugMessage = billingResult.getDebugMessage();

    // 此 app 所支援的商品 ID
    List<String> subsSKUList = BillingProducts.productIds;

    // Only a successful setup queries purchases; any other response code is logged and nothing
    // further happens.
    LogUtil.d("BillingLifecycle",
        "onBillingSetupFinished: responseCode " + responseCode + " " + debugMessage);
    if (responseCode == BillingClient.BillingResponseCode.OK) {
      // 查詢已購買的商品
      queryPurchasesAsync(BillingClient.SkuType.INAPP, subsSKUList);
    }
  }

  /**
   * 當連線與 Google Play Billing 客戶端結束時呼叫這方法
   */
  @Override
  public void onBillingServiceDisconnected() {
    LogUtil.d("BillingLifecycle", "onBillingServiceDisconnected");
  }

  /**
   * 購買狀態更新時呼叫這方法
   */
  @Override
  public void onPurchasesUpdated(@NonNull BillingResult billingResult,
      List<Purchase> purchases) {
    int responseCode = billingResult.getResponseCode();
    LogUtil.d("onPurchasesUpdated: responseCode " + responseCode + " "
        + billingResult.getDebugMessage());
    // Codes not listed here, for example SERVICE_UNAVAILABLE, get no handling beyond the log line
    // above.
    switch (responseCode) {
      case BillingClient.BillingResponseCode.OK:
        processPurchases(purchases);
        break;
      case BillingClient.BillingResponseCode.USER_CANCELED:
        LogUtil.i("onPurchasesUpdated: User canceled the purchase");
        break;
      case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
        // An already-owned response can still carry purchases, and those are processed as on
        // success so that an unacknowledged one still reaches purchaseUpdates.
        if (!purchases.isEmpty()) {
          processPurchases(purchases);
        } else {
          LogUtil.i("onPurchasesUpdated: The user already owns this item");
        }
        break;
      case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
        LogUtil.e(
            "onPurchasesUpdated: Developer error means that Google Play "
                + "does not recognize the configuration. If you are just getting started, "
                + "make sure you have configured the application correctly in the "
                + "Google Play Console. The SKU product ID must match and the APK you "
                + "are using must be signed with release keys."
        );
        break;
    }
  }

  /**
   * Keeps only purchases made under the stored user id and routes them by state. Example: three
   * purchases (one with another account id, one PENDING, one PURCHASED but unacknowledged) give
   * one skip, one prompt on message, and a one-element list posted to purchaseUpdates.
   * Acknowledged purchases and other states are dropped without notice.
   */
  public final void processPurchases(List<Purchase> purchasesList) {
    String userId = (String) PrefsUtil.get(application, "user_id", "");

    LogUtil.d(
        "processPurchases: " + purchasesList.size() + " purchase(s), userId: " + userId);
    if (!purchasesList.isEmpty() && null != userId) {

      List<Purchase> doTransaction = new ArrayList<>();

      for (Purchase p : purchasesList) {
        LogUtil.d("the purchase user : " + p.getAccountIdentifiers().getObfuscatedAccountId());
        if (!p.getAccountIdentifiers().getObfuscatedAccountId().equals(userId)) {
          LogUtil.d("the purchase is not bought by the user");
          continue;
        }

        // A pending purchase only triggers the payment prompt and is not queued. Each pending
        // purchase in the list posts the prompt again.
        if (p.getPurchaseState() == Purchase.PurchaseState.PENDING) {
          message.postValue("訂單未完成，請盡快付款");
        } else if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
          // Acknowledged purchases were already handled, so only unacknowledged completed ones are
          // collected.
          if (!p.isAcknowledged()) {
            doTransaction.add(p);
          }
        }
      }

      // Nothing is posted when no purchase qualifies, so observers of purchaseUpdates never
      // receive an empty list.
      if (doTransaction.size() == 0) {
        return;
      }

      // postValue is used because, unlike setValue, it may be called from any thread.
      purchaseUpdates.postValue(doTransaction);
    } else {
      LogUtil.d("processPurchases: with no purchases or userId is null");
    }
  }

  /**
   * Queries the owned purchases of one product type. The skus are not part of this query; they are
   * only passed to querySkuDetails when nothing is owned.
   */
  public void queryPurchasesAsync(final String productType, final List<String> skus) {
    LogUtil.d("queryPurchasesAsync, " + productType + ", skus size : " + skus.size());

    final QueryPurchasesParams queryPurchaseParams =
        QueryPurchasesParams.newBuilder().setProductType(productType).build();

    // Relies on billingClient already being built, which holds when this runs from
    // onBillingSetupFinished.
    billingClient
        .queryPurchasesAsync(queryPurchaseParams, new PurchasesResponseListener() {
          @Override
          public void onQueryPurchasesResponse(@NonNull final BillingResult billingResult,
              @NonNull List<Purchase> purchaseList) {
            LogUtil.d("onQueryPurchasesResponse, " + productType + ", result : "
                + billingResult);

            final int responseCode;
            final String debugMessage;

            responseCode = billingResult.getResponseCode();
            debugMessage = billingResult.getDebugMessage();
            switch (responseCode) {
              case BillingClient.BillingResponseCode.OK:
                LogUtil.i("onQueryPurchasesResponse purchaseList size:" + purchaseList.size());
                //if users never purchase the iap product
                if (purchaseList.size() == 0) {
                  LogUtil.i("onQueryPurchasesResponse querySkuDetail");
                  // Product details are fetched only when no purchase is owned, so an owned
                  // purchase means this path never updates productDetails.
                  querySkuDetails(skus);
                } else {
                  LogUtil.i("onQueryPurchasesResponse processPurchases");
                  // Owned purchases pass through the same filtering as live updates, so a
                  // completed but unacknowledged purchase from an earlier session is posted again.
                  processPurchases(purchaseList);
                }
                break;
              case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
              case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
              case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
              case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
              case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
              case BillingClient.BillingResponseCode.ERROR:
                // Failure codes are only logged as errors; no retry follows.
                LogUtil.e(
                    "onQueryPurchasesResponse: responseCode " + responseCode + " " + debugMessage);
                break;
              case BillingClient.BillingResponseCode.USER_CANCELED:
                LogUtil
                    .i(
                        "onQueryPurchasesResponse: responseCode " + responseCode + " " + debugMessage);
                break;
              default:
                // Remaining codes, such as ITEM_ALREADY_OWNED, only get a debug log.
                LogUtil.d(
                    "BillingLifecycle",
                    "onQueryPurchasesResponse: responseCode " + responseCode + " " + debugMessage);
            }
          }
        });
  }

  /**
   * 查詢開發者指定的產品列表。
   */
  public void querySkuDetails(List<String> skus) {

    LogUtil.d("querySkuDetail, source : " + skus);

    List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
    for (String productId : skus) {
      // Every id is requested as an in-app product, whatever its actual type.
      QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
          .setProductId(productId)
          .setProductType(BillingClient.ProductType.INAPP)
          .build();
      productList.add(product);
    }

    LogUtil.d("querySkuDetail, query " + productList.size() + "products");
    QueryProductDetailsParams queryProductDetailsParams =
        QueryProductDetailsParams.newBuilder()
            .setProductList(productList)
            .build();

    billingClient.queryProductDetailsAsync(
        queryProductDetailsParams,
        new com.android.billingclient.api.ProductDetailsResponseListener() {
          @Override
          public void onProductDetailsResponse(@NonNull BillingResult billingResult,
              @NonNull List<ProductDetails> productDetailsList) {
            LogUtil.d("onProductDetailsResponse: " + billingResult + " ,productDetailsList: "
                + productDetailsList);
            // On failure productDetails is left holding its previous map, or none if nothing was
            // posted before.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
              // Keyed by product id so observers can look up one product's details; if an id
              // repeats, the last entry wins.
              Map<String, ProductDetails> newSkusDetailListLiveData = new HashMap<>();
              for (ProductDetails skuDetails : productDetailsList) {
                newSkusDetailListLiveData.put(skuDetails.getProductId(), skuDetails);
              }
              productDetails.postValue(newSkusDetailListLiveData);
              LogUtil.i("onProductDetailsResponse: count " + newSkusDetailListLiveData.size());
            }
          }
        });
  }

  /**
   * 開始處理購買
   */
  public int launchBillingFlow(Activity activity, BillingFlowParams params) {
    // Without a client, ERROR is returned and the library is not called.
    if (null == billingClient) {
      LogUtil.e("launchBillingFlow: BillingClient is null");
      return BillingClient.BillingResponseCode.ERROR;
    }
    // A client that is not ready is only logged; the flow is still launched and the library's own
    // response code is returned.
    if (!billingClient.isReady()) {
      LogUtil.e("launchBillingFlow: BillingClient is not ready");
    }

    BillingResult billingResult = billingClient.launchBillingFlow(activity, params);
    int responseCode = billingResult.getResponseCode();
    LogUtil.d("launchBillingFlow: responseCode " + responseCode + " " +
        billingResult.getDebugMessage());
    // This code only tells whether the flow started; the purchase outcome arrives later through
    // onPurchasesUpdated.
    return responseCode;
  }

  /**
   * Builds the client at most once and starts connecting only when it is not ready, so calling it
   * while connected does nothing. The connection result arrives at onBillingSetupFinished.
   */
  public void startBillingConnection() {
    LogUtil.d("BillingLifecycle", "ON_CREATE");
    // 成為 Play 的購買事件 observer
    if (null == billingClient) {
      // Registering this object as the listener routes every purchase update to
      // onPurchasesUpdated, and enablePendingPurchases permits the PENDING state that
      // processPurchases handles.
      billingClient = BillingClient.newBuilder(application)
          .setListener(this)
          .enablePendingPurchases()
          .build();
    }

    // 尚未連線時開始連線，連線結果回調至本物件
    if (!billingClient.isReady()) {
      LogUtil.d("BillingLifecycle", "BillingClient: Start connection...");
      billingClient.startConnection(this);
    }
  }

  public void endBillingConnection() {
    LogUtil.d("BillingLifecycle", "ON_DESTROY");
    // A client that is not ready is left in place, so the next startBillingConnection reuses it
    // and calls startConnection again.
    if (null != billingClient && billingClient.isReady()) {
      LogUtil.d("BillingLifecycle", "BillingClient can only be used once -- closing connection");
      // Close the connection when it is no longer used
      billingClient.endConnection();
      // Clearing the reference makes the next startBillingConnection build a new client instead of
      // reusing the closed one.
      billingClient = null;
    }
  }

  /**
   * 消耗消耗型產品
   * 消耗後，使用者可以再次購買它
   */
  public void consumePurchase(String purchaseToken, ConsumeResponseListener listener) {
    LogUtil.d("consumePurchase");
    ConsumeParams consumeParams =
        ConsumeParams.newBuilder()
            .setPurchaseToken(purchaseToken)
            .build();

    LogUtil.i("consumeAsync");
    // With no client the method returns without calling the listener, so the caller receives no
    // response.
    if (null == billingClient) {
      LogUtil.e("billingClient == null");
      return;
    }
    billingClient.consumeAsync(consumeParams,
        (billingResult, token) -> {
          LogUtil.d("BillingLifecycle",
              "onConsumeResponse: responseCode " + billingResult.getResponseCode() + " "
                  + billingResult.getDebugMessage());

          // The library's result and token are passed to the caller's listener unchanged after
          // logging.
          listener.onConsumeResponse(billingResult, token);
        });
  }

  /**
   * ON_RESUME 時連線 BillingClient，ON_PAUSE 時關閉連線
   */
  @Override
  public void onStateChanged(@NonNull androidx.lifecycle.LifecycleOwner source,
      @NonNull Lifecycle.Event event) {
    // Connecting on resume and closing on pause ties the connection to the foreground; all other
    // lifecycle events are ignored.
    switch (event) {
      case ON_RESUME:
        startBillingConnection();
        break;
      case ON_PAUSE:
        endBillingConnection();
        break;
      default:
        break;
    }
  }
}
