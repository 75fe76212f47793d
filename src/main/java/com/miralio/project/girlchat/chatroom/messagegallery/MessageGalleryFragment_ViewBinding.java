/*
 * Binds MessageGalleryFragment to its inflated layout: the constructor looks up each required view
 * by id, casts it to the field's type and stores it on the fragment, wires four clickable views to
 * fragment methods, and loads two color lists and the lock drawable from resources. unbind is
 * reached through the fragment's unbinder in onDestroyView; it nulls the view fields and detaches
 * the click listeners, and a second call throws.
 */
package com.miralio.project.girlchat.chatroom.messagegallery;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.miralio.project.girlchat.views.foretree.media.SimpleGLTextureView;
import com.lovesun.whistalk.R;

public class MessageGalleryFragment_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which then marks the bindings as released.
     */
    public MessageGalleryFragment target;

    /**
     * The four clickable views are kept so that unbind can remove their listeners.
     */
    public View backView;
    public View unlockView;
    public View nicknameView;
    public View imageView;

    @UiThread
    public MessageGalleryFragment_ViewBinding(final MessageGalleryFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws when the id is missing from the layout, and the description
        // names the field and method in the error.
        target.container_gallery_item_info = Utils.findRequiredView(source, R.id.container_gallery_item_info, "field 'container_gallery_item_info'");
        view = Utils.findRequiredView(source, R.id.iv_back, "field 'iv_back' and method 'closeGallery'");
        target.iv_back = Utils.castView(view, R.id.iv_back, "field 'iv_back'", ImageView.class);
        backView = view;
        // The debouncing listener merges rapid repeated clicks, so, for example, a double tap on
        // unlock opens a single dialog.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.closeGallery();
            }
        });
        target.gp_lock = Utils.findRequiredViewAsType(source, R.id.gp_lock, "field 'gp_lock'", Group.class);
        target.tv_points = Utils.findRequiredViewAsType(source, R.id.tv_points, "field 'tv_points'", TextView.class);
        view = Utils.findRequiredView(source, R.id.btn_unlock, "field 'btn_unlock' and method 'unlock'");
        target.btn_unlock = Utils.castView(view, R.id.btn_unlock, "field 'btn_unlock'", Button.class);
        unlockView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.unlock();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_nickname, "field 'tv_nickname' and method 'navigateToProfile'");
        target.tv_nickname = Utils.castView(view, R.id.tv_nickname, "field 'tv_nickname'", TextView.class);
        nicknameView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.navigateToProfile();
            }
        });
        target.iv_photo = Utils.findRequiredViewAsType(source, R.id.iv_photo, "field 'iv_photo'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.iv_image, "field 'iv_image' and method 'hideOrShow'");
        target.iv_image = Utils.castView(view, R.id.iv_image, "field 'iv_image'", ImageView.class);
        imageView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.hideOrShow();
            }
        });
        target.play_view = Utils.findRequiredViewAsType(source, R.id.play_view, "field 'play_view'", SimpleGLTextureView.class);
        target.pb_loading = Utils.findRequiredViewAsType(source, R.id.pb_loading, "field 'pb_loading'", ProgressBar.class);
        target.tv_no_audio = Utils.findRequiredViewAsType(source, R.id.tv_no_audio, "field 'tv_no_audio'", TextView.class);
        target.iv_no_audio = Utils.findRequiredViewAsType(source, R.id.iv_no_audio, "field 'iv_no_audio'", ImageView.class);

        // The colors and the drawable are resolved through the view's context, so they follow its
        // theme.
        Context context = source.getContext();
        target.transparent_white_percent_20 = ContextCompat.getColorStateList(context, R.color.transparent_white_percent_20);
        target.transparent_black_percent_30 = ContextCompat.getColorStateList(context, R.color.transparent_black_percent_30);
        target.ic_lock = ContextCompat.getDrawable(context, R.drawable.ic_lock);
    }

    @Override
    @CallSuper
    public void unbind() {
        MessageGalleryFragment target = this.target;
        // A null target means unbind has already run.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Only view references are cleared; the color lists and the lock drawable remain on the
        // fragment.
        target.container_gallery_item_info = null;
        target.iv_back = null;
        target.gp_lock = null;
        target.tv_points = null;
        target.btn_unlock = null;
        target.tv_nickname = null;
        target.iv_photo = null;
        target.iv_image = null;
        target.play_view = null;
        target.pb_loading = null;
        target.tv_no_audio = null;
        target.iv_no_audio = null;
        // Removing the listeners drops the anonymous listeners, which hold the fragment, from
        // views that may outlive it.
        backView.setOnClickListener(null);
        this.backView = null;
        unlockView.setOnClickListener(null);
        this.unlockView = null;
        nicknameView.setOnClickListener(null);
        this.nicknameView = null;
        imageView.setOnClickListener(null);
        this.imageView = null;
    }
}
