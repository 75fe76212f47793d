/*
 * Binds the list, the progress bar and the empty-state layout of a call-history tab, and clears
 * them on unbind. A second unbind throws IllegalStateException.
 */
package com.miralio.project.girlchat.home.callhistory;

import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.lovesun.whistalk.R;

import butterknife.internal.Utils;

public class CallHistoryPageFragment_ViewBinding implements Unbinder {
  public CallHistoryPageFragment target;

  @UiThread
  public CallHistoryPageFragment_ViewBinding(CallHistoryPageFragment target, View source) {
    this.target = target;

    target.rv_call_history = Utils.findRequiredViewAsType(source, R.id.rv_call_history, "field 'rv_call_history'", RecyclerView.class);
    target.progress_bar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progress_bar'", ProgressBar.class);
    // The empty-state layout is bound as a plain View with no type check. The fragment looks up
    // the text view inside it separately.
    target.layout_no_data = Utils.findRequiredView(source, R.id.layout_no_data, "field 'layout_no_data'");
  }

  @Override
  @CallSuper
  public void unbind() {
    CallHistoryPageFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rv_call_history = null;
    target.progress_bar = null;
    target.layout_no_data = null;
  }
}
