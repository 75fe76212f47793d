/*
 * Connects StreamingAudienceFragment to its inflated layout. The constructor looks up each
 * required view by id and stores it in the fragment's fields. It wires the back icon and the like
 * box to onBackClick and onLikeClick through debouncing listeners that drop rapid repeat taps.
 * unbind reverses this: it nulls the fragment's view fields and detaches both listeners, so the
 * views no longer reference the fragment.
 */
package com.miralio.project.girlchat.streaming;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.lovesun.whistalk.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class StreamingAudienceFragment_ViewBinding implements Unbinder {
  public StreamingAudienceFragment target;

  public View viewIvBack;

  public View viewCbLike;

  @UiThread
  public StreamingAudienceFragment_ViewBinding(final StreamingAudienceFragment target, View source) {
    this.target = target;

    View view;
    target.iv_avatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'iv_avatar'", ImageView.class);
    target.iv_background = Utils.findRequiredViewAsType(source, R.id.iv_background, "field 'iv_background'", ImageView.class);
    // iv_back and cb_like are first looked up as plain views, so the same reference can be cast
    // into the field and also kept in viewIvBack or viewCbLike for detaching later.
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'iv_back' and method 'onBackClick'");
    target.iv_back = Utils.castView(view, R.id.iv_back, "field 'iv_back'", ImageView.class);
    viewIvBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBackClick();
      }
    });
    target.tv_nickname = Utils.findRequiredViewAsType(source, R.id.tv_nickname, "field 'tv_nickname'", TextView.class);
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    view = Utils.findRequiredView(source, R.id.cb_like, "field 'cb_like' and method 'onLikeClick'");
    target.cb_like = Utils.castView(view, R.id.cb_like, "field 'cb_like'", CheckBox.class);
    viewCbLike = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLikeClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    StreamingAudienceFragment target = this.target;
    // Clearing target first makes a second unbind call fail here instead of touching fields that
    // are already nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_avatar = null;
    target.iv_background = null;
    target.iv_back = null;
    target.tv_nickname = null;
    target.tv_title = null;
    target.cb_like = null;

    viewIvBack.setOnClickListener(null);
    viewIvBack = null;
    viewCbLike.setOnClickListener(null);
    viewCbLike = null;
  }
}
