/*
 * Attaches the prompt row holder to its inflated item view by looking up the required TextView
 * tv_message. Lookup fails fast if the layout lacks that view, and unbind releases the reference
 * when the row is discarded.
 */
package com.miralio.project.girlchat.streaming;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lovesun.whistalk.R;

public class StreamingMessageAdapter$StreamingMessagePromptViewHolder_ViewBinding implements Unbinder {
  public StreamingMessageAdapter.StreamingMessagePromptViewHolder target;

  @UiThread
  public StreamingMessageAdapter$StreamingMessagePromptViewHolder_ViewBinding(
      StreamingMessageAdapter.StreamingMessagePromptViewHolder target, View source) {
    this.target = target;

    target.tv_message = Utils.findRequiredViewAsType(source, R.id.tv_message, "field 'tv_message'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StreamingMessageAdapter.StreamingMessagePromptViewHolder target = this.target;
    // A repeated unbind throws, because target is already null. The binding keeps no reference to
    // the holder once release has run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_message = null;
  }
}
