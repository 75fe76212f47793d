/*
 * Advances banner pages with a main-thread Runnable that reposts itself. Attaching, setting an
 * adapter while attached and lifting a finger all restart the timer; detaching and touching down
 * cancel it. Every restart removes the pending run first, so at most one run is queued.
 */
package com.miralio.project.girlchat.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager for banners that moves to the next page every INTERVAL_MS while it is attached, and
 * wraps from the last page to the first. A touch pauses the scrolling until the finger is lifted.
 */
public class AutoScrollViewPager extends ViewPager {

    /**
     * Delay in milliseconds between page changes, and before the first change after a restart.
     */
    public static final long INTERVAL_MS = 4000L;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            if (adapter != null && adapter.getCount() > 1) {
                // Wraps to the first page, e.g. with 5 pages page 4 goes to 0. That jump is not
                // animated, so it does not scroll back across every page.
                int next = (getCurrentItem() + 1) % adapter.getCount();
                setCurrentItem(next, next != 0);
            }
            // Reposts even with fewer than two pages, so a later adapter with more pages is picked
            // up.
            handler.postDelayed(this, INTERVAL_MS);
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAutoScroll() {
        // Removing first keeps a single pending run, and a restart always waits a full interval.
        handler.removeCallbacks(scrollTask);
        handler.postDelayed(scrollTask, INTERVAL_MS);
    }

    public void stopAutoScroll() {
        handler.removeCallbacks(scrollTask);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        // Starts only when attached; otherwise onAttachedToWindow starts it.
        if (isAttachedToWindow()) {
            startAutoScroll();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAutoScroll();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops before detaching, so the handler does not keep scrolling the view off screen.
        stopAutoScroll();
        super.onDetachedFromWindow();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Paused while the finger is down, so an automatic page change does not fight a
                // drag.
                stopAutoScroll();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                startAutoScroll();
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
