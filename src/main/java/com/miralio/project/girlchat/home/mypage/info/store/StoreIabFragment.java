/*
 * Shows a list of in-app products and runs the purchase path for them. A row tap asks
 * BillingViewModel to buy that product's id. The flow params it publishes are launched through the
 * app-wide BillingClientLifecycle, whose purchase updates go to PurchaseViewModel for
 * verification. When verification reports success, the purchase token is consumed, points are
 * reloaded and a success toast is shown. onCreate fills products and billingLifecycle, which the
 * view callbacks read, and every LiveData observer is tied to the view lifecycle.
 */
package com.miralio.project.girlchat.home.mypage.info.store;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import androidx.lifecycle.ViewModelProvider;

import com.miralio.project.girlchat.App;
import com.miralio.project.girlchat.bean.Product;
import com.miralio.project.girlchat.billing.BillingClientLifecycle;
import com.miralio.project.girlchat.util.LogUtil;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.lovesun.whistalk.R;

import app.billing.BillingViewModel;
import app.common.base.core.ui.RecyclerItemClickListener;
import app.billing.purchase.PurchaseViewModel;
import app.core.ViewModelFactory;

import com.android.billingclient.api.BillingResult;

import java.util.List;

import org.parceler.Parcels;

/**
 * Implements the item click callback so that a touched row position maps straight into products.
 */
public class StoreIabFragment extends Fragment implements RecyclerItemClickListener.OnItemClickListener {

    public Unbinder unbinder;

    public BillingViewModel iabViewModel;
    public BillingClientLifecycle billingLifecycle;
    /**
     * Unwrapped from the arguments in onCreate; the adapter is built from this same list, so row
     * positions index into it.
     */
    public List<Product> products;
    /**
     * Scoped to the parent fragment in onViewCreated, so it is shared with that parent rather than
     * owned here.
     */
    public PurchaseViewModel storeViewModel;

    @BindView(R.id.rv_store)
    public RecyclerView rv_store;

    /**
     * Uses runOnUiThread before showing the toast; requireActivity throws IllegalStateException if
     * the fragment is detached when this runs.
     */
    private void postActivityToast(String message) {
        requireActivity().runOnUiThread(() -> showActivityToast(message));
    }

    /**
     * Wraps the list with Parceler under the key "arg_store", the same key onCreate reads, so the
     * two must stay in step.
     */
    public static StoreIabFragment newInstance(List<Product> products) {
        StoreIabFragment fragment = new StoreIabFragment();
        Bundle args = new Bundle();
        args.putParcelable("arg_store", Parcels.wrap(products));
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Null params are ignored. OK and USER_CANCELED count as normal outcomes, and any other
     * response code is shown as a short toast containing that code.
     */
    private void handleBillingFlow(BillingFlowParams flowParams) {
        if (flowParams != null) {
            int responseCode = billingLifecycle.launchBillingFlow(requireActivity(), flowParams);
            if (responseCode != BillingClient.BillingResponseCode.OK &&
                    responseCode != BillingClient.BillingResponseCode.USER_CANCELED) {
                Toast.makeText(requireContext(),
                        "發生錯誤：resultCode " + responseCode,
                        Toast.LENGTH_SHORT
                ).show();
            }
        }
    }

    /**
     * Each updated purchase is passed to verifyPurchase; consumption waits until
     * purchaseSuccessEvent fires for it.
     */
    private void consumePurchases(List<Purchase> purchases) {
        if (purchases != null) {
            for (Purchase purchase : purchases) {
                storeViewModel.verifyPurchase(purchase);
            }
        }
    }

    private void showActivityMessage(String message) {
        Toast.makeText(requireActivity(), message, Toast.LENGTH_SHORT).show();
    }

    private void showContextToast(String message) {
        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show();
    }

    private void postMessage(String message) {
        requireActivity().runOnUiThread(() -> showActivityMessage(message));
    }

    /**
     * Consumes by purchase token, which lets the same one-time product be bought again; the
     * callback lands in handleConsumeResult.
     */
    private void consumePurchase(Purchase purchase) {
        billingLifecycle.consumePurchase(purchase.getPurchaseToken(), this::handleConsumeResult);
    }

    /**
     * Neither argument is read here; each callback reloads points, logs, and posts the success
     * toast to the UI thread.
     */
    private void handleConsumeResult(BillingResult result, String s) {
        storeViewModel.loadPoints();
        LogUtil.d("consumePurchase");
        requireActivity().runOnUiThread(this::showPurchaseSucceeded);
    }

    private void showPurchaseSucceeded() {
        Toast.makeText(
                requireActivity(),
                R.string.store_purchase_succeed,
                Toast.LENGTH_SHORT
        ).show();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requireArguments throws if the fragment was created without arguments, for example
        // without going through newInstance.
        products = Parcels.unwrap(requireArguments().getParcelable("arg_store"));
        billingLifecycle = ((App) requireActivity().getApplication())
                .getBillingClientLifecycle();
        // Registers the shared billing lifecycle as an observer of this fragment's lifecycle, so
        // it receives this fragment's lifecycle events.
        getLifecycle().addObserver(billingLifecycle);
    }

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.info_store_page_fragment, container, false);
        // The Unbinder is kept so that onDestroyView can release rv_store.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Scoped to this fragment, unlike storeViewModel, which comes from the parent's store.
        iabViewModel = new ViewModelProvider(this,ViewModelFactory
                .getInstance())
                .get(BillingViewModel.class);

