/* Stand-in for BaseRecyclerViewAdapterHelper 2.x (not served here): only the members this app calls. */
package com.chad.library.adapter.base.util;

import android.util.SparseIntArray;

import java.util.List;

/**
 * Picks a view type per item and maps each view type to a layout.
 */
public abstract class MultiTypeDelegate<T> {

    private final SparseIntArray layouts = new SparseIntArray();

    public MultiTypeDelegate() {
    }

    public final int getDefItemViewType(List<T> data, int position) {
        T item = data.get(position);
        return item != null ? getItemType(item) : 0;
    }

    protected abstract int getItemType(T t);

    public final int getLayoutId(int viewType) {
        return layouts.get(viewType);
    }

    public MultiTypeDelegate<T> registerItemType(int type, int layoutResId) {
        layouts.put(type, layoutResId);
        return this;
    }
}
