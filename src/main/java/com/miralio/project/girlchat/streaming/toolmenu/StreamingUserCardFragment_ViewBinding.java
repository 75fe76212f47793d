/*
 * Wires a StreamingUserCardFragment to the views under a source view. Each bound field is looked
 * up by id and cast. Three views get debounced click listeners that forward to the fragment's
 * management, like and report handlers. Those views are also kept here, so unbind() can clear the
 * fragment's fields and then detach their listeners. unbind() works once per binding, and a second
 * call throws.
 */
package com.miralio.project.girlchat.streaming.toolmenu;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.Group;

import butterknife.Unbinder;

import com.miralio.project.girlchat.views.DrawableTextView;
import com.lovesun.whistalk.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class StreamingUserCardFragment_ViewBinding implements Unbinder {
  public StreamingUserCardFragment target;

  /**
   * Kept so that unbind() can remove the click listener after the fragment's own field has been
   * nulled.
   */
  public View viewManagement;

  public View viewLike;

  public View viewReport;

  /**
   * Must run on the UI thread. Every lookup is required, so a missing id or a view of the wrong
   * type makes ButterKnife throw here, naming the field in the message.
   */
  @UiThread
  public StreamingUserCardFragment_ViewBinding(final StreamingUserCardFragment target,
      View source) {
    this.target = target;

    View view;
    target.view_line = Utils.findRequiredView(source, R.id.view_line, "field 'view_line'");
    // The same view backs both the field and the click handler, so it is fetched untyped once and
    // then cast.
    view = Utils.findRequiredView(source, R.id.tv_management, "field 'tv_management' and method 'onManagementClick'");
    target.tv_management = Utils.castView(view, R.id.tv_management, "field 'tv_management'", TextView.class);
    viewManagement = view;
    // ButterKnife's debouncing listener drops clicks that arrive before it re-enables on the next
    // main-loop pass, so a fast double tap reaches onManagementClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onManagementClick();
      }
    });
    target.iv_photo_info = Utils.findRequiredViewAsType(source, R.id.iv_photo_info, "field 'iv_photo_info'", ImageView.class);
    target.tv_nickname_info_card = Utils.findRequiredViewAsType(source, R.id.tv_nickname_info_card, "field 'tv_nickname_info_card'", TextView.class);
    target.tv_diamond_number_info_card = Utils.findRequiredViewAsType(source, R.id.tv_diamond_number_info_card, "field 'tv_diamond_number_info_card'", DrawableTextView.class);
    view = Utils.findRequiredView(source, R.id.cb_like_info_card, "field 'cb_like_info_card' and method 'onLikeClick'");
    target.cb_like_info_card = Utils.castView(view, R.id.cb_like_info_card, "field 'cb_like_info_card'", CheckBox.class);
    viewLike = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLikeClick();
      }
    });
    target.constraint_layout_group = Utils.findRequiredViewAsType(source, R.id.constraint_layout_group, "field 'constraint_layout_group'", Group.class);
    view = Utils.findRequiredView(source, R.id.tv_report, "field 'tv_report' and method 'onReportClick'");
    target.tv_report = Utils.castView(view, R.id.tv_report, "field 'tv_report'", TextView.class);
    viewReport = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onReportClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    StreamingUserCardFragment target = this.target;
    // target doubles as the bound flag. Nulling it before the fields are cleared makes any later
    // unbind() fail fast.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.view_line = null;
    target.tv_management = null;
    target.iv_photo_info = null;
    target.tv_nickname_info_card = null;
    target.tv_diamond_number_info_card = null;
    target.cb_like_info_card = null;
    target.constraint_layout_group = null;
    target.tv_report = null;

    viewManagement.setOnClickListener(null);
    viewManagement = null;
    viewLike.setOnClickListener(null);
    viewLike = null;
    viewReport.setOnClickListener(null);
    viewReport = null;
  }
}
