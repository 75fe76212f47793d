/*
 * Binds the five views of AlbumBottomFragment from its inflated layout and sends Use clicks to
 * onUse through a debouncing listener. unbind undoes all of it.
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

public class AlbumBottomFragment_ViewBinding implements Unbinder {
    public AlbumBottomFragment target;

    public View useView;

    @UiThread
    public AlbumBottomFragment_ViewBinding(final AlbumBottomFragment target, View source) {
        this.target = target;

        View view;
        // Each findRequired call throws if the id is missing from the layout, and the message
        // names the field.
        target.recycler_view = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recycler_view'", RecyclerView.class);
        target.toolbar = Utils.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
        target.bottom_toolbar = Utils.findRequiredView(source, R.id.bottom_toolbar, "field 'bottom_toolbar'");
        view = Utils.findRequiredView(source, R.id.tv_use, "field 'tv_use' and method 'onUse'");
        target.tv_use = Utils.castView(view, R.id.tv_use, "field 'tv_use'", TextView.class);
        // Kept so unbind can still detach the click listener after the fragment's tv_use field is
        // set to null.
        useView = view;
        // DebouncingOnClickListener ignores repeat clicks until the main thread has handled the
        // current one, so a quick double tap calls onUse once.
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
        AlbumBottomFragment target = this.target;
        // A second call throws, so each binding must be released exactly once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recycler_view = null;
        target.toolbar = null;
        target.bottom_toolbar = null;
        target.tv_use = null;
        target.tv_selected_album = null;

        useView.setOnClickListener(null);
        useView = null;
    }
}
