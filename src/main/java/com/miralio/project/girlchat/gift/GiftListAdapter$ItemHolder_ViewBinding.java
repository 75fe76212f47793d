/*
 * Wires a gift list row's views into its holder and releases them again. The constructor looks up
 * each required view by id in the row and stores it in the holder's public fields; unbind clears
 * those fields once, and a second call throws.
 */
package com.miralio.project.girlchat.gift;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.Group;

import butterknife.Unbinder;

import com.lovesun.whistalk.R;

import butterknife.internal.Utils;

public class GiftListAdapter$ItemHolder_ViewBinding implements Unbinder {
  public GiftListAdapter.ItemHolder target;

  /**
   * ButterKnife.bind finds this class from the holder's class name plus _ViewBinding. Each lookup
   * throws if the id is missing from the layout or has another type, and the string names the
   * field in that error.
   */
  @UiThread
  public GiftListAdapter$ItemHolder_ViewBinding(GiftListAdapter.ItemHolder target, View source) {
    this.target = target;

    target.tv_gift_name = Utils.findRequiredViewAsType(source, R.id.tv_gift_name, "field 'tv_gift_name'", TextView.class);
    target.tv_gift_points = Utils.findRequiredViewAsType(source, R.id.tv_gift_points, "field 'tv_gift_points'", TextView.class);
    target.iv_gift = Utils.findRequiredViewAsType(source, R.id.iv_gift, "field 'iv_gift'", ImageView.class);
    target.progress_bar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progress_bar'", ProgressBar.class);
    target.group_progress = Utils.findRequiredViewAsType(source, R.id.group_progress, "field 'group_progress'", Group.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GiftListAdapter.ItemHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_gift_name = null;
    target.tv_gift_points = null;
    target.iv_gift = null;
    target.progress_bar = null;
    target.group_progress = null;
  }
}
