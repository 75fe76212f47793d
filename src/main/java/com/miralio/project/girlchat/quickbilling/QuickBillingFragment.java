/*
 * Shows a dialog listing purchasable point products and runs the purchase chosen there. On
 * creation it asks the shared PurchaseViewModel for product groups, fills the list (with one tab
 * per group when there are several) and waits for a row tap. An in-app product goes through the
 * Play billing chain: BillingViewModel yields flow params, the billing lifecycle launches the flow
 * and reports purchases, PurchaseViewModel verifies them, and a verified purchase is consumed,
 * points are reloaded and the dialog closes. A web-pay product opens PayWebActivity with a built
 * URL instead.
 */
package com.miralio.project.girlchat.quickbilling;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.miralio.project.girlchat.App;
import com.miralio.project.girlchat.bean.Product;
import com.miralio.project.girlchat.bean.ProductResponse;
import com.miralio.project.girlchat.billing.BillingClientLifecycle;
import com.miralio.project.girlchat.home.mypage.info.store.PayWebActivity;
import com.miralio.project.girlchat.util.LogUtil;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lovesun.whistalk.R;

import app.core.ViewModelFactory;
import app.billing.BillingViewModel;
import app.billing.purchase.PurchaseViewModel;
import app.client.shared.core.widget.decoration.SpaceItemDecoration;

import java.util.List;
import java.util.Objects;

public class QuickBillingFragment extends DialogFragment implements BaseQuickAdapter.OnItemClickListener {

  public static final String TAG = QuickBillingFragment.class.getSimpleName();

  @BindView(R.id.tab_layout)
  public TabLayout tab_layout;

  @BindView(R.id.tv_subtitle)
  public TextView tv_subtitle;

  @BindView(R.id.rv_product)
  public RecyclerView rv_product;

  public QuickBillingAdapter adapter;

  public PurchaseViewModel viewModel;
  public BillingViewModel productViewModel;

  /**
   * Taken from the App object and added as an observer of this fragment's lifecycle in onCreate,
   * so it receives this dialog's lifecycle events.
   */
  public BillingClientLifecycle billingLifecycle;

  /**
   * Set when an in-app purchase starts so finishPurchase can log it as the item id.
   */
  public String productId;

  /**
   * Read from arguments in onCreate; used as the analytics event name and to pick the video-gift
   * product set.
   */
  public String event;

  public static QuickBillingFragment newInstance(String event) {

    Bundle args = new Bundle();
    args.putString("event", event);
    QuickBillingFragment fragment = new QuickBillingFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // requireArguments throws if the fragment was given no arguments, as happens when it is not
    // built through newInstance.
    event = requireArguments().getString("event");
    billingLifecycle = ((App) requireActivity().getApplication()).getBillingClientLifecycle();
    getLifecycle().addObserver(billingLifecycle);
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
    View root = View.inflate(requireContext(), R.layout.quick_billing_dialog, null);
    ButterKnife.bind(this, root);

    // Scoped to the activity, so this view model is shared with other fragments of the same
    // activity; the billing view model below is scoped to this dialog only.
    viewModel =
        new ViewModelProvider(requireActivity(), ViewModelFactory.getInstance())
            .get(PurchaseViewModel.class);

    productViewModel =
        new ViewModelProvider(this, ViewModelFactory.getInstance()).get(BillingViewModel.class);

    // The adapter must exist before observers are attached, because updateProducts writes to it as
    // soon as groups arrive.
    setupRecyclerView();
    observeViewModels();

    // The second argument is true only for the in_app_purchase_video_gift event.
    viewModel.fetchProductGroups(1, "in_app_purchase_video_gift".equals(event));

    return new MaterialDialog.Builder(requireContext())
        .customView(root, false)
        .negativeText(R.string.dialog_negative)
        .cancelable(false)
        .build();
  }

  /**
   * Every observer uses this fragment as lifecycle owner, so callbacks stop once it is destroyed;
   * billing lifecycle messages go through runOnUiThread while view model errors are shown
   * directly.
   */
  public final void observeViewModels() {
    viewModel.productGroupsEvent.observe(this, this::updateProducts);
    productViewModel.flowParams.observe(this, this::launchBillingFlow);
    viewModel.purchaseSuccessEvent.observe(this, this::handlePurchase);
    billingLifecycle.purchaseUpdates.observe(this, this::handlePurchases);
    viewModel.errorMessage.observe(this, this::showToast);
    billingLifecycle.message.observe(this, this::showToastOnUiThread);
  }

  /**
   * Three cases by group count: none hides tabs and subtitle and empties the list; one shows the
   * subtitle and that group's products; more than one shows tabs instead of the subtitle, starting
   * on the first group, e.g. two groups give two tabs with group 0 listed.
   */
  public final void updateProducts(List<ProductResponse.ProductGroup> productGroups) {
    if (productGroups.size() == 0) {
      tab_layout.setVisibility(View.GONE);
      tv_subtitle.setVisibility(View.GONE);
      adapter.setNewData(null);
      return;
    } else {
      tab_layout.setVisibility(productGroups.size() > 1 ? View.VISIBLE : View.GONE);
      tv_subtitle.setVisibility(productGroups.size() > 1 ? View.GONE : View.VISIBLE);
    }
    if (productGroups.size() > 1) {
      adapter.setNewData(productGroups.get(0).getProducts());
      setupTabs(productGroups);
    } else {
      adapter.setNewData(productGroups.get(0).getProducts());
    }
  }

