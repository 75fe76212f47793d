/*
 * Binds StreamingActivity's preview container and HUD view, and resolves its dimming colour from
 * resources. unbind clears the two view fields once and throws if it is called again.
 */
package com.miralio.project.girlchat.streaming;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.core.content.ContextCompat;

import butterknife.Unbinder;

import com.lovesun.whistalk.R;

import butterknife.internal.Utils;

public class StreamingActivity_ViewBinding implements Unbinder {
  public StreamingActivity target;

  @UiThread
  public StreamingActivity_ViewBinding(StreamingActivity target, View source) {
    this.target = target;

    target.container_preview = Utils.findRequiredViewAsType(source, R.id.container_preview, "field 'container_preview'", FrameLayout.class);
    target.container_hud = Utils.findRequiredView(source, R.id.container_hud, "field 'container_hud'");
    // The colour is resolved once with ContextCompat; as a primitive, it stays set after unbind.
    target.grayTransparentColor = ContextCompat.getColor(source.getContext(), R.color.grayTransparentColor);
  }

  @Override
  @CallSuper
  public void unbind() {
    StreamingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.container_preview = null;
    target.container_hud = null;
  }
}
