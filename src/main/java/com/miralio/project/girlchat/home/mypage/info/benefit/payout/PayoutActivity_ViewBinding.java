/*
 * Assigns the activity's toolbar and toolbar title from the given root view and clears both on
 * unbind.
 */
package com.miralio.project.girlchat.home.mypage.info.benefit.payout;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lovesun.whistalk.R;

public class PayoutActivity_ViewBinding implements Unbinder {
    public PayoutActivity target;

    @UiThread
    public PayoutActivity_ViewBinding(PayoutActivity target, View source) {
        this.target = target;

        // A missing or wrongly typed view makes this lookup throw, with the field named in the
        // message.
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.toolbar_title = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbar_title'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        PayoutActivity target = this.target;
        // target is nulled on the first unbind, so a second call lands here and throws.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        this.target = null;

        target.toolbar = null;
        target.toolbar_title = null;
    }
}
