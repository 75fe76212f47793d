/*
 * Connects InvoiceFragment to its layout. The constructor looks up six EditText views by id,
 * stores them in the fragment's fields, and makes btn_submit call submit() through a debouncing
 * listener. unbind() reverses all of this. The fragment calls unbind from onDestroyView.
 */
package com.miralio.project.girlchat.home.mypage.info.invoice;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.lovesun.whistalk.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class InvoiceFragment_ViewBinding implements Unbinder {
  public InvoiceFragment target;

  public View viewSubmit;

  @UiThread
  public InvoiceFragment_ViewBinding(final InvoiceFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing or the view is not an EditText; the quoted string
    // names the field in that error.
    target.edit_receiver_name = Utils.findRequiredViewAsType(source, R.id.edit_receiver_name, "field 'edit_receiver_name'", EditText.class);
    target.edit_receiver_address = Utils.findRequiredViewAsType(source, R.id.edit_receiver_address, "field 'edit_receiver_address'", EditText.class);
    target.edit_postal_code = Utils.findRequiredViewAsType(source, R.id.edit_postal_code, "field 'edit_postal_code'", EditText.class);
    target.edit_vat_number = Utils.findRequiredViewAsType(source, R.id.edit_vat_number, "field 'edit_vat_number'", EditText.class);
    target.edit_company_name = Utils.findRequiredViewAsType(source, R.id.edit_company_name, "field 'edit_company_name'", EditText.class);
    target.edit_email = Utils.findRequiredViewAsType(source, R.id.edit_email, "field 'edit_email'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_submit, "method 'submit'");
    // Kept so unbind can later detach the click listener.
    viewSubmit = view;
    // The debouncing listener ignores rapid repeat taps, so a double tap does not run submit()
    // twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.submit();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    InvoiceFragment target = this.target;
    // Clearing target first makes unbind usable once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.edit_receiver_name = null;
    target.edit_receiver_address = null;
    target.edit_postal_code = null;
    target.edit_vat_number = null;
    target.edit_company_name = null;
    target.edit_email = null;

    viewSubmit.setOnClickListener(null);
    viewSubmit = null;
  }
}
