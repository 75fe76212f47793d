/*
 * Binds MatchingDialogFragment's view fields by finding each id in the inflated view and casting
 * it to the declared type, then clears them on unbind. The constructor fills all eleven @BindView
 * fields and unbind nulls those same fields plus the target reference.
 */
package com.miralio.project.girlchat.main;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.Group;

import butterknife.Unbinder;

import com.lovesun.whistalk.R;

import butterknife.internal.Utils;

public class MatchingDialogFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; null marks the bindings as cleared.
   */
  public MatchingDialogFragment target;

  @UiThread
  public MatchingDialogFragment_ViewBinding(final MatchingDialogFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType fails when an id is missing or the view has another type; the quoted
    // field name appears in that error message.
    target.gbMatchingContent = Utils.findRequiredViewAsType(source, R.id.gb_matching_content, "field 'gbMatchingContent'", Group.class);
    target.gbMatchingWait = Utils.findRequiredViewAsType(source, R.id.gb_matching_wait, "field 'gbMatchingWait'", Group.class);
    target.ivPair = Utils.findRequiredViewAsType(source, R.id.iv_pair, "field 'ivPair'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvMatchingContent = Utils.findRequiredViewAsType(source, R.id.tv_matching_content, "field 'tvMatchingContent'", TextView.class);
    target.ivClose = Utils.findRequiredViewAsType(source, R.id.iv_close, "field 'ivClose'", ImageView.class);
    target.tvWaitTitle = Utils.findRequiredViewAsType(source, R.id.tv_wait_title, "field 'tvWaitTitle'", TextView.class);
    target.tvTimeMinute = Utils.findRequiredViewAsType(source, R.id.tv_time_minute, "field 'tvTimeMinute'", TextView.class);
    target.btnStart = Utils.findRequiredViewAsType(source, R.id.btn_start, "field 'btnStart'", Button.class);
    target.btnCancel = Utils.findRequiredViewAsType(source, R.id.btn_cancel, "field 'btnCancel'", Button.class);
    target.btnEnd = Utils.findRequiredViewAsType(source, R.id.btn_end, "field 'btnEnd'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MatchingDialogFragment target = this.target;
    // A second unbind throws instead of doing nothing, because the first call already set target
    // to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls each bound field so the fragment holds no views after its view is destroyed.
    target.gbMatchingContent = null;
    target.gbMatchingWait = null;
    target.ivPair = null;
    target.tvTitle = null;
    target.tvMatchingContent = null;
    target.ivClose = null;
    target.tvWaitTitle = null;
    target.tvTimeMinute = null;
    target.btnStart = null;
    target.btnCancel = null;
    target.btnEnd = null;
  }
}
