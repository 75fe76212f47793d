/*
 * Shows a list of Product objects in a RecyclerView, one row per product, built from the
 * info_store_item layout. Each row's ItemHolder binds its three views when it is created, and bind
 * copies the product's name, price tag and extension info into them.
 */
package com.miralio.project.girlchat.home.mypage.info.store;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.miralio.project.girlchat.bean.Product;
import com.lovesun.whistalk.R;

import java.util.List;

public class StoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static class ItemHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_label)
        public TextView tv_label;

        @BindView(R.id.tv_bonus)
        public TextView tv_bonus;

        @BindView(R.id.btn_purchase)
        public Button btn_purchase;

        public ItemHolder(View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);
        }

        public void bind(Product product) {
            tv_label.setText(product.getName());
            btn_purchase.setText(product.getPriceTag());
            tv_bonus.setText(product.getExtensionInfo());
        }
    }

    private Context context;
    private List<Product> data;

    public StoreAdapter(Context context, List<Product> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast always holds, because onCreateViewHolder creates nothing but ItemHolder.
        ItemHolder itemHolder = (ItemHolder)holder;
        itemHolder.bind(data.get(position));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int position) {
        final View view;
        // Passing parent with false uses the parent's layout params, while leaving attachment to
        // the RecyclerView.
        view = LayoutInflater.from(context).inflate(R.layout.info_store_item, parent, false);
        return new ItemHolder(view);
    }
}
