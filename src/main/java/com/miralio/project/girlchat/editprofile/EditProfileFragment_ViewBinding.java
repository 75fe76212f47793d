/*
 * Wires EditProfileFragment's annotated fields to a layout. The constructor looks up each required
 * view by id, casts it, and assigns it on the fragment, and it attaches debounced click listeners
 * that call editVoiceIntro, editPhoto and onUpdateClick. It also resolves one colour and one
 * drawable from the layout's Context. unbind reverses all of this once, nulling the fragment's
 * view fields and removing the listeners.
 */
package com.miralio.project.girlchat.editprofile;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import butterknife.Unbinder;

import com.google.android.material.tabs.TabLayout;
import com.lovesun.whistalk.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class EditProfileFragment_ViewBinding implements Unbinder {
    public EditProfileFragment target;

    public View micView;

    public View avatarView;

    public View updateView;

    @UiThread
    public EditProfileFragment_ViewBinding(final EditProfileFragment target, View source) {
        this.target = target;

        View view;
        // A lookup throws IllegalStateException naming the field when the id is missing or the
        // view has another type, so the layout must provide every one of these views.
        target.iv_header_background = Utils.findRequiredViewAsType(source, R.id.iv_header_background, "field 'iv_header_background'", ImageView.class);
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.toolbar_title = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbar_title'", TextView.class);
        // Clickable views are also kept in fields so unbind() can remove their listeners later.
        view = Utils.findRequiredView(source, R.id.iv_mic, "field 'iv_mic' and method 'editVoiceIntro'");
        target.iv_mic = Utils.castView(view, R.id.iv_mic, "field 'iv_mic'", ImageView.class);
        micView = view;
        // DebouncingOnClickListener ignores further clicks until the main thread has processed the
        // first one, so a fast double tap triggers the action once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // The anonymous listener captures target, so it keeps the fragment reachable until
                // unbind clears it.
                target.editVoiceIntro();
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_avatar, "field 'iv_avatar' and method 'editPhoto'");
        target.iv_avatar = Utils.castView(view, R.id.iv_avatar, "field 'iv_avatar'", ImageView.class);
        avatarView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.editPhoto();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_update, "field 'btn_update' and method 'onUpdateClick'");
        target.btn_update = Utils.castView(view, R.id.btn_update, "field 'btn_update'", Button.class);
        updateView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onUpdateClick();
            }
        });
        target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'tabLayout'", TabLayout.class);

        // Resources come from the layout's Context, so they follow that Context's theme and
        // configuration.
        Context context = source.getContext();
        target.transparent_white_percent_50 = ContextCompat.getColor(context, R.color.transparent_white_percent_50);
        target.ic_navigate_before_24dp = ContextCompat.getDrawable(context, R.drawable.ic_navigate_before_24dp);
    }

    @Override
    @CallSuper
    public void unbind() {
        EditProfileFragment target = this.target;
        // Unbinding a second time throws IllegalStateException, so unbind() must run once per binding.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // target is cleared before the view fields, and this object's own view references are
        // nulled after their listeners are removed, so no reference to the fragment or its views
        // is left here.
        this.target = null;

        target.iv_header_background = null;
        target.toolbar = null;
        target.toolbar_title = null;
        target.iv_mic = null;
        target.iv_avatar = null;
        target.btn_update = null;
        target.tabLayout = null;

        // Removing each listener drops the captured fragment reference before the view reference
        // itself is released.
        micView.setOnClickListener(null);
        micView = null;
        avatarView.setOnClickListener(null);
        avatarView = null;
        updateView.setOnClickListener(null);
        updateView = null;
    }
}
