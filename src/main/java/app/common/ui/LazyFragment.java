/*
 * Defers a fragment's data loading until its view exists and its page is shown, loading once per
 * view. Either onActivityCreated or setUserVisibleHint can trigger the load, whichever arrives
 * last, and both go through lazyLoadForce.
 */
package app.common.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

public abstract class LazyFragment extends Fragment {

    /**
     * Cleared in onDestroyView, so a rebuilt view loads its data again.
     */
    public boolean dataLoaded;
    public boolean visibleToUser;
    public boolean viewCreated;

    public abstract void loadData();

    public boolean lazyLoad() {
        return lazyLoadForce(false);
    }

    // Loads once the view exists and the page is visible; force reloads even if already loaded.
    public boolean lazyLoadForce(boolean force) {
        if (visibleToUser && viewCreated && (!dataLoaded || force)) {
            loadData();
            dataLoaded = true;
            return true;
        }
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        viewCreated = true;
        lazyLoad();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        dataLoaded = false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        //noinspection deprecation
        super.setUserVisibleHint(isVisibleToUser);
        visibleToUser = isVisibleToUser;
        // If the hint arrives before the view, viewCreated is still false and the load waits for
        // onActivityCreated.
        lazyLoad();
    }

}
