/*
 * Wires the call screen's views into a WebRtcCallActivity and removes that wiring later. The
 * constructor looks up each view by id in the given source view, casts it and stores it in the
 * activity's fields. It also gives the hang-up and accept buttons click handlers that call back
 * into the activity. unbind may run only once, after construction; it nulls every field set here
 * and detaches both click listeners, so the activity stops holding the views.
 */
package com.miralio.project.girlchat.call;

import android.view.View;
import android.view.ViewStub;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lovesun.whistalk.R;

public class WebRtcCallActivity_ViewBinding implements Unbinder {
    /**
     * Holds the bound activity until unbind and is null afterwards, which is how a second unbind
     * is detected.
     */
    public WebRtcCallActivity target;

    /**
     * Kept so unbind can detach the hang-up listener, because the activity's own ib_hang_up field
     * is nulled first.
     */
    public View hangUpView;

    public View acceptView;

    @UiThread
    public WebRtcCallActivity_ViewBinding(final WebRtcCallActivity target, View source) {
        this.target = target;

        // Each required lookup throws if the id is absent from source or the view has a different
        // type, so a layout lacking one of these ids fails here rather than later with a null
        // field.
        target.iv_photo = (ImageView) Utils.findRequiredViewAsType(source, R.id.iv_photo, "field 'iv_photo'", ImageView.class);
        target.tv_nickname = (TextView) Utils.findRequiredViewAsType(source, R.id.tv_nickname, "field 'tv_nickname'", TextView.class);
        target.tv_call_status_label = (TextView) Utils.findRequiredViewAsType(source, R.id.tv_call_status_label, "field 'tv_call_status_label'", TextView.class);
        target.tv_call_rate = (TextView) Utils.findRequiredViewAsType(source, R.id.tv_call_rate, "field 'tv_call_rate'", TextView.class);
        target.iv_dialing = (ImageView) Utils.findRequiredViewAsType(source, R.id.iv_dialing, "field 'iv_dialing'", ImageView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.ib_hang_up, "field 'ib_hang_up' and method 'onHangUpClick'");
        target.ib_hang_up = (ImageButton) Utils.castView(view, R.id.ib_hang_up, "field 'ib_hang_up'", ImageButton.class);
        hangUpView = view;
        // The debouncing listener drops repeat clicks that arrive before it re-enables on the next
        // main-loop pass, so a quick double tap calls onHangUpClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onHangUpClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.ib_accept, "field 'ib_accept' and method 'onAcceptClick'");
        target.ib_accept = (ImageButton) Utils.castView(view, R.id.ib_accept, "field 'ib_accept'", ImageButton.class);
        acceptView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onAcceptClick();
            }
        });
        target.cb_speaker = (CheckBox) Utils.findRequiredViewAsType(source, R.id.cb_speaker, "field 'cb_speaker'", CheckBox.class);
        target.ib_open_camera = (ImageButton) Utils.findRequiredViewAsType(source, R.id.ib_open_camera, "field 'ib_open_camera'", ImageButton.class);
        target.ib_switch_camera = (ImageButton) Utils.findRequiredViewAsType(source, R.id.ib_switch_camera, "field 'ib_switch_camera'", ImageButton.class);
        target.ib_gift = (ImageButton) Utils.findRequiredViewAsType(source, R.id.ib_gift, "field 'ib_gift'", ImageButton.class);
        target.layout_gift_hint = Utils.findRequiredView(source, R.id.layout_gift_hint, "field 'layout_gift_hint'");
        target.video_call_view = (ViewStub) Utils.findRequiredViewAsType(source, R.id.video_call_view, "field 'video_call_view'", ViewStub.class);
        // Collects the three favorite TextViews into one list in first, second, third order;
        // listFilteringNull would skip nulls, but the required lookups throw before they could
        // return one.
        target.tv_tags_list = Utils.listFilteringNull(Utils.findRequiredViewAsType(source, R.id.tv_favorite_first, "field 'tv_tags_list'", TextView.class), Utils.findRequiredViewAsType(source, R.id.tv_favorite_second, "field 'tv_tags_list'", TextView.class), Utils.findRequiredViewAsType(source, R.id.tv_favorite_third, "field 'tv_tags_list'", TextView.class));
    }

    @Override
    @CallSuper
    public void unbind() {
        WebRtcCallActivity target = this.target;
        // A second unbind throws instead of silently passing, because target was cleared on the
        // first call.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared before the fields so that even a failure later in this method still marks the
        // bindings as released.
        this.target = null;

        target.iv_photo = null;
        target.tv_nickname = null;
        target.tv_call_status_label = null;
        target.tv_call_rate = null;
        target.iv_dialing = null;
        target.ib_hang_up = null;
        target.ib_accept = null;
        target.cb_speaker = null;
        target.ib_open_camera = null;
        target.ib_switch_camera = null;
        target.ib_gift = null;
        target.layout_gift_hint = null;
        target.video_call_view = null;
        target.tv_tags_list = null;

        // Removing the listeners drops the anonymous handlers that capture the activity.
        hangUpView.setOnClickListener(null);
        hangUpView = null;
        acceptView.setOnClickListener(null);
        acceptView = null;
    }
}
