/*
 * Binds AddContentDialogFragment's views from its inflated layout and wires the title field to
 * showTitleChooser and the submit button to submit. Both clickable views are kept so that unbind
 * can remove their listeners after nulling the view fields. unbind may run only once.
 */
package com.miralio.project.girlchat.editprofile.addcontents;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.miralio.project.girlchat.views.CircularSlider;
import com.lovesun.whistalk.R;

public class AddContentDialogFragment_ViewBinding implements Unbinder {
  public AddContentDialogFragment target;

  public View editTitleView;
  public View submitView;

  @UiThread
  public AddContentDialogFragment_ViewBinding(AddContentDialogFragment target, View source) {
    this.target = target;

    View view;
    target.layout_points_chooser = Utils.findRequiredView(source, R.id.layout_points_chooser, "field 'layout_points_chooser'");
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.toolbar_title = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbar_title'", TextView.class);
    target.tv_label_title = Utils.findRequiredViewAsType(source, R.id.tv_label_title, "field 'tv_label_title'", TextView.class);
    // The title field is both a bound field and clickable, so a tap opens the suggestion sheet
    // rather than only editing.
    view = Utils.findRequiredView(source, R.id.edit_content_title, "field 'edit_content_title' and method 'showTitleChooser'");
    target.edit_content_title = Utils.castView(view, R.id.edit_content_title, "field 'edit_content_title'", EditText.class);
    editTitleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showTitleChooser();
      }
    });
    target.tv_label_points = Utils.findRequiredViewAsType(source, R.id.tv_label_points, "field 'tv_label_points'", TextView.class);
    target.circular_text = Utils.findRequiredViewAsType(source, R.id.circular_text, "field 'circular_text'", TextView.class);
    target.circular_slider = Utils.findRequiredViewAsType(source, R.id.circular_slider, "field 'circular_slider'", CircularSlider.class);
    // The submit button has no field; only its click is bound, so the view is kept here for
    // unbind.
    view = Utils.findRequiredView(source, R.id.btn_submit, "method 'submit'");
    submitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submit();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AddContentDialogFragment target = this.target;
    // Throws if the bindings were already cleared, so the fragment must unbind exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layout_points_chooser = null;
    target.toolbar = null;
    target.toolbar_title = null;
    target.tv_label_title = null;
    target.edit_content_title = null;
    target.tv_label_points = null;
    target.circular_text = null;
    target.circular_slider = null;

    // Clearing the listeners stops the released views from calling back into the fragment.
    editTitleView.setOnClickListener(null);
    editTitleView = null;
    submitView.setOnClickListener(null);
    submitView = null;
  }
}
