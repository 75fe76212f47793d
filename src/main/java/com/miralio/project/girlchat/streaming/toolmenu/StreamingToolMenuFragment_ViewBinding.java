/*
 * Binds the tool menu fragment's three icons, forwards their clicks, and undoes both on unbind.
 * The constructor finds each required view, casts it to ImageView into the fragment's field, keeps
 * the view here and attaches a debouncing listener that calls the fragment's handler. unbind can
 * succeed only once: it nulls the fragment's fields first and then detaches the listeners through
 * the kept views.
 */
package com.miralio.project.girlchat.streaming.toolmenu;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lovesun.whistalk.R;

public class StreamingToolMenuFragment_ViewBinding implements Unbinder {
  public StreamingToolMenuFragment target;

  /**
   * Kept only so unbind can detach the click listener after the fragment's field is cleared.
   */
  public View viewIvSwitchCamera;

  public View viewIvAnnouncement;

  public View viewIvShare;

  @UiThread
  public StreamingToolMenuFragment_ViewBinding(final StreamingToolMenuFragment target,
      View source) {
    this.target = target;

    View view;
    // A missing id, or a view of another type, fails here with the field and method names in the
    // exception message.
    view = Utils.findRequiredView(source, R.id.iv_switch_camera, "field 'iv_switch_camera' and method 'onCameraClick'");
    target.iv_switch_camera = Utils.castView(view, R.id.iv_switch_camera, "field 'iv_switch_camera'", ImageView.class);
    viewIvSwitchCamera = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCameraClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_announcement, "field 'iv_announcement' and method 'onAnnouncementClick'");
    target.iv_announcement = Utils.castView(view, R.id.iv_announcement, "field 'iv_announcement'", ImageView.class);
    viewIvAnnouncement = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAnnouncementClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_share, "field 'iv_share' and method 'onShareClick'");
    target.iv_share = Utils.castView(view, R.id.iv_share, "field 'iv_share'", ImageView.class);
    viewIvShare = view;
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
    StreamingToolMenuFragment target = this.target;
    // A second call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_switch_camera = null;
    target.iv_announcement = null;
    target.iv_share = null;

    viewIvSwitchCamera.setOnClickListener(null);
    viewIvSwitchCamera = null;
    viewIvAnnouncement.setOnClickListener(null);
    viewIvAnnouncement = null;
    viewIvShare.setOnClickListener(null);
    viewIvShare = null;
  }
}
