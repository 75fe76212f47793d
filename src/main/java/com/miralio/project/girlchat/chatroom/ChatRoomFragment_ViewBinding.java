/*
 * Connects twelve views of a ChatRoomFragment layout to the fragment's handlers, covering calls,
 * streaming, the guard avatar, the input bar buttons and the image picker toolbar. The constructor
 * looks up each required view in source and gives it a debounced click listener that calls one
 * fragment method. unbind must be called once at teardown to detach every listener and drop the
 * references; a second call throws.
 */
package com.miralio.project.girlchat.chatroom;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.lovesun.whistalk.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ChatRoomFragment_ViewBinding implements Unbinder {

    /**
     * The bound fragment; unbind sets it to null, and that null is how a repeated unbind is
     * detected.
     */
    public ChatRoomFragment target;
    /**
     * Each view field is kept only so unbind can remove its listener.
     */
    public View callButton;
    public View videoCallButton;
    public View streamingLayout;
    public View guardAvatar;
    public View collapseButton;
    public View cameraButton;
    public View sendButton;
    public View galleryButton;
    public View audioButton;
    public View expandPickerButton;
    public View useButton;
    public View closeButton;

    @UiThread
    public ChatRoomFragment_ViewBinding(final ChatRoomFragment fragment, View source) {
        target = fragment;

        View view = source;
        callButton = Utils.findRequiredView(view, R.id.ib_call, "method 'onCall'");
        // The debouncing listener drops a click that arrives before the previous click's posted
        // reset has run, so a fast double tap calls onCall only once.
        callButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                fragment.onCall();
            }
        });

        view = source;
        videoCallButton = Utils.findRequiredView(view, R.id.ib_video_call, "method 'onVideoCall'");
        videoCallButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                fragment.onVideoCall();
            }
        });

        view = source;
        // The whole streaming layout, not a single button, is the tap target that opens streaming.
        streamingLayout = Utils.findRequiredView(view, R.id.layout_streaming, "method 'navigateToStreaming'");
        streamingLayout.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                fragment.navigateToStreaming();
            }
        });

        view = source;
        guardAvatar = Utils.findRequiredView(view, R.id.iv_guard_avatar, "method 'showGuard'");
        guardAvatar.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                fragment.showGuard();
            }
        });

        view = source;
        collapseButton = Utils.findRequiredView(view, R.id.iv_collapse, "method 'onCollapse'");
        collapseButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                fragment.onCollapse();
            }
        });

        view = source;
        cameraButton = Utils.findRequiredView(view, R.id.iv_camera, "method 'onCameraClick'");
        cameraButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                fragment.onCameraClick();
            }
        });

        view = source;
        sendButton = Utils.findRequiredView(view, R.id.iv_send_btn, "method 'onSendMessage'");
        sendButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                fragment.onSendMessage();
            }
        });

        view = source;
        galleryButton = Utils.findRequiredView(view, R.id.iv_gallery, "method 'onGalleryClick'");
        galleryButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                fragment.onGalleryClick();
            }
        });

        view = source;
        audioButton = Utils.findRequiredView(view, R.id.iv_audio_btn, "method 'onAudioMessageClick'");
        audioButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                fragment.onAudioMessageClick();
            }
        });

        view = source;
        // The floating button expands the image picker through unfoldGallery; the next two
        // bindings handle that picker's toolbar actions.
        expandPickerButton = Utils.findRequiredView(view, R.id.fab_expand_image_picker, "method 'unfoldGallery'");
        expandPickerButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                fragment.unfoldGallery();
            }
        });

        view = source;
        useButton = Utils.findRequiredView(view, R.id.tv_use, "method 'onPickerToolbarUse'");
        useButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                fragment.onPickerToolbarUse();
            }
        });

        view = source;
        // iv_back is bound to onPickerToolbarClose.
        closeButton = Utils.findRequiredView(view, R.id.iv_back, "method 'onPickerToolbarClose'");
        closeButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                fragment.onPickerToolbarClose();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // Guards against a second unbind, which would otherwise fail on the views already set to
        // null.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        target = null;

        // Removing the listeners stops the views, which may outlive the fragment, from keeping it
        // reachable.
        callButton.setOnClickListener(null);
        callButton = null;
        videoCallButton.setOnClickListener(null);
        videoCallButton = null;
        streamingLayout.setOnClickListener(null);
        streamingLayout = null;
        guardAvatar.setOnClickListener(null);
        guardAvatar = null;
        collapseButton.setOnClickListener(null);
        collapseButton = null;
        cameraButton.setOnClickListener(null);
        cameraButton = null;
        sendButton.setOnClickListener(null);
        sendButton = null;
        galleryButton.setOnClickListener(null);
        galleryButton = null;
        audioButton.setOnClickListener(null);
        audioButton = null;
        expandPickerButton.setOnClickListener(null);
        expandPickerButton = null;
        useButton.setOnClickListener(null);
        useButton = null;
        closeButton.setOnClickListener(null);
        closeButton = null;
    }
}
