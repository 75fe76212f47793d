/*
 * Fills an adapter row holder's four view fields from its inflated row and clears them again on
 * unbind. The constructor runs on the UI thread before the holder is bound, and unbind may be
 * called only once.
 */
package com.miralio.project.girlchat.editprofile;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.lovesun.whistalk.R;

import butterknife.internal.Utils;

public class EditProfileGalleryAdapter$ItemHolder_ViewBinding implements Unbinder {
    public EditProfileGalleryAdapter.ItemHolder target;

    @UiThread
    public EditProfileGalleryAdapter$ItemHolder_ViewBinding(EditProfileGalleryAdapter.ItemHolder target, View source) {
        this.target = target;

        // Each lookup fails with an exception naming the field if the row layout lacks that id or
        // the view has another type, so a layout change shows up when the row is inflated.
        target.iv_image = Utils.findRequiredViewAsType(source, R.id.iv_image, "field 'iv_image'", ImageView.class);
        target.iv_action_select = Utils.findRequiredViewAsType(source, R.id.iv_action_select, "field 'iv_action_select'", ImageView.class);
        target.iv_video = Utils.findRequiredViewAsType(source, R.id.iv_video, "field 'iv_video'", ImageView.class);
        target.pb_upload = Utils.findRequiredViewAsType(source, R.id.pb_upload, "field 'pb_upload'", ProgressBar.class);
    }

    @Override
    @CallSuper public void unbind() {
        EditProfileGalleryAdapter.ItemHolder target = this.target;
        // A second unbind throws, because the first one already set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.iv_image = null;
        target.iv_action_select = null;
        target.iv_video = null;
        target.pb_upload = null;
    }
}
