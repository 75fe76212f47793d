/*
 * Wires the streamer fragment's views and click handlers from an inflated layout, then releases
 * them again. The constructor looks up each required view in the source hierarchy and assigns it
 * to the fragment's field. For the four clickable views it also keeps the view here and attaches a
 * ButterKnife debouncing listener that forwards to the fragment's handler. unbind can succeed only
 * once per instance: it clears the fragment's fields and then detaches the listeners through the
 * kept views.
 */
package com.miralio.project.girlchat.streaming;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lovesun.whistalk.R;

public class StreamingStreamerFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, and a null value is how a second unbind call is detected.
   */
  public StreamingStreamerFragment target;

  /**
   * The four view fields hold the clickable views so unbind can still remove their listeners after
   * the fragment's own fields are nulled.
   */
  public View viewTvLive;

  public View viewIvSwitchCamera;

  public View viewIvClose;

  public View viewTvShare;

  @UiThread
  public StreamingStreamerFragment_ViewBinding(final StreamingStreamerFragment target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView throws, naming the field and method from the description string, if the
    // layout lacks this id. A missing view therefore fails at bind time rather than as a later
    // null.
    view = Utils.findRequiredView(source, R.id.tv_live, "field 'tv_live' and method 'onLiveClick'");
    target.tv_live = Utils.castView(view, R.id.tv_live, "field 'tv_live'", TextView.class);
    viewTvLive = view;
    // The debouncing listener drops repeat clicks that arrive before the previous one is handled,
    // so a quick double tap calls onLiveClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLiveClick();
      }
    });
    // Views with no click handler are found and cast in one call and need no kept reference.
    target.edit_title_name = Utils.findRequiredViewAsType(source, R.id.edit_title_name, "field 'edit_title_name'", EditText.class);
    target.tv_limit = Utils.findRequiredViewAsType(source, R.id.tv_limit, "field 'tv_limit'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_switch_camera, "field 'iv_switch_camera' and method 'switchCamera'");
    target.iv_switch_camera = Utils.castView(view, R.id.iv_switch_camera, "field 'iv_switch_camera'", ImageView.class);
    viewIvSwitchCamera = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.switchCamera();
      }
    });
    target.constraint_layout = Utils.findRequiredViewAsType(source, R.id.constraint_layout, "field 'constraint_layout'", ConstraintLayout.class);
    view = Utils.findRequiredView(source, R.id.iv_close, "field 'iv_close' and method 'onCloseClick'");
    target.iv_close = Utils.castView(view, R.id.iv_close, "field 'iv_close'", ImageView.class);
    viewIvClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCloseClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_share, "field 'tv_share' and method 'onShareClick'");
    target.tv_share = Utils.castView(view, R.id.tv_share, "field 'tv_share'", TextView.class);
    viewTvShare = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onShareClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    StreamingStreamerFragment target = this.target;
    // Nulling target before anything else is cleared makes a repeated call throw instead of
    // touching released views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_live = null;
    target.edit_title_name = null;
    target.tv_limit = null;
    target.iv_switch_camera = null;
    target.constraint_layout = null;
    target.iv_close = null;
    target.tv_share = null;

    viewTvLive.setOnClickListener(null);
    viewTvLive = null;
    viewIvSwitchCamera.setOnClickListener(null);
    viewIvSwitchCamera = null;
    viewIvClose.setOnClickListener(null);
    viewIvClose = null;
    viewTvShare.setOnClickListener(null);
    viewTvShare = null;
  }
}
