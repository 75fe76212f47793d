/*
 * Connects a GalleryFragment to its inflated view. It assigns the fragment's view fields, loads
 * two color state lists and a lock drawable from resources, and wires three views to debounced
 * click handlers on the fragment. It keeps those three clicked views so unbind can detach their
 * listeners. unbind clears the fragment's view references and listeners, and it may be called only
 * once per binding.
 */
package com.miralio.project.girlchat.gallery;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lovesun.whistalk.R;

public final class GalleryFragment_ViewBinding implements Unbinder {
    /**
     * The fragment being bound. unbind sets it to null, which is how a second unbind is detected.
     */
    public GalleryFragment target;
    public View btnUnlockView;
    public View ivBackView;
    public View nicknameView;

    @UiThread
    public GalleryFragment_ViewBinding(final GalleryFragment galleryFragment, View view) {
        this.target = galleryFragment;
        // An optional lookup leaves the field null when the layout has no view with that id, so
        // fragment code must handle null in these fields.
        galleryFragment.viewPager = Utils.findOptionalViewAsType(view, R.id.view_pager, "field 'viewPager'", ViewPager.class);
        // Assigned with a plain findViewById, so it is also null when the id is absent.
        galleryFragment.container_gallery_item_info = view.findViewById(R.id.container_gallery_item_info);
        // A required lookup throws if the view is missing, so iv_back, btn_unlock and tv_nickname
        // must exist in every layout used with this binding.
        View backView = Utils.findRequiredView(view, R.id.iv_back, "method 'closeGallery'");
        galleryFragment.iv_back = Utils.castView(backView, R.id.iv_back, "field 'iv_back'", ImageView.class);
        this.ivBackView = backView;
        // DebouncingOnClickListener drops a click that arrives before the previous click's reset
        // has run on the main thread, so rapid taps do not stack up calls to closeGallery.
        backView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                galleryFragment.closeGallery();
            }
        });
        galleryFragment.gp_lock = Utils.findOptionalViewAsType(view, R.id.gp_lock, "field 'gp_lock'", Group.class);
        galleryFragment.tv_points = Utils.findOptionalViewAsType(view, R.id.tv_points, "field 'tv_points'", TextView.class);
        View unlockView = Utils.findRequiredView(view, R.id.btn_unlock, "method 'unlock'");
        galleryFragment.btn_unlock = Utils.castView(unlockView, R.id.btn_unlock, "field 'btn_unlock'", Button.class);
        this.btnUnlockView = unlockView;
        unlockView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                galleryFragment.unlock();
            }
        });
        View nicknameTextView = Utils.findRequiredView(view, R.id.tv_nickname, "method 'navigateToProfile'");
        galleryFragment.tv_nickname = Utils.castView(nicknameTextView, R.id.tv_nickname, "field 'tv_nickname'", TextView.class);
        this.nicknameView = nicknameTextView;
        nicknameTextView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                galleryFragment.navigateToProfile();
            }
        });
        galleryFragment.iv_photo = Utils.findOptionalViewAsType(view, R.id.iv_photo, "field 'iv_photo'", ImageView.class);
        galleryFragment.tv_title = Utils.findOptionalViewAsType(view, R.id.tv_title, "field 'tv_title'", TextView.class);
        galleryFragment.iv_like = Utils.findOptionalViewAsType(view, R.id.iv_like, "field 'iv_like'", ImageView.class);
        galleryFragment.tv_like_count = Utils.findOptionalViewAsType(view, R.id.tv_like_count, "field 'tv_like_count'", TextView.class);
        // Resources are resolved with the view's context, so they follow that context's theme and
        // configuration.
        Context context = view.getContext();
        galleryFragment.transparent_white_percent_20 = ContextCompat.getColorStateList(context, R.color.transparent_white_percent_20);
        galleryFragment.transparent_black_percent_30 = ContextCompat.getColorStateList(context, R.color.transparent_black_percent_30);
        galleryFragment.ic_lock = ContextCompat.getDrawable(context, R.drawable.ic_lock);
    }

    @Override
    public void unbind() {
        GalleryFragment galleryFragment = this.target;
        if (galleryFragment == null) {
            // A second unbind on the same binding throws instead of doing nothing.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        galleryFragment.viewPager = null;
        galleryFragment.container_gallery_item_info = null;
        galleryFragment.iv_back = null;
        galleryFragment.gp_lock = null;
        galleryFragment.tv_points = null;
        galleryFragment.btn_unlock = null;
        galleryFragment.tv_nickname = null;
        galleryFragment.iv_photo = null;
        galleryFragment.tv_title = null;
        galleryFragment.iv_like = null;
        galleryFragment.tv_like_count = null;
        // Removing the listeners means the views no longer hold the anonymous listeners, each of
        // which references the fragment.
        this.ivBackView.setOnClickListener(null);
        this.ivBackView = null;
        this.btnUnlockView.setOnClickListener(null);
        this.btnUnlockView = null;
        this.nicknameView.setOnClickListener(null);
        this.nicknameView = null;
    }
}
