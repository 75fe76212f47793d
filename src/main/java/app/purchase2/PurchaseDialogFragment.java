/*
 * Confirm dialog for a quick in-app purchase. newInstance stores the product id and call type, and
 * onCreate reads them back and hooks the app's billing lifecycle to this fragment. onCreateDialog
 * then builds the view models and observers before returning the dialog. A positive click starts a
 * purchase through BillingViewModel, whose flow params launch the billing flow. The purchase
 * updates that follow are verified through PurchaseViewModel, and its success event consumes the
 * purchase. Consumption reloads points, shows a toast, logs analytics and dismisses the dialog.
 */
package app.purchase2;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import app.core.ViewModelFactory;
import app.billing.BillingViewModel;
import app.billing.purchase.PurchaseViewModel;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.miralio.project.girlchat.App;
import com.miralio.project.girlchat.billing.BillingClientLifecycle;
import com.miralio.project.girlchat.util.LogUtil;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lovesun.whistalk.R;

import java.util.List;

public class PurchaseDialogFragment extends DialogFragment {

    private static final String ARG_PRODUCT_ID = "arg_product_id";
    private static final String ARG_IS_VIDEO_CALL = "arg_is_video_call";

    public String productId;
    public boolean videoCall;

    /**
     * Activity-scoped, so points and purchase events are shared with the hosting activity.
     */
    public PurchaseViewModel purchaseViewModel;
    /**
     * Fragment-scoped, so each dialog instance gets its own billing flow state.
     */
    public BillingViewModel paymentViewModel;
    public BillingClientLifecycle billingLifecycle;

    /**
     * Values go through the arguments Bundle so they survive fragment recreation.
     */
    public static PurchaseDialogFragment newInstance(String productId, boolean isVideoCall) {
        PurchaseDialogFragment fragment = new PurchaseDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PRODUCT_ID, productId);
        args.putBoolean(ARG_IS_VIDEO_CALL, isVideoCall);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireArguments throws if the fragment was created without newInstance.
        productId = requireArguments().getString(ARG_PRODUCT_ID);
        videoCall = requireArguments().getBoolean(ARG_IS_VIDEO_CALL, false);
        App app = (App) requireActivity().getApplication();
        billingLifecycle = app.getBillingClientLifecycle();
        // Registers the shared billing object to receive this fragment's lifecycle callbacks.
        getLifecycle().addObserver(billingLifecycle);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        purchaseViewModel = new ViewModelProvider(requireActivity(), ViewModelFactory.getInstance())
                .get(PurchaseViewModel.class);
        paymentViewModel = new ViewModelProvider(this, ViewModelFactory.getInstance())
                .get(BillingViewModel.class);

        // Has to come after both view models are assigned here and billingLifecycle is set in
        // onCreate, otherwise the observe calls hit null fields.
        observeViewModels();

        // Default pair passed as the two format arguments of the message; the two listed product
        // ids switch it to 1030 and 590.
        int defCost = 2680;
        int defMinute = 1490;

        if ("girlchat_iap590".equals(productId) || "whistalk_iab590".equals(productId)) {
            defCost = 1030;
            defMinute = 590;
        }

        // With autoDismiss(false) and cancelable(false), a positive click leaves the dialog open.
        // Only the negative button or dismiss() after a consumed purchase closes it.
        return new MaterialDialog.Builder(requireContext())
                .content(getString(R.string.quick_billing_one_minute_remain_message, defCost, defMinute))
                .positiveText(R.string.dialog_positive)
                .negativeText(R.string.dialog_negative)
                .onPositive(this::onPositiveClick)
                .onNegative((dialog, which) -> dialog.dismiss())
                .cancelable(false)
                .autoDismiss(false)
                .build();
    }

    /**
     * Null params are ignored. OK and USER_CANCELED are silent, and any other response code is
     * shown in a toast.
     */
    private void launchBillingFlow(BillingFlowParams flowParams) {
        if (flowParams != null) {
            int responseCode = billingLifecycle.launchBillingFlow(requireActivity(), flowParams);
            switch (responseCode) {
                case BillingClient.BillingResponseCode.OK:
                case BillingClient.BillingResponseCode.USER_CANCELED:
                    break;
                default:
                    Toast.makeText(requireContext(), "發生錯誤：resultCode " + responseCode, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void showPurchaseSuccess() {
        Toast.makeText(requireActivity(), R.string.store_purchase_succeed, Toast.LENGTH_SHORT).show();
    }

    /**
     * Callback for consumePurchase; it marks the end of a successful purchase.
     */
    private void onPurchaseConsumed(com.android.billingclient.api.BillingResult result, String token) {
        purchaseViewModel.loadPoints();
        LogUtil.d("consumePurchase");

        // Posted with runOnUiThread so the toast is shown on the UI thread even if this callback
        // arrives on another thread.
        requireActivity().runOnUiThread(this::showPurchaseSuccess);

        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(requireContext());
        Bundle bundle = new Bundle();
        bundle.putString("item_id", productId);
        if (videoCall) {
            analytics.logEvent("in_app_purchase_video", bundle);
        } else {
            analytics.logEvent("in_app_purchase_voice", bundle);
        }

        dismiss();
    }

    private void consumePurchase(Purchase purchase) {
        billingLifecycle.consumePurchase(purchase.getPurchaseToken(), this::onPurchaseConsumed);
    }

    /**
     * Each updated purchase is sent for verification; a verified one comes back through
     * purchaseSuccessEvent to consumePurchase. A null list does nothing.
     */
    private void consumePurchases(List<Purchase> purchases) {
        if (purchases != null) {
            for (Purchase purchase : purchases) {
                purchaseViewModel.verifyPurchase(purchase);
            }
        }
    }

    private void showToast(String message) {
        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show();
    }

    private void showToastOnActivity(String message) {
        Toast.makeText(requireActivity(), message, Toast.LENGTH_SHORT).show();
    }

    private void showMessageOnUiThread(String message) {
        requireActivity().runOnUiThread(() -> showToastOnActivity(message));
    }

    private void onPositiveClick(MaterialDialog dialog, DialogAction which) {
        onPurchaseRequested(productId);
    }

    /**
     * 設定訂閱事件
     */
    public final void observeViewModels() {
        // Each observer is bound to this fragment, so it stops delivering once the fragment is
        // destroyed.
        paymentViewModel.flowParams.observe(this, this::launchBillingFlow);
        purchaseViewModel.purchaseSuccessEvent.observe(this, this::consumePurchase);
        billingLifecycle.purchaseUpdates.observe(this, this::consumePurchases);
        purchaseViewModel.purchaseErrorEvent.observe(this, this::showToast);
        billingLifecycle.message.observe(this, this::showMessageOnUiThread);
    }

    /**
     * Logs the same event names as onPurchaseConsumed but keyed by "item_name", then asks the
     * billing view model to start the purchase.
     */
    public final void onPurchaseRequested(final String itemName) {
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(requireContext());
        Bundle bundle = new Bundle();
        bundle.putString("item_name", itemName);
        if (videoCall) {
            analytics.logEvent("in_app_purchase_video", bundle);
        } else {
            analytics.logEvent("in_app_purchase_voice", bundle);
        }
        paymentViewModel.purchase(itemName);
    }
}
