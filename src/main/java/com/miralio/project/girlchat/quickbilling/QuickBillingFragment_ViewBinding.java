/*
 * Connects QuickBillingFragment's tab layout, subtitle and product list fields to views in its
 * inflated dialog layout, each looked up by id and cast to its type, failing with an exception
 * when one is missing. unbind nulls those fields again and may run only once.
 */
package com.miralio.project.girlchat.quickbilling;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.google.android.material.tabs.TabLayout;
import com.lovesun.whistalk.R;

import butterknife.internal.Utils;

public class QuickBillingFragment_ViewBinding implements Unbinder {
  public QuickBillingFragment target;

  @UiThread
  public QuickBillingFragment_ViewBinding(QuickBillingFragment target, View source) {
    this.target = target;

    target.tab_layout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'tab_layout'", TabLayout.class);
    target.tv_subtitle = Utils.findRequiredViewAsType(source, R.id.tv_subtitle, "field 'tv_subtitle'", TextView.class);
    target.rv_product = Utils.findRequiredViewAsType(source, R.id.rv_product, "field 'rv_product'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    QuickBillingFragment target = this.target;
    // A null target means unbind already ran, so a second call throws instead of silently passing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tab_layout = null;
    target.tv_subtitle = null;
    target.rv_product = null;
  }
}
