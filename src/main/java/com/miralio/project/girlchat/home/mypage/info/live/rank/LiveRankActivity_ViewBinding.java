/*
 * Connects LiveRankActivity's two view fields to views found by id in the given source view, and
 * clears them again on unbind. The lookup fails if a required view is missing or has the wrong
 * type. Calling unbind a second time throws IllegalStateException because target has already been
 * set to null.
 */
package com.miralio.project.girlchat.home.mypage.info.live.rank;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lovesun.whistalk.R;

public class LiveRankActivity_ViewBinding implements Unbinder {
    public LiveRankActivity target;

    @UiThread
    public LiveRankActivity_ViewBinding(LiveRankActivity target, View source) {
        this.target = target;

        target.toolbar_title = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbar_title'", TextView.class);
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        LiveRankActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolbar_title = null;
        target.toolbar = null;
    }
}
