/*
 * Connects StreamingEndFragment to its layout. The constructor finds each required view by id,
 * stores it in the fragment, and wires the back icon to onBackClick through a debouncing listener
 * that drops rapid repeat taps. unbind nulls all those fields and detaches the listener, and it
 * throws if it runs twice.
 */
package com.miralio.project.girlchat.streaming;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.lovesun.whistalk.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class StreamingEndFragment_ViewBinding implements Unbinder {
  public StreamingEndFragment target;

  public View viewIvBack;

  @UiThread
  public StreamingEndFragment_ViewBinding(final StreamingEndFragment target, View source) {
    this.target = target;

    View view;
    target.tv_time = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tv_time'", TextView.class);
    target.iv_avatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'iv_avatar'", ImageView.class);
    target.tv_session = Utils.findRequiredViewAsType(source, R.id.tv_session, "field 'tv_session'", TextView.class);
    target.tv_diamond = Utils.findRequiredViewAsType(source, R.id.tv_diamond, "field 'tv_diamond'", TextView.class);
    target.tv_people = Utils.findRequiredViewAsType(source, R.id.tv_people, "field 'tv_people'", TextView.class);
    target.tv_fans = Utils.findRequiredViewAsType(source, R.id.tv_fans, "field 'tv_fans'", TextView.class);
    // The back icon is fetched as a plain view, so it can be cast into iv_back and also kept in
    // viewIvBack, which unbind needs in order to remove the listener.
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'iv_back' and method 'onBackClick'");
    target.iv_back = Utils.castView(view, R.id.iv_back, "field 'iv_back'", ImageView.class);
    viewIvBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBackClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    StreamingEndFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target before the field resets lets the check above catch a repeat call.
    this.target = null;

    target.tv_time = null;
    target.iv_avatar = null;
    target.tv_session = null;
    target.tv_diamond = null;
    target.tv_people = null;
    target.tv_fans = null;
    target.iv_back = null;

    viewIvBack.setOnClickListener(null);
    viewIvBack = null;
  }
}
