/*
 * Adapter that renders subscription products as rows with a price tag, a name, optional extension
 * text and a choose label. Each ItemHolder saves the inflated layout's default colors, backgrounds
 * and text when it is created, so bind can restore them on recycled rows. Rows with extension info
 * are highlighted in azure; the others get the saved defaults and a light gray outline. When
 * isSubscribing is true, the choose label marks the product that has a subscription and gives
 * every other row a dark gray outlined label.
 */
package com.miralio.project.girlchat.home.mypage.info.store;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.miralio.project.girlchat.bean.Product;
import com.lovesun.whistalk.R;

import app.util.AppInfo;

import java.util.List;

public class SubscriptionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Set only in the constructor; while it is false, bind never touches tv_choose, so it keeps
     * its inflated look.
     */
    public boolean isSubscribing;
    private List<Product> data;
    public Context context;

    public SubscriptionAdapter(Context context, List<Product> data, boolean isSubscribing) {
        this.context = context;
        this.data = data;
        this.isSubscribing = isSubscribing;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((ItemHolder) holder).bind(data.get(position));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemHolder(
                LayoutInflater.from(context)
                        .inflate(R.layout.info_store_subscription_item, parent, false)
        );
    }

    /**
     * Non-static so it can read the adapter's context and isSubscribing.
     */
    public class ItemHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.item_view)
        public View item_view;

        @BindView(R.id.layout_price_container)
        public View layout_price_container;

        @BindView(R.id.tv_price_tag)
        public TextView tv_price_tag;

        @BindView(R.id.tv_product_name)
        public TextView tv_product_name;

        @BindView(R.id.tv_extension)
        public TextView tv_extension;

        @BindView(R.id.tv_choose)
        public TextView tv_choose;

        @BindColor(R.color.azure)
        public int azure;

        @BindColor(R.color.light_gray)
        public int light_gray;

        @BindColor(R.color.dark_gray)
        public int dark_gray;

        /**
         * One drawable per holder that bind strokes again on every call, so the outline always
         * reflects the latest product bound.
         */
        public GradientDrawable itemBackground;
        public GradientDrawable chooseBackground;

        /**
         * Defaults captured from the freshly inflated row, restored by the non-highlighted
         * branches in bind.
         */
        private ColorStateList nameColors;
        private Drawable priceBackground;
        private CharSequence chooseText;
        private ColorStateList chooseColors;
        private Drawable chooseDefaultBackground;
        private ColorStateList chooseTint;

        public ItemHolder(View itemView) {
            super(itemView);
            // Must run before the snapshot lines below, which read bound views; it also fills the
            // BindColor ints, so dark_gray is ready for the stroke.
            ButterKnife.bind(this, itemView);
            nameColors = tv_product_name.getTextColors();
            priceBackground = layout_price_container.getBackground();
            chooseText = tv_choose.getText();
            chooseColors = tv_choose.getTextColors();
            chooseDefaultBackground = tv_choose.getBackground();
            chooseTint = tv_choose.getBackgroundTintList();
            itemBackground = new GradientDrawable();
            chooseBackground = new GradientDrawable();
            // Stroke width is 1dp converted by AppInfo.dpToPx and truncated to whole pixels.
            chooseBackground.setStroke((int) AppInfo.dpToPx(context, 1), dark_gray);
        }

        public void bind(Product product) {
            // Both branches set the name color, price background, extension visibility and
            // outline, so a recycled row never keeps the other branch's styling.
            if (!TextUtils.isEmpty(product.getExtensionInfo())) {
                tv_product_name.setTextColor(azure);
                layout_price_container.setBackground(new ColorDrawable(azure));
                tv_extension.setVisibility(View.VISIBLE);
                tv_extension.setText(product.getExtensionInfo());
                itemBackground.setStroke((int) AppInfo.dpToPx(context, 1), azure);
            } else {
                tv_product_name.setTextColor(nameColors);
                layout_price_container.setBackground(priceBackground);
                tv_extension.setVisibility(View.GONE);
                itemBackground.setStroke((int) AppInfo.dpToPx(context, 1), light_gray);
            }

            tv_price_tag.setText(product.getPriceTag());
            tv_product_name.setText(product.getName());
            item_view.setBackground(itemBackground);

            // Both inner branches set text, text color, background and tint together so recycling
            // cannot mix them; a null tint list makes the plain outline drawable show untinted.
            if (isSubscribing) {
                if (product.getSubscription() != null) {
                    tv_choose.setText("訂閱中");
                    tv_choose.setTextColor(chooseColors);
                    tv_choose.setBackground(chooseDefaultBackground);
                    tv_choose.setBackgroundTintList(chooseTint);
                } else {
                    tv_choose.setText(chooseText);
                    tv_choose.setTextColor(dark_gray);
                    tv_choose.setBackground(chooseBackground);
                    tv_choose.setBackgroundTintList(null);
                }
            }
        }
    }
}
