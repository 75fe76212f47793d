/*
 * Wires PayoutAccountFragment's form fields to views found under the given root view. Clicks on
 * the two ID photo buttons and the next button are routed to takeFrontId, takeBackId and saveData.
 * The three clickable views are kept in fields so unbind can detach their listeners. unbind also
 * nulls every bound field and may run only once.
 */
package com.miralio.project.girlchat.home.mypage.info.benefit.payout.account;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lovesun.whistalk.R;

public class PayoutAccountFragment_ViewBinding implements Unbinder {
    public PayoutAccountFragment target;

    /**
     * Held only so unbind can clear the click listeners.
     */
    public View idBackView;
    public View idFrontView;
    public View nextView;

    @UiThread
    public PayoutAccountFragment_ViewBinding(final PayoutAccountFragment target, View source) {
        this.target = target;

        View view;
        // Each required lookup throws if the id is absent or the view has another type, naming the
        // field in the message.
        target.spinner_bank = Utils.findRequiredViewAsType(source, R.id.spinner_bank, "field 'spinner_bank'", Spinner.class);
        target.edit_branch = Utils.findRequiredViewAsType(source, R.id.edit_branch, "field 'edit_branch'", EditText.class);
        target.edit_account_number = Utils.findRequiredViewAsType(source, R.id.edit_account_number, "field 'edit_account_number'", EditText.class);
        target.edit_account_name = Utils.findRequiredViewAsType(source, R.id.edit_account_name, "field 'edit_account_name'", EditText.class);
        target.edit_id = Utils.findRequiredViewAsType(source, R.id.edit_id, "field 'edit_id'", EditText.class);
        target.edit_address = Utils.findRequiredViewAsType(source, R.id.edit_address, "field 'edit_address'", EditText.class);
        target.edit_email = Utils.findRequiredViewAsType(source, R.id.edit_email, "field 'edit_email'", EditText.class);
        // Clickable views are found first and then cast, so the same raw view can also carry the
        // listener; the description names both the field and the method.
        view = Utils.findRequiredView(source, R.id.btn_id_front, "field 'btn_id_front' and method 'takeFrontId'");
        target.btn_id_front = Utils.castView(view, R.id.btn_id_front, "field 'btn_id_front'", ImageButton.class);
        this.idFrontView = view;
        // The debounced listener makes a quick double tap run takeFrontId once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.takeFrontId();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_id_back, "field 'btn_id_back' and method 'takeBackId'");
        target.btn_id_back = Utils.castView(view, R.id.btn_id_back, "field 'btn_id_back'", ImageButton.class);
        this.idBackView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.takeBackId();
            }
        });
        target.tv_id_front = Utils.findRequiredViewAsType(source, R.id.tv_id_front, "field 'tv_id_front'", TextView.class);
        target.tv_id_back = Utils.findRequiredViewAsType(source, R.id.tv_id_back, "field 'tv_id_back'", TextView.class);
        // A debounced tap on the next button runs saveData, the form's only submit path.
        view = Utils.findRequiredView(source, R.id.btn_next, "field 'btn_next' and method 'saveData'");
        target.btn_next = Utils.castView(view, R.id.btn_next, "field 'btn_next'", Button.class);
        this.nextView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.saveData();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        PayoutAccountFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        // Nulling target first makes a second unbind fail at the check above.
        this.target = null;

        target.spinner_bank = null;
        target.edit_branch = null;
        target.edit_account_number = null;
        target.edit_account_name = null;
        target.edit_id = null;
        target.edit_address = null;
        target.edit_email = null;
        target.btn_id_front = null;
        target.btn_id_back = null;
        target.tv_id_front = null;
        target.tv_id_back = null;
        target.btn_next = null;

        // Removing the listeners keeps taps on retained views from reaching a fragment whose view
        // fields are now null.
        idFrontView.setOnClickListener(null);
        idFrontView = null;
        idBackView.setOnClickListener(null);
        idBackView = null;
        nextView.setOnClickListener(null);
        nextView = null;
    }
}
