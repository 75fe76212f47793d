/*
 * Connects LiveRankFragment's five view fields to views found by id in the inflated layout, and
 * resolves the white_two color from the view's context. unbind nulls the view fields so the
 * fragment stops holding the destroyed view tree. The color is a plain int and is left in place. A
 * second unbind throws IllegalStateException because target is already null.
 */
package com.miralio.project.girlchat.home.mypage.info.live.rank;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lovesun.whistalk.R;

public class LiveRankFragment_ViewBinding implements Unbinder {
    public LiveRankFragment target;

    @UiThread
    public LiveRankFragment_ViewBinding(LiveRankFragment target, View source) {
        this.target = target;

        target.tv_channel_name = Utils.findRequiredViewAsType(source, R.id.tv_channel_name, "field 'tv_channel_name'", TextView.class);
        target.tv_caption = Utils.findRequiredViewAsType(source, R.id.tv_caption, "field 'tv_caption'", TextView.class);
        target.tv_points = Utils.findRequiredViewAsType(source, R.id.tv_points, "field 'tv_points'", TextView.class);
        target.recycler_view = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recycler_view'", RecyclerView.class);
        // live_history_item is needed only as a View, so it is looked up without a type check.
        target.live_history_item = Utils.findRequiredView(source, R.id.live_history_item, "field 'live_history_item'");
        target.white_two = ContextCompat.getColor(source.getContext(), R.color.white_two);
    }

    @Override
    @CallSuper
    public void unbind() {
        LiveRankFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tv_channel_name = null;
        target.tv_caption = null;
        target.tv_points = null;
        target.recycler_view = null;
        target.live_history_item = null;
    }
}
