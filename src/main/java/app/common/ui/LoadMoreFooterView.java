/*
 * Supplies the layout and view ids that the adapter library uses for its load-more footer states.
 */
package app.common.ui;

import com.chad.library.adapter.base.loadmore.LoadMoreView;
import com.lovesun.whistalk.R;

public final class LoadMoreFooterView extends LoadMoreView {

    @Override
    public int getLayoutId() {
        return R.layout.view_load_more;
    }

    @Override
    public int getLoadingViewId() {
        return R.id.loading_progress;
    }

    @Override
    public int getLoadFailViewId() {
        return R.id.load_more_fail_view;
    }

    /**
     * Returning 0 supplies no view id for the end-of-list state.
     */
    @Override
    public int getLoadEndViewId() {
        return 0;
    }
}
