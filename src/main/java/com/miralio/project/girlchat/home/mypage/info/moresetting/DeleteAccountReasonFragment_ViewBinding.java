/*
 * Connects a DeleteAccountReasonFragment to views found under a given root view. Each required
 * view is looked up by resource id, checked against the expected widget type and stored on a
 * fragment field. Debounced click listeners on the delete and cancel buttons call the fragment's
 * deleteUser and cancel methods. The constructor must run before the fragment reads those fields.
 * unbind reverses the work by nulling every field and detaching both listeners, and it accepts
 * only one call per binding.
 */
package com.miralio.project.girlchat.home.mypage.info.moresetting;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatEditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.button.MaterialButton;
import com.lovesun.whistalk.R;

/**
 * A null target marks a binding that has already been cleared.
 */
public class DeleteAccountReasonFragment_ViewBinding implements Unbinder {
  public DeleteAccountReasonFragment target;

  /**
   * Kept so unbind can detach the delete listener after the fragment's send field has been nulled.
   */
  public View viewBtnDelete;

  /**
   * The cancel button has no field on the fragment, so this is the only handle for detaching its
   * listener.
   */
  public View viewBtnCancel;

  @UiThread
  public DeleteAccountReasonFragment_ViewBinding(final DeleteAccountReasonFragment target,
      View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is absent from source or the view has another type.
    // A layout change that drops one of these ids therefore fails here, when binding, and the
    // quoted description names the field in that error.
    target.reasonInput = Utils.findRequiredViewAsType(source, R.id.et_other, "field 'reasonInput'", AppCompatEditText.class);
    target.wordNumber = Utils.findRequiredViewAsType(source, R.id.tv_other_word_number, "field 'wordNumber'", TextView.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.delete_user_scroll_view, "field 'scrollView'", ScrollView.class);
    // One lookup serves both the send field and the deleteUser click handler; castView then checks
    // that it is a MaterialButton.
    view = Utils.findRequiredView(source, R.id.btn_delete, "field 'send' and method 'deleteUser'");
    target.send = Utils.castView(view, R.id.btn_delete, "field 'send'", MaterialButton.class);
    viewBtnDelete = view;
    // The debouncing listener keeps a rapid double tap from calling deleteUser twice in a row.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.deleteUser();
      }
    });
    target.layout = Utils.findRequiredViewAsType(source, R.id.delete_user_scroll_layout, "field 'layout'", LinearLayout.class);
    // The six check marks and six reason texts pair up by their index, 1 through 6.
    target.checked1 = Utils.findRequiredViewAsType(source, R.id.iv_reason1_checked, "field 'checked1'", ImageView.class);
    target.checked2 = Utils.findRequiredViewAsType(source, R.id.iv_reason2_checked, "field 'checked2'", ImageView.class);
    target.checked3 = Utils.findRequiredViewAsType(source, R.id.iv_reason3_checked, "field 'checked3'", ImageView.class);
    target.checked4 = Utils.findRequiredViewAsType(source, R.id.iv_reason4_checked, "field 'checked4'", ImageView.class);
    target.checked5 = Utils.findRequiredViewAsType(source, R.id.iv_reason5_checked, "field 'checked5'", ImageView.class);
    target.checked6 = Utils.findRequiredViewAsType(source, R.id.iv_reason6_checked, "field 'checked6'", ImageView.class);
    target.reason1Text = Utils.findRequiredViewAsType(source, R.id.tr_reason1_text, "field 'reason1Text'", TextView.class);
    target.reason2Text = Utils.findRequiredViewAsType(source, R.id.tr_reason2_text, "field 'reason2Text'", TextView.class);
    target.reason3Text = Utils.findRequiredViewAsType(source, R.id.tr_reason3_text, "field 'reason3Text'", TextView.class);
    target.reason4Text = Utils.findRequiredViewAsType(source, R.id.tr_reason4_text, "field 'reason4Text'", TextView.class);
    target.reason5Text = Utils.findRequiredViewAsType(source, R.id.tr_reason5_text, "field 'reason5Text'", TextView.class);
    target.reason6Text = Utils.findRequiredViewAsType(source, R.id.tr_reason6_text, "field 'reason6Text'", TextView.class);
    // Bound only for its click; the fragment gets no field for this button.
    view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'cancel'");
    viewBtnCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.cancel();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DeleteAccountReasonFragment target = this.target;
    // A second unbind throws rather than passing silently.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Cleared before the fields, so the null check above rejects any later call.
    this.target = null;

    target.reasonInput = null;
    target.wordNumber = null;
    target.scrollView = null;
    target.send = null;
    target.layout = null;
    target.checked1 = null;
    target.checked2 = null;
    target.checked3 = null;
    target.checked4 = null;
    target.checked5 = null;
    target.checked6 = null;
    target.reason1Text = null;
    target.reason2Text = null;
    target.reason3Text = null;
    target.reason4Text = null;
    target.reason5Text = null;
    target.reason6Text = null;

    // Detaching the listeners stops the views from holding anonymous classes that capture the
    // fragment.
    viewBtnDelete.setOnClickListener(null);
    viewBtnDelete = null;
    viewBtnCancel.setOnClickListener(null);
    viewBtnCancel = null;
  }
}
