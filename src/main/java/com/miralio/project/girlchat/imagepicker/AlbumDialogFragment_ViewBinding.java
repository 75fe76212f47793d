/*
 * Binds recycler_view, tv_use and tv_selected_album of AlbumDialogFragment from its layout and
 * sends Use clicks to onUse through a debouncing listener. unbind clears them all.
 */
package com.miralio.project.girlchat.imagepicker;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lovesun.whistalk.R;

public class AlbumDialogFragment_ViewBinding implements Unbinder {
    public AlbumDialogFragment target;

    public View useView;

    @UiThread
    public AlbumDialogFragment_ViewBinding(final AlbumDialogFragment target, View source) {
        this.target = target;

        View view;
        target.recycler_view = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recycler_view'", RecyclerView.class);
        // The message names both the field and the onUse method, so a missing tv_use id reports
        // both uses.
        view = Utils.findRequiredView(source, R.id.tv_use, "field 'tv_use' and method 'onUse'");
        target.tv_use = Utils.castView(view, R.id.tv_use, "field 'tv_use'", TextView.class);
        // Held so unbind can detach the click listener after the fragment's field is set to null.
        useView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickView) {
                target.onUse();
            }
        });
        target.tv_selected_album = Utils.findRequiredViewAsType(source, R.id.tv_selected_album, "field 'tv_selected_album'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        AlbumDialogFragment target = this.target;
        // Unbinding twice throws, so each binding is released once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recycler_view = null;
        target.tv_use = null;
        target.tv_selected_album = null;

        useView.setOnClickListener(null);
        useView = null;
    }
}
