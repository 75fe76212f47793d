/*
 * Links the fullscreen fragment's fields to views in its layout and sends clicks on cb_like and
 * iv_close to onLikeClick and onCloseClick. The constructor does the lookups and sets the
 * listeners, and unbind undoes every step. A second unbind throws.
 */
package com.miralio.project.girlchat.streaming;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lovesun.whistalk.R;

public class StreamingFullscreenFragment_ViewBinding implements Unbinder {

    public StreamingFullscreenFragment target;

    public View likeView;
    public View closeView;

    @UiThread
    public StreamingFullscreenFragment_ViewBinding(StreamingFullscreenFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if the id is absent, and the description string is used in that
        // error message.
        view = Utils.findRequiredView(source, R.id.cb_like, "field 'cb_like' and method 'onLikeClick'");

        target.cb_like = Utils.castView(view, R.id.cb_like, "field 'cb_like'", CheckBox.class);

        likeView = view;
        // A debouncing listener ignores further clicks that arrive in quick succession, so a
        // double tap does not open two dialogs.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onLikeClick();
            }
        });

        target.tv_nickname = Utils.findRequiredViewAsType(source, R.id.tv_nickname, "field 'tv_nickname'", TextView.class);
        target.iv_photo = Utils.findRequiredViewAsType(source, R.id.iv_photo, "field 'iv_photo'", ImageView.class);
        target.tv_connection_state = Utils.findRequiredViewAsType(source, R.id.tv_connection_state, "field 'tv_connection_state'", TextView.class);

        view = Utils.findRequiredView(source, R.id.iv_close, "method 'onCloseClick'");
        closeView = view;

        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onCloseClick();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        StreamingFullscreenFragment target = this.target;
        // Clearing target first makes this the guard against a second unbind.
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.cb_like = null;
        target.tv_nickname = null;
        target.iv_photo = null;
        target.tv_connection_state = null;

        // Removing the listeners stops the views from holding a reference to the fragment after
        // the binding is cleared.
        likeView.setOnClickListener(null);
        likeView = null;
        closeView.setOnClickListener(null);
        closeView = null;
    }
}