        // requireParentFragment throws unless this fragment is nested inside another fragment.
        storeViewModel = new ViewModelProvider(requireParentFragment(), ViewModelFactory.getInstance())
                .get(PurchaseViewModel.class);

        observeViewModels();
        setupRecyclerView();
    }

    /**
     * Every observer uses getViewLifecycleOwner, which throws when there is no view, so this may
     * only run between onCreateView and onDestroyView.
     */
    public final void observeViewModels() {
        iabViewModel.flowParams.observe(
                getViewLifecycleOwner(),
                this::handleBillingFlow
        );

        storeViewModel.purchaseSuccessEvent.observe(
                getViewLifecycleOwner(),
                this::consumePurchase
        );

        // Purchase updates go to verification first; consumption is triggered later by the success
        // event observed above.
        billingLifecycle.purchaseUpdates.observe(
                getViewLifecycleOwner(),
                this::consumePurchases
        );

        billingLifecycle.message.observe(
                getViewLifecycleOwner(),
                this::postMessage
        );

        storeViewModel.errorMessage.observe(
                getViewLifecycleOwner(),
                this::showContextToast
        );

        storeViewModel.purchaseErrorEvent.observe(
                getViewLifecycleOwner(),
                this::postActivityToast
        );
    }

    private void showActivityToast(String message) {
        Toast.makeText(requireActivity(), message, Toast.LENGTH_SHORT).show();
    }

    public final void setupRecyclerView() {
        StoreAdapter adapter = new StoreAdapter(requireContext(), products);
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext());
        // Tells RecyclerView that item changes never alter its own size, so it can skip a full
        // relayout.
        rv_store.setHasFixedSize(true);
        rv_store.setLayoutManager(layoutManager);
        rv_store.addItemDecoration(new androidx.recyclerview.widget.DividerItemDecoration(
                rv_store.getContext(), layoutManager.getOrientation()
        ));
        rv_store.setAdapter(adapter);
        // Clicks are detected by a touch listener rather than by the adapter, and reach
        // onItemClick with the touched position.
        rv_store.addOnItemTouchListener(
                new RecyclerItemClickListener(requireContext(), this));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onItemClick(View view, int position) {
        // The position indexes products directly, which matches the rows because setupRecyclerView
        // hands the adapter this same list.
        iabViewModel.purchase(products.get(position).getId());
    }
}
