/*
 * Connects RegisterPinCodeFragment's public view fields to views in the inflated layout and clears
 * them again. The constructor looks up each id under source and stores the view in the matching
 * field. unbind nulls the same fields and the stored target, so a second unbind throws instead of
 * running again.
 */
package com.miralio.project.girlchat.start;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lovesun.whistalk.R;

public class RegisterPinCodeFragment_ViewBinding implements Unbinder {
    public RegisterPinCodeFragment target;

    @UiThread
    public RegisterPinCodeFragment_ViewBinding(RegisterPinCodeFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing or the view has another type; the
        // quoted text names the field in that error.
        target.phoneText = Utils.findRequiredViewAsType(source, R.id.register_pin_code_phone, "field 'phoneText'", TextView.class);
        target.countTimeText = Utils.findRequiredViewAsType(source, R.id.register_pin_code_count_time, "field 'countTimeText'", TextView.class);
        target.resend = Utils.findRequiredViewAsType(source, R.id.register_pin_code_resend, "field 'resend'", TextView.class);
        target.previousBtn = Utils.findRequiredViewAsType(source, R.id.register_pin_code_previous, "field 'previousBtn'", TextView.class);
        target.nextBtn = Utils.findRequiredViewAsType(source, R.id.register_pin_code_next, "field 'nextBtn'", TextView.class);
        target.pin1 = Utils.findRequiredViewAsType(source, R.id.register_pin_code_pin1, "field 'pin1'", EditText.class);
        target.pin2 = Utils.findRequiredViewAsType(source, R.id.register_pin_code_pin2, "field 'pin2'", EditText.class);
        target.pin3 = Utils.findRequiredViewAsType(source, R.id.register_pin_code_pin3, "field 'pin3'", EditText.class);
        target.pin4 = Utils.findRequiredViewAsType(source, R.id.register_pin_code_pin4, "field 'pin4'", EditText.class);
        target.pin5 = Utils.findRequiredViewAsType(source, R.id.register_pin_code_pin5, "field 'pin5'", EditText.class);
        target.pin6 = Utils.findRequiredViewAsType(source, R.id.register_pin_code_pin6, "field 'pin6'", EditText.class);
        target.loading = Utils.findRequiredViewAsType(source, R.id.register_pin_code_loading, "field 'loading'", ConstraintLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        RegisterPinCodeFragment target = this.target;

        // target is null only after an earlier unbind, which is why the fragment drops its
        // Unbinder reference once it has unbound.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            // After this, the fragment holds no views, and any code reading these fields sees
            // null.
            this.target = null;
            target.phoneText = null;
            target.countTimeText = null;
            target.resend = null;
            target.previousBtn = null;
            target.nextBtn = null;
            target.pin1 = null;
            target.pin2 = null;
            target.pin3 = null;
            target.pin4 = null;
            target.pin5 = null;
            target.pin6 = null;
            target.loading = null;
        }
    }
}
