/*
 * Stores the camera preview renderer and the bottom sheet container from the given view into the
 * activity's fields, and fails if either is missing or has another type. unbind nulls both fields.
 */
package com.miralio.project.girlchat.home.mypage.info.beauty;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.lovesun.whistalk.R;

import butterknife.internal.Utils;

import org.webrtc.SurfaceViewRenderer;

public class BeautySettingActivity_ViewBinding implements Unbinder {
  public BeautySettingActivity target;

  @UiThread
  public BeautySettingActivity_ViewBinding(BeautySettingActivity target, View source) {
    this.target = target;

    target.camera_preview = Utils.findRequiredViewAsType(source, R.id.camera_preview, "field 'camera_preview'", SurfaceViewRenderer.class);
    target.bottom_sheet = Utils.findRequiredViewAsType(source, R.id.bottom_sheet, "field 'bottom_sheet'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BeautySettingActivity target = this.target;
    // Because target was nulled on the first call, a second unbind throws instead of clearing the
    // fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.camera_preview = null;
    target.bottom_sheet = null;
  }
}
