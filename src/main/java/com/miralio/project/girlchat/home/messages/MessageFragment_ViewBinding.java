/*
 * Binds MessageFragment's views from an inflated root and wires two clicks. It finds the optional
 * list and the two required text views, then attaches debounced listeners that call
 * navigateToBenefit and toChatRoom on the target. unbind() later nulls the target's fields and
 * detaches both listeners. It may run only once per binding.
 */
package com.miralio.project.girlchat.home.messages;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lovesun.whistalk.R;

public final class MessageFragment_ViewBinding implements Unbinder {
  public MessageFragment target;

  /**
   * Kept so unbind can remove the click listener from this view once the target's fields are
   * cleared.
   */
  public View viewMessageRate;

  public View viewMassMessage;

  @UiThread
  public MessageFragment_ViewBinding(final MessageFragment target, View source) {
    this.target = target;

    View view;
    // An optional lookup, so rv_messages stays null if the layout has no such id and nothing
    // throws.
    target.rv_messages = Utils.findOptionalViewAsType(source, R.id.rv_messages, "field 'rv_messages'", RecyclerView.class);
    // A required lookup, which throws if the layout lacks this id because the click method needs
    // the view.
    view = Utils.findRequiredView(source, R.id.tv_message_rate, "method 'navigateToBenefit'");
    target.tv_message_rate = Utils.castView(view, R.id.tv_message_rate, "field 'tv_message_rate'", TextView.class);
    viewMessageRate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.navigateToBenefit();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_mass_message, "method 'toChatRoom'");
    target.tv_mass_message = Utils.castView(view, R.id.tv_mass_message, "field 'tv_mass_message'", TextView.class);
    viewMassMessage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.toChatRoom();
      }
    });
  }

  @Override
  public void unbind() {
    MessageFragment target = this.target;
    // A second unbind throws, since the target reference is nulled the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rv_messages = null;
    target.tv_message_rate = null;
    target.tv_mass_message = null;

    // Removing the listeners drops the anonymous classes that hold the fragment, so the views no
    // longer keep it alive.
    viewMessageRate.setOnClickListener(null);
    viewMessageRate = null;
    viewMassMessage.setOnClickListener(null);
    viewMassMessage = null;
  }
}
