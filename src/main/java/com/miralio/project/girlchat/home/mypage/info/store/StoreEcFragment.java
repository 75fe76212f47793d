package com.miralio.project.girlchat.home.mypage.info.store;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.miralio.project.girlchat.bean.Product;
import com.lovesun.whistalk.R;

import app.common.base.core.ui.RecyclerItemClickListener;

import java.util.List;

import org.parceler.Parcels;

/**
 * Lists the products of one store group, and opens PayWebActivity with a product's URL when its
 * row is tapped. newInstance stores the product list in the fragment arguments, and onCreate reads
 * it back into products. onCreateView then builds a StoreAdapter and a vertical list over that
 * same list. Because the adapter and onItemClick share the list, a click position indexes the
 * product that the row shows.
 */
public class StoreEcFragment extends Fragment implements RecyclerItemClickListener.OnItemClickListener {
    @BindView(R.id.rv_store)
    public RecyclerView rv_store;

    public Unbinder unbinder;
    public List<Product> products;

    public static StoreEcFragment newInstance(List<Product> products) {
        final StoreEcFragment fragment = new StoreEcFragment();

        Bundle args = new Bundle();
        // The list is wrapped with Parceler under "store_arg". Fragment arguments are restored
        // when the fragment is recreated, so onCreate can unwrap the list again.
        args.putParcelable("store_arg", Parcels.wrap(products));
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            products = Parcels.unwrap(getArguments().getParcelable("store_arg"));
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.info_store_page_fragment, container, false);
        unbinder = ButterKnife.bind(this, v);

        // requireContext is valid here because onCreateView runs only while the fragment is
        // attached.
        StoreAdapter storeAdapter = new StoreAdapter(requireContext(), products);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(requireContext());

        // Fixed size tells the RecyclerView that adapter changes will not alter its own
        // dimensions.
        rv_store.setHasFixedSize(true);
        rv_store.setLayoutManager(linearLayoutManager);
        rv_store.addItemDecoration(new DividerItemDecoration(rv_store.getContext(),
                linearLayoutManager.getOrientation()));
        rv_store.setAdapter(storeAdapter);

        rv_store.addOnItemTouchListener(new RecyclerItemClickListener(requireContext(), this));
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Unbinding here drops the view references that were bound in onCreateView.
        unbinder.unbind();
    }

    @Override
    public void onItemClick(View view, int position) {
        String url = products.get(position).getEcUrl();
        Intent intent = new Intent(requireContext(), PayWebActivity.class);
        // "url" is the extra key that PayWebActivity reads in onCreate.
        intent.putExtra("url", url);
        startActivity(intent);
    }
}
