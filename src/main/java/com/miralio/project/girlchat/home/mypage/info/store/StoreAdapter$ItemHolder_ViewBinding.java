/*
 * Fills a StoreAdapter.ItemHolder's label, bonus and purchase-button fields from one row's view,
 * and nulls them again on unbind. Each view is found by id and cast to the field's type with a
 * required-view helper.
 */
package com.miralio.project.girlchat.home.mypage.info.store;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.lovesun.whistalk.R;

import butterknife.internal.Utils;

public class StoreAdapter$ItemHolder_ViewBinding implements Unbinder {
  public StoreAdapter.ItemHolder target;

  @UiThread
  public StoreAdapter$ItemHolder_ViewBinding(StoreAdapter.ItemHolder target, View source) {
    this.target = target;

    target.tv_label = Utils.findRequiredViewAsType(source, R.id.tv_label, "field 'tv_label'", TextView.class);
    target.tv_bonus = Utils.findRequiredViewAsType(source, R.id.tv_bonus, "field 'tv_bonus'", TextView.class);
    target.btn_purchase = Utils.findRequiredViewAsType(source, R.id.btn_purchase, "field 'btn_purchase'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StoreAdapter.ItemHolder target = this.target;
    // A null target means unbind already ran, so a repeated call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_label = null;
    target.tv_bonus = null;
    target.btn_purchase = null;
  }
}
