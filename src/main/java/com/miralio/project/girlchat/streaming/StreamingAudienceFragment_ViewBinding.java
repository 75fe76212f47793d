package com.miralio.project.girlchat.streaming;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.lovesun.whistalk.R;

import e.c.b_2;
import e.c.c_2;

/**
 * Wires StreamingAudienceFragment's views and click handlers. The clickable views are kept in
 * fields so unbind can detach their listeners.
 */
public class StreamingAudienceFragment_ViewBinding implements Unbinder {
  public StreamingAudienceFragment target;

  public View viewIvBack;

  public View viewCbLike;

  @UiThread
  public StreamingAudienceFragment_ViewBinding(final StreamingAudienceFragment target, View source) {
    this.target = target;

    View view;
    target.iv_avatar = c_2.f(source, R.id.iv_avatar, "field 'iv_avatar'", ImageView.class);
    target.iv_background = c_2.f(source, R.id.iv_background, "field 'iv_background'", ImageView.class);
    view = c_2.e(source, R.id.iv_back, "field 'iv_back' and method 'onBackClick'");
    target.iv_back = c_2.c(view, R.id.iv_back, "field 'iv_back'", ImageView.class);
    // This reference is used only by unbind to clear the listener.
    viewIvBack = view;
    // Clicking back only finishes the activity. In online mode iv_back is GONE, so this fires only
    // after leaveRoom has already run.
    view.setOnClickListener(new b_2() {
      @Override
      public void a(View v) {
        target.onBackClick();
      }
    });
    target.tv_nickname = c_2.f(source, R.id.tv_nickname, "field 'tv_nickname'", TextView.class);
    target.tv_title = c_2.f(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    view = c_2.e(source, R.id.cb_like, "field 'cb_like' and method 'onLikeClick'");
    target.cb_like = c_2.c(view, R.id.cb_like, "field 'cb_like'", CheckBox.class);
    viewCbLike = view;
    // The CheckBox toggles itself on click. handleLikeResult later overwrites the checked state
    // from the server result.
    view.setOnClickListener(new b_2() {
      @Override
      public void a(View v) {
        target.onLikeClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    StreamingAudienceFragment target = this.target;
    // target is cleared first, so any second unbind fails fast here instead of touching null
    // fields.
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