  public final void setupRecyclerView() {
    adapter = new QuickBillingAdapter();
    adapter.setOnItemClickListener(this);
    rv_product.setAdapter(adapter);
    rv_product.setLayoutManager(new LinearLayoutManager(requireContext()));
    rv_product.setHasFixedSize(true);

    // Add divider space between items.
    rv_product.addItemDecoration(
        new SpaceItemDecoration(requireContext(), 8, LinearLayoutManager.VERTICAL));
  }

  public final void setupTabs(List<ProductResponse.ProductGroup> productGroups) {
    for (ProductResponse.ProductGroup group : productGroups) {
      ImageView tabItemView = new ImageView(requireContext());
      // Type 1 gets the web-pay icon and type 0 the Google Play icon; any other type leaves the
      // tab without an image.
      if (group.getType() == 1) {
        tabItemView.setImageResource(R.drawable.ic_neweb_pay);
      } else if (group.getType() == 0) {
        tabItemView.setImageResource(R.drawable.ic_google_play);
      }

      tab_layout.addTab(tab_layout.newTab().setCustomView(tabItemView));
    }
    tab_layout.addOnTabSelectedListener(
        new TabLayout.OnTabSelectedListener() {
          @Override
          public void onTabSelected(TabLayout.Tab tab) {
            // Tab positions match list indices because tabs were added in the same order as the
            // groups.
            adapter.setNewData(productGroups.get(tab.getPosition()).getProducts());
          }

          @Override
          public void onTabUnselected(TabLayout.Tab tab) {}

          @Override
          public void onTabReselected(TabLayout.Tab tab) {}
        });
  }

  /**
   * Logs the event with no parameters when the purchase starts, and finishPurchase logs it again
   * with the product id on success; the billing view model answers through flowParams, observed by
   * launchBillingFlow.
   */
  public final void startIabPurchase(String id) {
    productId = id;
    FirebaseAnalytics fa = FirebaseAnalytics.getInstance(requireContext());
    fa.logEvent(event, null);
    productViewModel.purchase(id);
  }

  private void launchBillingFlow(BillingFlowParams flowParams) {
    // A null value carries nothing to launch and is ignored.
    if (flowParams != null) {
      int responseCode = billingLifecycle.launchBillingFlow(requireActivity(), flowParams);
      // OK and a user cancel stay silent; any other response code is shown in a short toast with
      // the code appended.
      switch (responseCode) {
        case BillingClient.BillingResponseCode.OK:
        case BillingClient.BillingResponseCode.USER_CANCELED:
          break;
        default:
          Toast.makeText(
                  requireContext(),
                  "\u767c\u751f\u932f\u8aa4\uff1aresultCode " + responseCode,
                  Toast.LENGTH_SHORT)
              .show();
      }
    }
  }

  /**
   * Every purchase reported by the billing client is sent for verification; a verified one comes
   * back through purchaseSuccessEvent into handlePurchase.
   */
  private void handlePurchases(List<Purchase> purchases) {
    if (purchases != null) {
      for (Purchase purchase : purchases) {
        viewModel.verifyPurchase(purchase);
      }
    }
  }

  private void handlePurchase(Purchase purchase) {
    // Consuming the purchase token lets the same product be bought again; finishPurchase runs in
    // the consume callback.
    billingLifecycle.consumePurchase(
        purchase.getPurchaseToken(),
        (billingResult, outToken) -> {
          finishPurchase(billingResult, outToken);
        });
  }

  /**
   * Reloads points, shows success, logs the event with the product id and closes the dialog;
   * dismissAllowingStateLoss lets it close even after the activity has saved its state.
   */
  private void finishPurchase(BillingResult billingResult, String outToken) {

    viewModel.loadPoints();
    LogUtil.d("consumePurchase");

    // runOnUiThread makes the toast run on the UI thread whichever thread delivers the consume
    // callback.
    requireActivity().runOnUiThread(() -> showPurchaseSucceeded());
    FirebaseAnalytics fa = FirebaseAnalytics.getInstance(requireContext());

    Bundle bundle = new Bundle();
    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, productId);
    fa.logEvent(event, bundle);

    dismissAllowingStateLoss();
  }

  private void showPurchaseSucceeded() {
    Toast.makeText(requireActivity(), R.string.store_purchase_succeed, Toast.LENGTH_SHORT).show();
  }

  private void showToastOnUiThread(String text) {
    requireActivity().runOnUiThread(() -> showToastFromActivity(text));
  }

  private void showToastFromActivity(String text) {
    Toast.makeText(requireActivity(), text, Toast.LENGTH_SHORT).show();
  }

  private void showToast(String text) {
    Toast.makeText(requireContext(), text, Toast.LENGTH_SHORT).show();
  }

  public final void openWebPay(String productId) {
    Intent intent = new Intent(requireContext(), PayWebActivity.class);
    // The URL comes from the view model for this product id, and the dialog closes once the web
    // page is started.
    intent.putExtra("url", viewModel.buildPurchaseUrl(productId));
    startActivity(intent);
    dismissAllowingStateLoss();
  }

  @Override
  public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
    // requireNonNull turns a missing item at this position into an immediate NullPointerException.
    Product product = (Product) adapter.getItem(position);
    Objects.requireNonNull(product);

    // A payment value other than iab or newebpay does nothing.
    if ("iab".equals(product.getPayment())) {
      startIabPurchase(product.getId());
    } else if ("newebpay".equals(product.getPayment())) {
      openWebPay(product.getId());
    }
  }
}
