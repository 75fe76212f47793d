/*
 * Binds the policy row holder's tv_message field to the view with that id inside source, and
 * clears it on unbind. A missing view, or one of the wrong type, fails at construction rather than
 * at first use.
 */
package com.miralio.project.girlchat.streaming;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lovesun.whistalk.R;

public class StreamingMessageAdapter$StreamingMessagePolicyViewHolder_ViewBinding implements Unbinder {
  public StreamingMessageAdapter.StreamingMessagePolicyViewHolder target;

  @UiThread
  public StreamingMessageAdapter$StreamingMessagePolicyViewHolder_ViewBinding(
      StreamingMessageAdapter.StreamingMessagePolicyViewHolder target, View source) {
    this.target = target;

    target.tv_message = Utils.findRequiredViewAsType(source, R.id.tv_message, "field 'tv_message'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StreamingMessageAdapter.StreamingMessagePolicyViewHolder target = this.target;
    // The null check guards against a double release. Setting this.target to null before clearing
    // the field leaves the binding holding nothing after the call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_message = null;
  }
}
