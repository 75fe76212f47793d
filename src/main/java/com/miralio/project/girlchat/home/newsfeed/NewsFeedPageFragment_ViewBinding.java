/*
 * Connects NewsFeedPageFragment to its inflated view. It fills the swipe layout and list fields,
 * sends taps on the image and video radio buttons to clickImageButton and clickVideoButton, and
 * loads the divider drawable. unbind clears the view fields and detaches both click listeners, and
 * it may run only once.
 */
package com.miralio.project.girlchat.home.newsfeed;

import android.content.Context;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;

import com.lovesun.whistalk.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class NewsFeedPageFragment_ViewBinding implements Unbinder {
    public NewsFeedPageFragment target;

    public View imageButton;
    public View videoButton;

    @UiThread
    public NewsFeedPageFragment_ViewBinding(final NewsFeedPageFragment target, View source) {
        this.target = target;

        target.swipe_layout = Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'swipe_layout'", SwipeRefreshLayout.class);
        target.rv_news_feed = Utils.findRequiredViewAsType(source, R.id.rv_news_feed, "field 'rv_news_feed'", RecyclerView.class);
        View view;
        // The radio buttons are not stored on the fragment; they are kept here only so that unbind
        // can remove their listeners.
        view = Utils.findRequiredView(source, R.id.radio_image, "method 'clickImageButton'");
        imageButton = view;
        // Debounced so that quick repeat taps don't start several refreshes for one choice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickImageButton();
            }
        });
        view = Utils.findRequiredView(source, R.id.radio_video, "method 'clickVideoButton'");
        videoButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickVideoButton();
            }
        });
        Context context = source.getContext();
        // Resolved with the view's context; unbind leaves this drawable on the fragment.
        target.divider_white = ContextCompat.getDrawable(context, R.drawable.divider_white);
    }

    @Override
    @CallSuper
    public void unbind() {
        NewsFeedPageFragment target = this.target;
        // A second call throws because the first call has already cleared target.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.swipe_layout = null;
        target.rv_news_feed = null;

        imageButton.setOnClickListener(null);
        imageButton = null;
        videoButton.setOnClickListener(null);
        videoButton = null;
    }
}
