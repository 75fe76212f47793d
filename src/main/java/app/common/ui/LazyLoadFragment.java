/*
 * Turns visibility hints and pause/resume into paired onVisible and onInvisible callbacks. Hints
 * that arrive before the view exists are only recorded, and onActivityCreated then reports the
 * recorded state once. Pausing a visible page reports it invisible, and resuming reports it
 * visible again.
 */
package app.common.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

public abstract class LazyLoadFragment extends Fragment {

    public boolean viewCreated = false;
    public boolean visibleToUser = false;
    /**
     * Set only when onPause hid a visible page, so onResume re-shows that page and not an
     * off-screen one.
     */
    public boolean pausedVisible = false;

    public abstract void onVisible();

    public abstract void onInvisible();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        viewCreated = true;
        if (visibleToUser) {
            onVisible();
        } else {
            onInvisible();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getUserVisibleHint()) {
            onInvisible();
            pausedVisible = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pausedVisible) {
            onVisible();
            pausedVisible = false;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        //noinspection deprecation
        super.setUserVisibleHint(isVisibleToUser);
        this.visibleToUser = isVisibleToUser;
        if (!viewCreated) {
            return;
        }
        if (isVisibleToUser) {
            onVisible();
        } else {
            onInvisible();
        }
    }
}
