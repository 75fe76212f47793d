/*
 * Binds StoreEcFragment's rv_store field to its RecyclerView by id and type, and nulls the field
 * on unbind. unbind clears its target reference first, so a second call throws.
 */
package com.miralio.project.girlchat.home.mypage.info.store;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.lovesun.whistalk.R;

import butterknife.internal.Utils;

public class StoreEcFragment_ViewBinding implements Unbinder {
  public StoreEcFragment target;

  @UiThread
  public StoreEcFragment_ViewBinding(StoreEcFragment target, View source) {
    this.target = target;

    target.rv_store = Utils.findRequiredViewAsType(source, R.id.rv_store, "field 'rv_store'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StoreEcFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rv_store = null;
  }
}
