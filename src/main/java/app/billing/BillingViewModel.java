/*
 * Turns a product id into billing flow parameters for the Play Billing library and hands them to
 * the UI through a one-shot event. The product details map is the one the application's billing
 * client lifecycle exposes, so purchase can only build parameters after that lifecycle has filled
 * the map with the requested id. A user id read from preferences goes into each flow, and
 * launching the flow is left to whoever observes flowParams.
 */
package app.billing;

import android.app.Application;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.miralio.project.girlchat.App;
import com.miralio.project.girlchat.util.LogUtil;
import com.miralio.project.girlchat.util.SingleLiveEvent;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ProductDetails;

import app.util.PrefsUtil;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class BillingViewModel extends AndroidViewModel {
    /**
     * One-shot event carrying the built parameters, so a re-subscribing observer does not launch
     * the same flow twice.
     */
    public SingleLiveEvent<BillingFlowParams> flowParams = new SingleLiveEvent<>();

    public MutableLiveData<Map<String, ProductDetails>> productDetails;

    public BillingViewModel(@NonNull Application application) {
        super(application);

        // The cast requires the Application to be App; the field holds the same LiveData object
        // the lifecycle exposes, so later updates there are visible here.
        productDetails = ((App) application).getBillingClientLifecycle().productDetails;
    }

    public void purchase(String productId) {
        ProductDetails productDetails = null;
        // Before the lifecycle has posted any map, getValue is null and the lookup is skipped, so
        // the call ends at the log below.
        if(this.productDetails.getValue() != null){
            productDetails = this.productDetails.getValue().get(productId);
        }

        if (productDetails == null) {
            Log.e("Billing", "Could not find SkuDetails to make purchase.");
            return;
        }

        // Reads "user_id" with an empty-string default; the cast assumes the stored value is a
        // String.
        String userId = (String) PrefsUtil.get(getApplication(), "user_id", "");
        LogUtil.d("userId : " + userId);
        if (userId == null){
            return;
        }

        // Each flow carries exactly one product.
        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                Arrays.asList(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(productDetails)
                                .build()
                );

        BillingFlowParams billingFlowParams =
                BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(productDetailsParamsList)
                        .setObfuscatedAccountId(userId)      // attaches the stored user id to the purchase
                        .build();

        // postValue lets purchase be called from any thread; observers receive the value on the
        // main thread.
        flowParams.postValue(billingFlowParams);
    }

}
