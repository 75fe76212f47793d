/*
 * Lists subscription products and, when one is already active, shows its state instead of making
 * rows tappable. onViewCreated looks for the first product with a subscription. An expire time of
 * 0 shows an error title in red, any other value shows the expiry formatted as yyyy/MM/dd, and the
 * hint is hidden. The click listener is added only when no product has a subscription, and a tap
 * opens PayWebActivity with that product's ecUrl. The same flag goes to SubscriptionAdapter, so
 * the row styling matches.
 */
package com.miralio.project.girlchat.home.mypage.info.store;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.miralio.project.girlchat.bean.Product;
import com.lovesun.whistalk.R;

import app.util.AppInfo;
import app.common.base.core.ui.RecyclerItemClickListener;
import app.client.shared.core.widget.decoration.SpaceItemDecoration;

import java.util.List;

import org.parceler.Parcels;

public class SubscriptionFragment extends Fragment implements RecyclerItemClickListener.OnItemClickListener {

    public List<Product> products;
    public Unbinder unbinder;

    @BindView(R.id.rv_store)
    public RecyclerView rv_store;

    @BindView(R.id.tv_title)
    public TextView tv_title;

    @BindView(R.id.tv_hint)
    public TextView tv_hint;

    /**
     * Stores the list under "store_arg", the key that onCreate reads back.
     */
    public static SubscriptionFragment newInstance(List<Product> products) {
        SubscriptionFragment fragment = new SubscriptionFragment();
        Bundle args = new Bundle();
        args.putParcelable("store_arg", Parcels.wrap(products));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            products = Parcels.unwrap(getArguments().getParcelable("store_arg"));
        }

    }

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.info_store_subscription_fragment, container, false);
    }

    @Override
    public void onDestroyView() {
        // Clears the bound views before the superclass tears down the view.
        unbinder.unbind();
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Binding happens here rather than in onCreateView, so the annotated fields can be used
        // only from this point on.
        unbinder = ButterKnife.bind(this, view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext());
        rv_store.setHasFixedSize(true);
        rv_store.setLayoutManager(layoutManager);
        rv_store.addItemDecoration(
                new SpaceItemDecoration(
                        requireContext(),
                        8,
                        layoutManager.getOrientation()
                )
        );

        boolean isSubscribing = false;
        for (Product product : products) {
            if (product.getSubscription() != null) {
                isSubscribing = true;
                tv_hint.setVisibility(View.GONE);
                if (product.getSubscription().getExpireTime() == 0) {
                    tv_title.setText(R.string.store_subscription_error);
                    tv_title.setTextColor(Color.RED);
                } else {
                    String time = AppInfo.formatDate(
                            product.getSubscription().getExpireTime(),
                            "yyyy/MM/dd");
                    tv_title.setText(getString(R.string.store_subscription_expire_time, time));
                }
                // Stops at the first subscribed product, so later products never affect the title.
                break;
            }
        }

        // An active subscription leaves rows untappable; only the no-subscription case can start a
        // purchase.
        if (!isSubscribing) {
            rv_store.addOnItemTouchListener(
                    new RecyclerItemClickListener(requireContext(), this));
        }

        SubscriptionAdapter adapter = new SubscriptionAdapter(
                requireContext(),
                products,
                isSubscribing
        );
        rv_store.setAdapter(adapter);
    }

    @Override
    public void onItemClick(View view, int position) {
        // The position comes from the touch listener and indexes products, the same list the
        // adapter renders in order.
        String url = products.get(position).getEcUrl();

        Intent intent = new Intent(requireContext(), PayWebActivity.class);
        intent.putExtra("url", url);
        startActivity(intent);
    }
}
