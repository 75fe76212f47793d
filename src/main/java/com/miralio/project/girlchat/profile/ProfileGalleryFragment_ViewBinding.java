/*
 * Fills a ProfileGalleryFragment's refresh layout, RecyclerView, empty-state container and
 * empty-state texts from its root view. All lookups are optional, so a layout without a given id
 * leaves that field null instead of failing. unbind nulls the fields and can run only once.
 */
package com.miralio.project.girlchat.profile;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lovesun.whistalk.R;

public final class ProfileGalleryFragment_ViewBinding implements Unbinder {
  public ProfileGalleryFragment target;

  @UiThread
  public ProfileGalleryFragment_ViewBinding(ProfileGalleryFragment target, View source) {
    this.target = target;

    // Optional lookup: it gives null if the id is missing and fails only if the view is of the
    // wrong type.
    target.swipe_refresh_layout = Utils.findOptionalViewAsType(source, R.id.swipe_refresh_layout, "field 'swipe_refresh_layout'", SwipeRefreshLayout.class);
    target.rv_gallery = Utils.findOptionalViewAsType(source, R.id.rv_gallery, "field 'rv_gallery'", RecyclerView.class);
    // Plain findViewById with no type check. It is null if the layout lacks the id.
    target.layout_no_data = source.findViewById(R.id.layout_no_data);
    target.tv_empty_title = Utils.findOptionalViewAsType(source, R.id.tv_empty_title, "field 'tv_empty_title'", TextView.class);
    target.tv_empty_description = Utils.findOptionalViewAsType(source, R.id.tv_empty_description, "field 'tv_empty_description'", TextView.class);
  }

  @Override
  public void unbind() {
    ProfileGalleryFragment target = this.target;
    // A second unbind throws because target was set to null the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swipe_refresh_layout = null;
    target.rv_gallery = null;
    target.layout_no_data = null;
    target.tv_empty_title = null;
    target.tv_empty_description = null;
  }
}
