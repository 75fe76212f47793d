/*
 * Binds the tv_quick_message text view of a quick-message row holder. ButterKnife.bind in
 * ItemHolder's constructor creates this binding, and unbind clears the field once.
 */
package com.miralio.project.girlchat.chatroom;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.lovesun.whistalk.R;

import butterknife.internal.Utils;

public class ChatRoomQuickMessageAdapter$ItemHolder_ViewBinding implements Unbinder {

    public ChatRoomQuickMessageAdapter.ItemHolder target;

    @UiThread
    public ChatRoomQuickMessageAdapter$ItemHolder_ViewBinding(ChatRoomQuickMessageAdapter.ItemHolder target, View source) {
        this.target = target;

        // Throws if the id is missing or the view is not a TextView.
        target.tv_quick_message = Utils.findRequiredViewAsType(source, R.id.tv_quick_message, "field 'tv_quick_message'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ChatRoomQuickMessageAdapter.ItemHolder target = this.target;
        // A second unbind throws instead of clearing again.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.tv_quick_message = null;
    }
}
