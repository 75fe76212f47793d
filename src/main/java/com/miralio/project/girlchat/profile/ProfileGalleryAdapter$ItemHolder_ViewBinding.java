/*
 * Fills the four image views of a gallery item holder from its item view, with each lookup
 * required. unbind nulls them again and can run only once.
 */
package com.miralio.project.girlchat.profile;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lovesun.whistalk.R;

public class ProfileGalleryAdapter$ItemHolder_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind. While it is null, a second unbind throws.
   */
  public ProfileGalleryAdapter.ItemHolder target;

  @UiThread
  public ProfileGalleryAdapter$ItemHolder_ViewBinding(ProfileGalleryAdapter.ItemHolder target,
      View source) {
    this.target = target;

    // Fails if the item layout lacks this id or the view is not an ImageView. The same holds for
    // the next three lookups.
    target.iv_image = Utils.findRequiredViewAsType(source, R.id.iv_image, "field 'iv_image'", ImageView.class);
    target.iv_lock = Utils.findRequiredViewAsType(source, R.id.iv_lock, "field 'iv_lock'", ImageView.class);
    target.iv_video = Utils.findRequiredViewAsType(source, R.id.iv_video, "field 'iv_video'", ImageView.class);
    target.iv_like = Utils.findRequiredViewAsType(source, R.id.iv_like, "field 'iv_like'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProfileGalleryAdapter.ItemHolder target = this.target;
    // Guards against a double unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_image = null;
    target.iv_lock = null;
    target.iv_video = null;
    target.iv_like = null;
  }
}
