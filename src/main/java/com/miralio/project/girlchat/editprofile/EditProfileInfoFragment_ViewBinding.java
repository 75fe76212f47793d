/*
 * Fills the info fragment's view fields and view lists from its layout and sends taps on the tag
 * edit icon to navigateToEditFavoriteTags. The fragment keeps the returned binding and calls
 * unbind from onDestroyView.
 */
package com.miralio.project.girlchat.editprofile;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.lovesun.whistalk.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * Binds the info fragment's views. Only iv_edit_tag gets a click handler, kept in editTagView so
 * unbind can detach it.
 */
public class EditProfileInfoFragment_ViewBinding implements Unbinder {
  public EditProfileInfoFragment target;

  public View editTagView;

  @UiThread public EditProfileInfoFragment_ViewBinding(final EditProfileInfoFragment target,
      View source) {
    this.target = target;

    // Every lookup here is required, so a missing id or a wrong view type fails while the view is
    // created.
    target.layout = Utils.findRequiredView(source, R.id.layout, "field 'layout'");
    target.layout_tags = Utils.findRequiredView(source, R.id.layout_tags, "field 'layout_tags'");

    View view;
    view = Utils.findRequiredView(source, R.id.iv_edit_tag, "field 'iv_edit_tag' and method 'navigateToEditFavoriteTags'");
    target.iv_edit_tag = Utils.castView(view, R.id.iv_edit_tag, "field 'iv_edit_tag'", ImageView.class);
    editTagView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.navigateToEditFavoriteTags();
      }
    });

    // Order matters: the fragment reads index 0 as the greeting and index 1 as the intro, and
    // setupCharLimits pairs them with limits 20 and 150 and with the counters in the same order.
    target.editTexts = Utils.listFilteringNull(new EditText[]{
        Utils.findRequiredViewAsType(source, R.id.edit_greeting, "field 'editTexts'", EditText.class),
        Utils.findRequiredViewAsType(source, R.id.edit_intro, "field 'editTexts'", EditText.class)});
    target.textViews = Utils.listFilteringNull(new TextView[]{
        Utils.findRequiredViewAsType(source, R.id.tv_greeting_limit, "field 'textViews'", TextView.class),
        Utils.findRequiredViewAsType(source, R.id.tv_intro_limit, "field 'textViews'", TextView.class)});
    // The three tag views are filled in order. showTags shows up to three names and hides the
    // rest, so two names leave the third view gone.
    target.tv_tags_list = Utils.listFilteringNull(new TextView[]{
        Utils.findRequiredViewAsType(source, R.id.tv_favorite_first, "field 'tv_tags_list'", TextView.class),
        Utils.findRequiredViewAsType(source, R.id.tv_favorite_second, "field 'tv_tags_list'", TextView.class),
        Utils.findRequiredViewAsType(source, R.id.tv_favorite_third, "field 'tv_tags_list'", TextView.class)});
  }

  @Override
  @CallSuper public void unbind() {
    EditProfileInfoFragment target = this.target;
    // A repeat unbind throws, since target was cleared the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layout = null;
    target.layout_tags = null;
    target.iv_edit_tag = null;
    target.editTexts = null;
    target.textViews = null;
    target.tv_tags_list = null;

    // Removes the listener that holds the fragment, after the fields have been cleared.
    editTagView.setOnClickListener(null);
    editTagView = null;
  }
}
