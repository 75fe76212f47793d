/*
 * Binds MatchHomeFragment's annotated fields to views in the inflated layout and routes taps on
 * tv_main_text to clickToStartMatch. Every lookup is required, so a missing id or wrong view type
 * throws during binding. unbind reverses the work and can run only once.
 */
package com.miralio.project.girlchat.match;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.miralio.project.girlchat.views.StrokeTextView;
import com.lovesun.whistalk.R;

public class MatchHomeFragment_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind; a null here marks bindings already cleared.
     */
    public MatchHomeFragment target;
    /**
     * Kept only so unbind can detach the click listener from this view.
     */
    public View mainTextView;

    @UiThread
    public MatchHomeFragment_ViewBinding(final MatchHomeFragment target, View source) {
        this.target = target;
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.tv_slogan = Utils.findRequiredViewAsType(source, R.id.tv_slogan, "field 'tv_slogan'", TextView.class);
        target.layout_recent_match = Utils.findRequiredView(source, R.id.layout_recent_match, "field 'layout_recent_match'");
        target.iv_photo = Utils.findRequiredViewAsType(source, R.id.iv_photo, "field 'iv_photo'", ImageView.class);
        target.tv_nickname = Utils.findRequiredViewAsType(source, R.id.tv_nickname, "field 'tv_nickname'", TextView.class);
        target.cb_follow = Utils.findRequiredViewAsType(source, R.id.cb_follow, "field 'cb_follow'", CheckBox.class);
        target.iv_main_image = Utils.findRequiredViewAsType(source, R.id.iv_main_image, "field 'iv_main_image'", ImageView.class);
        // The description string appears in the exception message if the view is missing.
        View view = Utils.findRequiredView(source, R.id.tv_main_text, "field 'tv_main_text' and method 'clickToStartMatch'");
        target.tv_main_text = Utils.castView(view, R.id.tv_main_text, "field 'tv_main_text'", StrokeTextView.class);
        mainTextView = view;
        // ButterKnife's debouncing listener drops repeat taps until the next frame, so a fast
        // double tap launches the permission request once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickToStartMatch();
            }
        });
        target.tv_open_hour = Utils.findRequiredViewAsType(source, R.id.tv_open_hour, "field 'tv_open_hour'", TextView.class);
        target.divider = Utils.findRequiredView(source, R.id.divider, "field 'divider'");
    }

    @Override
    @CallSuper
    public void unbind() {
        MatchHomeFragment target = this.target;
        // A second unbind throws instead of silently doing nothing.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.toolbar = null;
            target.tv_slogan = null;
            target.layout_recent_match = null;
            target.iv_photo = null;
            target.tv_nickname = null;
            target.cb_follow = null;
            target.iv_main_image = null;
            target.tv_main_text = null;
            target.tv_open_hour = null;
            target.divider = null;
            // Detaching the listener stops the view from holding a reference to the fragment after
            // unbinding.
            mainTextView.setOnClickListener(null);
            mainTextView = null;
        }
    }
}
