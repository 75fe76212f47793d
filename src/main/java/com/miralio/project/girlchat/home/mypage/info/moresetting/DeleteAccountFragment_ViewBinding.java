/*
 * Hooks DeleteAccountFragment's delete and cancel buttons to its deleteUser and cancel methods.
 * The button views are kept so that unbind can remove their listeners. DebouncingOnClickListener
 * filters rapid repeated clicks, so a double tap does not act twice. unbind detaches both
 * listeners and throws IllegalStateException if it is called a second time.
 */
package com.miralio.project.girlchat.home.mypage.info.moresetting;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lovesun.whistalk.R;

public class DeleteAccountFragment_ViewBinding implements Unbinder {
    public DeleteAccountFragment target;

    public View deleteButton;
    public View cancelButton;

    @UiThread
    public DeleteAccountFragment_ViewBinding(final DeleteAccountFragment target, View source) {
        this.target = target;

        // The description string is used in the error raised when this id is absent from the
        // layout.
        View view = Utils.findRequiredView(source, R.id.btn_delete, "method 'deleteUser'");
        deleteButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.deleteUser();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'cancel'");
        cancelButton = view;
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
        DeleteAccountFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        deleteButton.setOnClickListener(null);
        deleteButton = null;
        cancelButton.setOnClickListener(null);
        cancelButton = null;
    }
}
