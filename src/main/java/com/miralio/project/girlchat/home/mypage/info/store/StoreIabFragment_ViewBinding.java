/*
 * Binds StoreIabFragment's rv_store to the RecyclerView with that id in the given view, failing if
 * the view is missing or of another type, and clears it on unbind. A second unbind throws
 * IllegalStateException because target is nulled after the first.
 */
package com.miralio.project.girlchat.home.mypage.info.store;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.lovesun.whistalk.R;

import butterknife.internal.Utils;

public class StoreIabFragment_ViewBinding implements Unbinder {
  public StoreIabFragment target;

  @UiThread
  public StoreIabFragment_ViewBinding(StoreIabFragment target, View source) {
    this.target = target;

    target.rv_store = Utils.findRequiredViewAsType(source, R.id.rv_store, "field 'rv_store'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StoreIabFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rv_store = null;
  }
}
