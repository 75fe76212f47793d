/*
 * Binds view_pager from the host layout, and unbind clears it; a second unbind throws.
 */
package com.miralio.project.girlchat.streaming;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lovesun.whistalk.R;

public class StreamingHostFragment_ViewBinding implements Unbinder {

    public StreamingHostFragment target;

    @UiThread
    public StreamingHostFragment_ViewBinding(StreamingHostFragment target, View source) {
        this.target = target;

        // Throws if the view is missing or is not a ViewPager2.
        target.view_pager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'view_pager'", ViewPager2.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        StreamingHostFragment target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");

        // Clearing target first is what makes a repeated unbind fail.
        this.target = null;

        target.view_pager = null;
    }
}
