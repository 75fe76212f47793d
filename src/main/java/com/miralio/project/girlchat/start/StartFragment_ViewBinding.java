/*
 * Binds StartFragment's terms TextView and routes agree-button clicks to StartFragment.onClick.
 * unbind nulls that field and removes the click listener, and it throws if called twice.
 */
package com.miralio.project.girlchat.start;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lovesun.whistalk.R;

public class StartFragment_ViewBinding implements Unbinder {
    public StartFragment target;

    public View agreeButton;

    @UiThread
    public StartFragment_ViewBinding(StartFragment target, View source) {
        this.target = target;

        target.tv_platform_policy = Utils.findRequiredViewAsType(source, R.id.tv_platform_policy, "field 'tv_platform_policy'", TextView.class);

        View agree = Utils.findRequiredView(source, R.id.btn_agree, "method 'onClick'");
        this.agreeButton = agree;

        // DebouncingOnClickListener drops clicks that follow an accepted one too quickly, so a
        // double tap does not request auth twice.
        agree.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick();
            }
        });
    }


    @Override
    @CallSuper
    public void unbind() {
        StartFragment target = this.target;

        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.tv_platform_policy = null;

            // Removing the listener drops the button's reference to the old fragment.
            this.agreeButton.setOnClickListener(null);
            this.agreeButton = null;
        }
    }
}
