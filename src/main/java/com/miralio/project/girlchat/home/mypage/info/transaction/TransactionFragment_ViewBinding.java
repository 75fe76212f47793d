/*
 * Connects TransactionFragment's three view fields to views found by id in the inflated layout and
 * clears them again on unbind.
 */
package com.miralio.project.girlchat.home.mypage.info.transaction;

import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lovesun.whistalk.R;

public class TransactionFragment_ViewBinding implements Unbinder {
  public TransactionFragment target;

  @UiThread
  public TransactionFragment_ViewBinding(TransactionFragment target, View source) {
    this.target = target;

    // Each lookup requires a view of that id and type; the quoted field name goes into the error
    // when one is missing.
    target.swipe_layout = Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'swipe_layout'", SwipeRefreshLayout.class);
    target.recycler_view = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recycler_view'", RecyclerView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TransactionFragment target = this.target;
    // A second unbind throws, so each binding can be released once; clearing target first marks it
    // as used before the fields are nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swipe_layout = null;
    target.recycler_view = null;
    target.progressBar = null;
  }
}
