/*
 * Connects a gallery fragment's view fields to its layout and routes four buttons to its
 * selectMedia, onEdit, onDelete and onCancel methods. unbind reverses both steps and may run only
 * once.
 */
package com.miralio.project.girlchat.editprofile;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;

import com.lovesun.whistalk.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * Binds the gallery fragment's views and click handlers. The four click-target fields keep the
 * clickable views so unbind can detach their listeners.
 */
public final class EditProfileGalleryFragment_ViewBinding implements Unbinder {
  /**
   * unbind sets this to null, which is how a second unbind is detected.
   */
  public EditProfileGalleryFragment target;

  public View insertView;

  public View editView;

  public View deleteView;

  public View cancelView;

  @UiThread public EditProfileGalleryFragment_ViewBinding(final EditProfileGalleryFragment target,
      View source) {
    this.target = target;

    // These use plain findViewById, so the fields are null, not an error, when the layout has no
    // such id.
    target.action_container = source.findViewById(R.id.action_container);
    target.action_edit_container = source.findViewById(com.lovesun.whistalk.R.id.action_edit_container);

    View view;
    // This view is required: a layout without the id fails here with a message naming selectMedia.
    view = Utils.findRequiredView(source, com.lovesun.whistalk.R.id.tv_action_insert, "method 'selectMedia'");
    target.tv_action_insert = Utils.castView(view, com.lovesun.whistalk.R.id.tv_action_insert, "field 'tv_action_insert'", TextView.class);
    insertView = view;
    // The debouncing listener drops further clicks until the next main-thread frame, so a quick
    // double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.selectMedia();
      }
    });

    view = Utils.findRequiredView(source, com.lovesun.whistalk.R.id.tv_action_edit, "method 'onEdit'");
    target.tv_action_edit = Utils.castView(view, com.lovesun.whistalk.R.id.tv_action_edit, "field 'tv_action_edit'", TextView.class);
    editView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onEdit();
      }
    });

    view = Utils.findRequiredView(source, com.lovesun.whistalk.R.id.tv_action_delete, "method 'onDelete'");
    target.tv_action_delete = Utils.castView(view, com.lovesun.whistalk.R.id.tv_action_delete, "field 'tv_action_delete'", TextView.class);
    deleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onDelete();
      }
    });

    // Optional lookups return null when the view is absent but still fail if it has another type,
    // so the fragment must null-check these fields before use.
    target.swipe_refresh_layout = Utils.findOptionalViewAsType(source, com.lovesun.whistalk.R.id.swipe_refresh_layout, "field 'swipe_refresh_layout'", SwipeRefreshLayout.class);
    target.rv_gallery = Utils.findOptionalViewAsType(source, com.lovesun.whistalk.R.id.rv_gallery, "field 'rv_gallery'", RecyclerView.class);
    target.layout_no_data = source.findViewById(com.lovesun.whistalk.R.id.layout_no_data);
    target.tv_empty_title = Utils.findOptionalViewAsType(source, com.lovesun.whistalk.R.id.tv_empty_title, "field 'tv_empty_title'", TextView.class);
    target.tv_empty_description = Utils.findOptionalViewAsType(source, com.lovesun.whistalk.R.id.tv_empty_description, "field 'tv_empty_description'", TextView.class);

    // The cancel button gets a click handler but no field, so the fragment cannot reach this view
    // through the binding.
    view = Utils.findRequiredView(source, com.lovesun.whistalk.R.id.tv_action_cancel, "method 'onCancel'");
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onCancel();
      }
    });
  }

  @Override
  public void unbind() {
    EditProfileGalleryFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Once these fields are null, the fragment must not touch these views after unbind.
    target.action_container = null;
    target.action_edit_container = null;
    target.tv_action_insert = null;
    target.tv_action_edit = null;
    target.tv_action_delete = null;
    target.swipe_refresh_layout = null;
    target.rv_gallery = null;
    target.layout_no_data = null;
    target.tv_empty_title = null;
    target.tv_empty_description = null;

    // Removing the listeners drops the views' references to the anonymous click classes, which
    // hold the fragment.
    insertView.setOnClickListener(null);
    insertView = null;
    editView.setOnClickListener(null);
    editView = null;
    deleteView.setOnClickListener(null);
    deleteView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
