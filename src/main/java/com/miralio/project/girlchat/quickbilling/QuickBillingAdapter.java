/*
 * Adapter that shows purchasable products as rows of the quick_billing_item layout, filling each
 * row's name, bonus and price text from one Product; the owning dialog swaps the row list with
 * setNewData.
 */
package com.miralio.project.girlchat.quickbilling;

import com.miralio.project.girlchat.bean.Product;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lovesun.whistalk.R;

public class QuickBillingAdapter extends BaseQuickAdapter<Product, BaseViewHolder> {

    public QuickBillingAdapter() {
        super(R.layout.quick_billing_item);
    }

    @Override
    public void convert(BaseViewHolder holder, Product item) {
        holder.setText(R.id.tv_product_name, item.getName())
                .setText(R.id.tv_bonus, item.getExtensionInfo())
                .setText(R.id.tv_price, item.getPriceTag());
    }
}
