/*
 * Binds the views of a video-call layout into a WebRtcCallActivity.VideoCallView and later clears
 * them. The constructor looks up each required view by id, stores it in the target's fields and
 * wires a tap on the full-screen layout to the target's onScreenClick. unbind() must follow that
 * constructor exactly once: it nulls every field and removes the click listener.
 */
package com.miralio.project.girlchat.call;

import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.Group;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.miralio.project.girlchat.views.GiftBubbleView;
import com.lovesun.whistalk.R;

public class WebRtcCallActivity$VideoCallView_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind(), so a second unbind() finds null and throws.
   */
  public WebRtcCallActivity.VideoCallView target;

  /**
   * Held only so unbind() can detach the click listener it set.
   */
  public View fullscreenLayoutView;

  @UiThread
  public WebRtcCallActivity$VideoCallView_ViewBinding(final WebRtcCallActivity.VideoCallView target,
      View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is absent from source, so a layout missing any of
    // these views fails here rather than later with a null field.
    target.group_hud = Utils.findRequiredViewAsType(source, R.id.group_hud, "field 'group_hud'", Group.class);
    target.tv_nickname = Utils.findRequiredViewAsType(source, R.id.tv_nickname, "field 'tv_nickname'", TextView.class);
    target.cb_like = Utils.findRequiredViewAsType(source, R.id.cb_like, "field 'cb_like'", CheckBox.class);
    target.iv_photo = Utils.findRequiredViewAsType(source, R.id.iv_photo, "field 'iv_photo'", ImageView.class);
    target.tv_connect_status = Utils.findRequiredViewAsType(source, R.id.tv_connect_status, "field 'tv_connect_status'", TextView.class);
    target.layout_gift_msg = Utils.findRequiredViewAsType(source, R.id.layout_gift_msg, "field 'layout_gift_msg'", GiftBubbleView.class);
    target.iv_facetime = Utils.findRequiredViewAsType(source, R.id.iv_facetime, "field 'iv_facetime'", ImageView.class);
    // Looked up once as a plain View because it needs both a typed field and a click listener.
    view = Utils.findRequiredView(source, R.id.fullscreen_layout, "field 'fullscreen_layout' and method 'onScreenClick'");
    target.fullscreen_layout = Utils.castView(view, R.id.fullscreen_layout, "field 'fullscreen_layout'", FrameLayout.class);
    fullscreenLayoutView = view;
    // A debouncing listener drops a second click arriving before the first is handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onScreenClick();
      }
    });
    target.pip_layout = Utils.findRequiredViewAsType(source, R.id.pip_layout, "field 'pip_layout'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WebRtcCallActivity.VideoCallView target = this.target;
    // Checked before the fields are nulled, so a repeated call fails fast.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.group_hud = null;
    target.tv_nickname = null;
    target.cb_like = null;
    target.iv_photo = null;
    target.tv_connect_status = null;
    target.layout_gift_msg = null;
    target.iv_facetime = null;
    target.fullscreen_layout = null;
    target.pip_layout = null;

    // Removing the listener stops the anonymous class, which holds the target, from outliving the
    // binding.
    fullscreenLayoutView.setOnClickListener(null);
    fullscreenLayoutView = null;
  }
}
