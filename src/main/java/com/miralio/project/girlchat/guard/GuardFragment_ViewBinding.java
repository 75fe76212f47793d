/*
 * Connects the guard dialog's layout to its fields and click handlers, and later detaches them.
 * The constructor finds each required view by id and stores it on the fragment. For six views it
 * also installs a click listener that calls the matching fragment method. It loads the scale_out
 * animation and resolves the dark_gray color from the layout's context. unbind clears the
 * fragment's view fields, removes every listener it installed and forgets the views, and it may
 * run only once.
 */
package com.miralio.project.girlchat.guard;

import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.lovesun.whistalk.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class GuardFragment_ViewBinding implements Unbinder {
  /**
   * Cleared first in unbind; a null here means the bindings were already released.
   */
  public GuardFragment target;

  /**
   * These views carry click listeners, including views that have no field on the fragment, and are
   * kept so unbind can remove each listener.
   */
  public View avatarView;

  public View ruleView;

  public View backView;

  public View addPointsView;

  public View subPointsView;

  public View bidButtonView;

  /**
   * Each lookup throws if the id is absent or has another type; the description string names the
   * field or method in that error.
   */
  @UiThread
  public GuardFragment_ViewBinding(GuardFragment target, View source) {
    this.target = target;

    View view;
    // iv_avatar is both a field and a click target, so it is found as a plain view, cast for the
    // field and kept for unbind.
    view = Utils.findRequiredView(source, R.id.iv_avatar, "field 'iv_avatar' and method 'navigateToProfile'");
    target.iv_avatar = Utils.castView(view, R.id.iv_avatar, "field 'iv_avatar'", ImageView.class);
    avatarView = view;
    // DebouncingOnClickListener drops a click that arrives before the previous click's re-enable
    // post has run, so a double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.navigateToProfile();
      }
    });
    target.tv_nickname = Utils.findRequiredViewAsType(source, R.id.tv_nickname, "field 'tv_nickname'", TextView.class);
    target.tv_timer = Utils.findRequiredViewAsType(source, R.id.tv_timer, "field 'tv_timer'", TextView.class);
    target.rv_successive_protector = Utils.findRequiredViewAsType(source, R.id.rv_successive_protector, "field 'rv_successive_protector'", RecyclerView.class);
    target.edit_bid = Utils.findRequiredViewAsType(source, R.id.edit_bid, "field 'edit_bid'", EditText.class);
    target.group_bid = Utils.findRequiredViewAsType(source, R.id.group_bid, "field 'group_bid'", Group.class);
    target.group_rule = Utils.findRequiredViewAsType(source, R.id.group_rule, "field 'group_rule'", Group.class);
    target.group_guard = Utils.findRequiredViewAsType(source, R.id.group_guard, "field 'group_guard'", Group.class);
    view = Utils.findRequiredView(source, R.id.iv_rule, "field 'iv_rule' and method 'navigateToRule'");
    target.iv_rule = Utils.castView(view, R.id.iv_rule, "field 'iv_rule'", ImageView.class);
    ruleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.navigateToRule();
      }
    });
    target.iv_guard_success = Utils.findRequiredViewAsType(source, R.id.iv_guard_success, "field 'iv_guard_success'", ImageView.class);
    // The back, add, subtract and bid views have no field on the fragment, so only the kept
    // reference here lets unbind reach them.
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'back'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.back();
      }
    });
    view = Utils.findRequiredView(source, R.id.ib_add, "method 'onAddPoints'");
    addPointsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onAddPoints();
      }
    });
    view = Utils.findRequiredView(source, R.id.ib_sub, "method 'onSubPoints'");
    subPointsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onSubPoints();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_bid, "method 'onClickBid'");
    bidButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickBid();
      }
    });
    // Resources come from the layout's context; the fragment attaches its own scale_out listener
    // after this, in onCreateView.
    Context context = source.getContext();
    target.scale_out = AnimationUtils.loadAnimation(context, R.anim.scale_out);
    target.dark_gray = ContextCompat.getColor(context, R.color.dark_gray);
  }

  @Override
  @CallSuper
  public void unbind() {
    GuardFragment target = this.target;
    // A second unbind throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_avatar = null;
    target.tv_nickname = null;
    target.tv_timer = null;
    target.rv_successive_protector = null;
    target.edit_bid = null;
    target.group_bid = null;
    target.group_rule = null;
    target.group_guard = null;
    target.iv_rule = null;
    target.iv_guard_success = null;

    // Listeners are removed so the views no longer reference the fragment through their callbacks.
    avatarView.setOnClickListener(null);
    avatarView = null;
    ruleView.setOnClickListener(null);
    ruleView = null;
    backView.setOnClickListener(null);
    backView = null;
    addPointsView.setOnClickListener(null);
    addPointsView = null;
    subPointsView.setOnClickListener(null);
    subPointsView = null;
    bidButtonView.setOnClickListener(null);
    bidButtonView = null;
  }
}
