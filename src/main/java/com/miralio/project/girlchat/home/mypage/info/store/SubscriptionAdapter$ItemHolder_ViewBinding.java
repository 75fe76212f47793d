/*
 * Fills a SubscriptionAdapter.ItemHolder's view fields by id from the row view and resolves three
 * color resources into its int fields. unbind then nulls the view fields. findRequiredView fails
 * when an id is absent, and the typed lookups also fail when the view is of another class. A
 * second unbind throws IllegalStateException because target is cleared on the first call.
 */
package com.miralio.project.girlchat.home.mypage.info.store;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.core.content.ContextCompat;

import butterknife.Unbinder;

import com.lovesun.whistalk.R;

import butterknife.internal.Utils;

public class SubscriptionAdapter$ItemHolder_ViewBinding implements Unbinder {
  public SubscriptionAdapter.ItemHolder target;

  @UiThread
  public SubscriptionAdapter$ItemHolder_ViewBinding(SubscriptionAdapter.ItemHolder target,
      View source) {
    this.target = target;

    target.item_view = Utils.findRequiredView(source, R.id.item_view, "field 'item_view'");
    target.layout_price_container = Utils.findRequiredView(source, R.id.layout_price_container, "field 'layout_price_container'");
    target.tv_price_tag = Utils.findRequiredViewAsType(source, R.id.tv_price_tag, "field 'tv_price_tag'", TextView.class);
    target.tv_product_name = Utils.findRequiredViewAsType(source, R.id.tv_product_name, "field 'tv_product_name'", TextView.class);
    target.tv_extension = Utils.findRequiredViewAsType(source, R.id.tv_extension, "field 'tv_extension'", TextView.class);
    target.tv_choose = Utils.findRequiredViewAsType(source, R.id.tv_choose, "field 'tv_choose'", TextView.class);
    Context context = source.getContext();
    // Colors are resolved once per holder from the source view's context; unbind leaves these ints
    // alone because they hold no view reference.
    target.azure = ContextCompat.getColor(context, R.color.azure);
    target.light_gray = ContextCompat.getColor(context, R.color.light_gray);
    target.dark_gray = ContextCompat.getColor(context, R.color.dark_gray);
  }

  @Override
  @CallSuper
  public void unbind() {
    SubscriptionAdapter.ItemHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.item_view = null;
    target.layout_price_container = null;
    target.tv_price_tag = null;
    target.tv_product_name = null;
    target.tv_extension = null;
    target.tv_choose = null;
  }
}
