/*
 * Lets a BaseQuickAdapter show several row layouts: getItemType picks a type for each position,
 * and onCreateDefViewHolder inflates the layout registered for that type, so registerItemType must
 * run before any row is created.
 */
package com.miralio.project.girlchat.rank;

import android.util.SparseIntArray;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public abstract class BaseMultiItemAdapter<T> extends BaseQuickAdapter<T, BaseViewHolder> {

  private SparseIntArray layouts;

  public BaseMultiItemAdapter(List<T> data) {
    super(data);
  }

  @Override
  public BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
    return createBaseViewHolder(parent, getLayoutId(viewType));
  }

  @Override
  public int getDefItemViewType(int position) {
    return getItemType(position);
  }

  public abstract int getItemType(int position);

  /**
   * Argument order fixes the type numbers: the first layout is type 0, the second type 1, and so
   * on, and a later call overwrites the same keys.
   */
  public BaseMultiItemAdapter registerItemType(@LayoutRes int... layoutResId) {
    for (int i = 0; i < layoutResId.length; i++) {
      addItemType(i, layoutResId[i]);
    }
    return this;
  }

  private void addItemType(int type, @LayoutRes int layoutResId) {
    if (layouts == null) {
      layouts = new SparseIntArray();
    }
    layouts.put(type, layoutResId);
  }

  private int getLayoutId(int viewType) {
    return layouts.get(viewType);
  }
}
