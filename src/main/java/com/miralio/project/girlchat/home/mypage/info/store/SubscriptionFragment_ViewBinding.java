/*
 * Connects SubscriptionFragment's rv_store, tv_title and tv_hint fields to the views with matching
 * ids inside the given root; each lookup fails when the id is absent or the view has another type.
 * unbind nulls all three fields and drops the target, so a second call throws
 * IllegalStateException.
 */
package com.miralio.project.girlchat.home.mypage.info.store;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.lovesun.whistalk.R;

import butterknife.internal.Utils;

public class SubscriptionFragment_ViewBinding implements Unbinder {
  public SubscriptionFragment target;

  @UiThread
  public SubscriptionFragment_ViewBinding(SubscriptionFragment target, View source) {
    this.target = target;

    target.rv_store = Utils.findRequiredViewAsType(source, R.id.rv_store, "field 'rv_store'", RecyclerView.class);
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    target.tv_hint = Utils.findRequiredViewAsType(source, R.id.tv_hint, "field 'tv_hint'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SubscriptionFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rv_store = null;
    target.tv_title = null;
    target.tv_hint = null;
  }
}
