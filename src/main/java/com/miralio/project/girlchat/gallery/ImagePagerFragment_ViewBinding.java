/*
 * Assigns the iv_image view of an ImagePagerFragment from its root view, and clears that reference
 * again on unbind. Binding throws if the layout lacks iv_image.
 */
package com.miralio.project.girlchat.gallery;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lovesun.whistalk.R;

public class ImagePagerFragment_ViewBinding implements Unbinder {
    public ImagePagerFragment target;

    @UiThread
    public ImagePagerFragment_ViewBinding(ImagePagerFragment imagePagerFragment, View view) {
        this.target = imagePagerFragment;
        imagePagerFragment.iv_image = Utils.findRequiredViewAsType(view, R.id.iv_image, "field 'iv_image'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ImagePagerFragment imagePagerFragment = this.target;
        // Unbinding twice throws, because a null target marks a binding that was already cleared.
        if (imagePagerFragment == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        imagePagerFragment.iv_image = null;
    }
}
