/*
 * Binds the fragment's swipe_layout and rv_board fields to the views with those ids inside the
 * inflated root, throwing if either is missing or has the wrong type. unbind nulls both fields.
 */
package com.miralio.project.girlchat.home.board;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;

import com.lovesun.whistalk.R;

import butterknife.internal.Utils;

public class BoardLiveFragment_ViewBinding implements Unbinder {

    public BoardLiveFragment target;

    @UiThread
    public BoardLiveFragment_ViewBinding(BoardLiveFragment target, View source) {
        this.target = target;

        target.swipe_layout = Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'swipe_layout'", SwipeRefreshLayout.class);
        target.rv_board = Utils.findRequiredViewAsType(source, R.id.rv_board, "field 'rv_board'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        BoardLiveFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Dropping target before clearing the fields is what makes a second unbind call throw
        // instead of silently running again.
        this.target = null;

        target.swipe_layout = null;
        target.rv_board = null;
    }
}
