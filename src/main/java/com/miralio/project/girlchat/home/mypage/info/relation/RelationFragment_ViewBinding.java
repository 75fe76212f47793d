/*
 * Binds RelationFragment's swipe layout and RecyclerView fields to views under the given root. It
 * fails at construction if either id is missing or has the wrong type. unbind nulls both fields
 * and throws if the binding was already cleared.
 */
package com.miralio.project.girlchat.home.mypage.info.relation;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lovesun.whistalk.R;

public class RelationFragment_ViewBinding implements Unbinder {
  public RelationFragment target;

  @UiThread
  public RelationFragment_ViewBinding(RelationFragment target, View source) {
    this.target = target;

    // Both views must be bound before setupRecycleView, which uses them, runs in onCreateView.
    target.swipe_layout = Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'swipe_layout'", SwipeRefreshLayout.class);
    target.rv_relation = Utils.findRequiredViewAsType(source, R.id.rv_relation, "field 'rv_relation'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RelationFragment target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.swipe_layout = null;
    target.rv_relation = null;
  }
}
