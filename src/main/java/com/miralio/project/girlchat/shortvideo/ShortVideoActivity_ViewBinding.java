/*
 * Binds the activity's back icon to back() through a debounced click listener. unbind removes the
 * listener and throws if it has already run.
 */
package com.miralio.project.girlchat.shortvideo;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lovesun.whistalk.R;

public class ShortVideoActivity_ViewBinding implements Unbinder {
    public ShortVideoActivity target;

    public View viewIvBack;

    @UiThread
    public ShortVideoActivity_ViewBinding(final ShortVideoActivity target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.iv_back, "method 'back'");
        viewIvBack = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.back();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // The null target marks a binding as already cleared, so a second call fails instead of
        // dereferencing the nulled view.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;

        viewIvBack.setOnClickListener(null);
        viewIvBack = null;
    }
}
