/*
 * Binds AudioRecordFragment's record button, time group and countdown text from the fragment's
 * view, and routes touches on the button to onRecordPress. unbind nulls those fields and removes
 * the touch listener, and throws if called a second time.
 */
package com.miralio.project.girlchat.chatroom;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.Group;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lovesun.whistalk.R;

public class AudioRecordFragment_ViewBinding implements Unbinder {
    public AudioRecordFragment target;

    /**
     * Kept so unbind can still reach the button after the fragment's ib_recorder field is nulled.
     */
    public View recorderView;

    @UiThread
    @SuppressLint("ClickableViewAccessibility")
    public AudioRecordFragment_ViewBinding(final AudioRecordFragment target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.ib_recorder, "field 'ib_recorder' and method 'onRecordPress'");
        target.ib_recorder = (ImageButton) Utils.castView(view, R.id.ib_recorder, "field 'ib_recorder'", ImageButton.class);
        recorderView = view;
        // Returns onRecordPress's result, which is always true, so the button gets the whole
        // press-and-release gesture.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View touched, MotionEvent event) {
                return target.onRecordPress(touched, event);
            }
        });
        target.gp_record_time = (Group) Utils.findRequiredViewAsType(source, R.id.gp_record_time, "field 'gp_record_time'", Group.class);
        target.tv_count_down_timer = (TextView) Utils.findRequiredViewAsType(source, R.id.tv_count_down_timer, "field 'tv_count_down_timer'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        AudioRecordFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.ib_recorder = null;
        target.gp_record_time = null;
        target.tv_count_down_timer = null;

        // Removing the listener drops its reference to the captured fragment.
        recorderView.setOnTouchListener(null);
        recorderView = null;
    }
}
