/*
 * Looks up the six views of the phone registration dialog and stores them in
 * RegisterPhoneFragment's fields, failing if any id is missing or has the wrong type. No listeners
 * are attached here; the fragment wires them itself in setupListeners. unbind nulls the same six
 * fields and may run only once.
 */
package com.miralio.project.girlchat.start;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lovesun.whistalk.R;

public class RegisterPhoneFragment_ViewBinding implements Unbinder {
    public RegisterPhoneFragment target;

    @UiThread
    public RegisterPhoneFragment_ViewBinding(RegisterPhoneFragment target, View source) {
        this.target = target;

        // Each lookup throws with the quoted field name if the layout lacks the id or the view is
        // not of the requested class.
        target.verificationBtn = Utils.findRequiredViewAsType(source, R.id.register_phone_verify, "field 'verificationBtn'", TextView.class);
        target.cancel = Utils.findRequiredViewAsType(source, R.id.register_phone_cancel, "field 'cancel'", TextView.class);
        target.countryInput = Utils.findRequiredViewAsType(source, R.id.register_phone_country_input, "field 'countryInput'", TextView.class);
        target.phoneInput = Utils.findRequiredViewAsType(source, R.id.register_phone_number_input, "field 'phoneInput'", EditText.class);
        target.loading = Utils.findRequiredViewAsType(source, R.id.register_phone_loading, "field 'loading'", ConstraintLayout.class);
        target.clear = Utils.findRequiredViewAsType(source, R.id.register_phone_number_clear, "field 'clear'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        RegisterPhoneFragment target = this.target;
        // The null target marks a binding as already cleared, so a second unbind throws instead of
        // silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.verificationBtn = null;
        target.cancel = null;
        target.countryInput = null;
        target.phoneInput = null;
        target.loading = null;
        target.clear = null;
    }
}
