/*
 * Connects NewsFeedFragment to its inflated view. The constructor fills the pager, tab and
 * filter-icon fields, sends filter-icon taps to showFilter and loads the page titles. unbind
 * removes the view links so the fragment drops them when its view is destroyed.
 */
package com.miralio.project.girlchat.home.newsfeed;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;

import com.google.android.material.tabs.TabLayout;
import com.lovesun.whistalk.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class NewsFeedFragment_ViewBinding implements Unbinder {
    public NewsFeedFragment target;

    public View filterView;

    @UiThread
    public NewsFeedFragment_ViewBinding(final NewsFeedFragment target, View source) {
        this.target = target;

        // The required lookups throw if the id is missing or the view has the wrong type, and the
        // message names the field.
        target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
        target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'tabLayout'", TabLayout.class);
        View view;
        view = Utils.findRequiredView(source, R.id.iv_filter, "field 'iv_filter' and method 'showFilter'");
        target.iv_filter = Utils.castView(view, R.id.iv_filter, "field 'iv_filter'", ImageView.class);
        filterView = view;
        // The debouncing listener ignores taps that arrive in quick succession, so one burst of
        // taps opens the menu once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.showFilter();
            }
        });
        Context context = source.getContext();
        Resources res = context.getResources();
        target.news_feed_page_titles = res.getStringArray(R.array.news_feed_page_titles);
    }

    @Override
    @CallSuper
    public void unbind() {
        NewsFeedFragment target = this.target;
        if (target == null) {
            // Calling unbind a second time throws here, since the first call has already cleared
            // target.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.viewPager = null;
        target.tabLayout = null;
        target.iv_filter = null;

        // The titles array is left on the fragment; it comes from resources, not from the view.
        filterView.setOnClickListener(null);
        filterView = null;
    }
}
