/*
 * Assigns LiveHistoryFragment's four summary TextViews and its RecyclerView from the layout in the
 * constructor and nulls them again in unbind(). No click listener is wired here; the fragment sets
 * up list clicks itself through its adapter.
 */
package com.miralio.project.girlchat.home.mypage.info.live.history;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.lovesun.whistalk.R;

import butterknife.internal.Utils;

public class LiveHistoryFragment_ViewBinding implements Unbinder {
  public LiveHistoryFragment target;

  @UiThread
  public LiveHistoryFragment_ViewBinding(LiveHistoryFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has the wrong type; the quoted string
    // names the field in that error.
    target.tv_history_time = Utils.findRequiredViewAsType(source, R.id.tv_history_time, "field 'tv_history_time'", TextView.class);
    target.tv_history_points = Utils.findRequiredViewAsType(source, R.id.tv_history_points, "field 'tv_history_points'", TextView.class);
    target.tv_monthly_time = Utils.findRequiredViewAsType(source, R.id.tv_monthly_time, "field 'tv_monthly_time'", TextView.class);
    target.tv_monthly_points = Utils.findRequiredViewAsType(source, R.id.tv_monthly_points, "field 'tv_monthly_points'", TextView.class);
    target.rv_live_history = Utils.findRequiredViewAsType(source, R.id.rv_live_history, "field 'rv_live_history'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LiveHistoryFragment target = this.target;
    // Clearing target first makes unbind usable once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_history_time = null;
    target.tv_history_points = null;
    target.tv_monthly_time = null;
    target.tv_monthly_points = null;
    target.rv_live_history = null;
  }
}
