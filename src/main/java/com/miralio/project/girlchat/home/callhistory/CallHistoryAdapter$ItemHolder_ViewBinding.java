/*
 * Binds the six views of one call-history row to the holder's fields by id, and later sets those
 * fields back to null. The constructor runs once per holder with the row view as its source.
 * unbind may be called only once, because a second call finds the target already null and throws.
 */
package com.miralio.project.girlchat.home.callhistory;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.lovesun.whistalk.R;

import butterknife.internal.Utils;

public class CallHistoryAdapter$ItemHolder_ViewBinding implements Unbinder {
  /**
   * Kept so that unbind can reach the holder, and nulled there to mark this binding as used up.
   */
  public CallHistoryAdapter.ItemHolder target;

  @UiThread
  public CallHistoryAdapter$ItemHolder_ViewBinding(CallHistoryAdapter.ItemHolder target,
      View source) {
    this.target = target;

    // Each lookup throws if the id is absent or the view has another type, and the error message
    // names the field.
    target.tv_nickname = Utils.findRequiredViewAsType(source, R.id.tv_nickname, "field 'tv_nickname'", TextView.class);
    target.iv_photo = Utils.findRequiredViewAsType(source, R.id.iv_photo, "field 'iv_photo'", ImageView.class);
    target.iv_block = Utils.findRequiredViewAsType(source, R.id.iv_block, "field 'iv_block'", ImageView.class);
    target.tv_type = Utils.findRequiredViewAsType(source, R.id.tv_type, "field 'tv_type'", TextView.class);
    target.iv_status = Utils.findRequiredViewAsType(source, R.id.iv_status, "field 'iv_status'", ImageView.class);
    target.tv_timestamp = Utils.findRequiredViewAsType(source, R.id.tv_timestamp, "field 'tv_timestamp'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CallHistoryAdapter.ItemHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_nickname = null;
    target.iv_photo = null;
    target.iv_block = null;
    target.tv_type = null;
    target.iv_status = null;
    target.tv_timestamp = null;
  }
}
