/*
 * Connects StreamingFragment to its layout. The constructor finds each required view by id and
 * stores most of them in the fragment's fields. For each clickable view it attaches a debouncing
 * listener that forwards to a fragment method and drops rapid repeat taps. Each clickable view is
 * also kept in a view field of this class, because unbind must later remove its listener. unbind
 * nulls the fragment's fields and these references, and it throws if called again.
 */
package com.miralio.project.girlchat.streaming;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.airbnb.lottie.LottieAnimationView;
import com.lovesun.whistalk.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class StreamingFragment_ViewBinding implements Unbinder {
  public StreamingFragment target;

  /**
   * These references exist only so unbind can detach the click listeners; the constructor sets
   * them and unbind nulls them.
   */
  public View viewIvMenu;

  public View viewTvNickname;

  public View viewIvGift;

  public View viewCbLike;

  public View viewIvPhoto;

  public View viewIvChangeText;

  public View viewTvMessage;

  public View viewClView;

  public View viewIvClose;

  @UiThread
  public StreamingFragment_ViewBinding(final StreamingFragment target, View source) {
    this.target = target;

    View view;
    // Clickable views are found as plain views and then cast into the fragment field, so one
    // reference serves both the field and the listener. A missing id or a wrong view type makes
    // the lookup throw with the quoted description.
    view = Utils.findRequiredView(source, R.id.iv_menu, "field 'iv_menu' and method 'onMenuClick'");
    target.iv_menu = Utils.castView(view, R.id.iv_menu, "field 'iv_menu'", ImageView.class);
    viewIvMenu = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onMenuClick();
      }
    });
    // The nickname text and the photo below both forward to onNicknameClick, so a change to that
    // handler affects both.
    view = Utils.findRequiredView(source, R.id.tv_nickname, "field 'tv_nickname' and method 'onNicknameClick'");
    target.tv_nickname = Utils.castView(view, R.id.tv_nickname, "field 'tv_nickname'", TextView.class);
    viewTvNickname = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNicknameClick();
      }
    });
    // Views with no click handler are looked up and cast in one step.
    target.rv_audience = Utils.findRequiredViewAsType(source, R.id.rv_audience, "field 'rv_audience'", RecyclerView.class);
    target.tv_live_benefits = Utils.findRequiredViewAsType(source, R.id.tv_live_benefits, "field 'tv_live_benefits'", TextView.class);
    target.tv_audience_number = Utils.findRequiredViewAsType(source, R.id.tv_audience_number, "field 'tv_audience_number'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_gift, "field 'iv_gift' and method 'onGiftClick'");
    target.iv_gift = Utils.castView(view, R.id.iv_gift, "field 'iv_gift'", ImageView.class);
    viewIvGift = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onGiftClick();
      }
    });
    target.tv_marquee = Utils.findRequiredViewAsType(source, R.id.tv_marquee, "field 'tv_marquee'", TextView.class);
    // The like box gets a plain click listener, so onLikeClick runs on a tap in addition to the
    // box toggling its own checked state.
    view = Utils.findRequiredView(source, R.id.cb_like, "field 'cb_like' and method 'onLikeClick'");
    target.cb_like = Utils.castView(view, R.id.cb_like, "field 'cb_like'", CheckBox.class);
    viewCbLike = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLikeClick();
      }
    });
    // Second entry point to onNicknameClick, reached from the photo.
    view = Utils.findRequiredView(source, R.id.iv_photo, "field 'iv_photo' and method 'onNicknameClick'");
    target.iv_photo = Utils.castView(view, R.id.iv_photo, "field 'iv_photo'", ImageView.class);
    viewIvPhoto = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNicknameClick();
      }
    });
    target.iv_chat = Utils.findRequiredViewAsType(source, R.id.iv_chat, "field 'iv_chat'", ImageView.class);
    target.edit_message = Utils.findRequiredViewAsType(source, R.id.edit_message, "field 'edit_message'", EditText.class);
    target.rv_message = Utils.findRequiredViewAsType(source, R.id.rv_message, "field 'rv_message'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.iv_change_text, "field 'iv_change_text' and method 'onChangeTextClick'");
    target.iv_change_text = Utils.castView(view, R.id.iv_change_text, "field 'iv_change_text'", ImageView.class);
    viewIvChangeText = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onChangeTextClick();
      }
    });
    target.tv_limit = Utils.findRequiredViewAsType(source, R.id.tv_limit, "field 'tv_limit'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_message, "field 'tv_message' and method 'onScrollDownClick'");
    target.tv_message = Utils.castView(view, R.id.tv_message, "field 'tv_message'", TextView.class);
    viewTvMessage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onScrollDownClick();
      }
    });
    target.tv_connection_state = Utils.findRequiredViewAsType(source, R.id.tv_connection_state, "field 'tv_connection_state'", TextView.class);
    // The whole cl_view container is clickable and forwards to onViewHideSoftKeyboardClick, so a
    // tap on any area that no child view consumes reaches this handler.
    view = Utils.findRequiredView(source, R.id.cl_view, "field 'cl_view' and method 'onViewHideSoftKeyboardClick'");
    target.cl_view = Utils.castView(view, R.id.cl_view, "field 'cl_view'", ConstraintLayout.class);
    viewClView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewHideSoftKeyboardClick();
      }
    });
    target.animation_view = Utils.findRequiredViewAsType(source, R.id.animation_view, "field 'animation_view'", LottieAnimationView.class);
    // iv_close has no field in the fragment and only its listener is bound, so viewIvClose is the
    // only reference unbind can use to detach it.
    view = Utils.findRequiredView(source, R.id.iv_close, "method 'onCloseClick'");
    viewIvClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCloseClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    StreamingFragment target = this.target;
    // A second call throws here because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fragment's view fields are nulled first, so it holds no views after its view is
    // destroyed. Then each listener is removed, so the views hold no reference back to the
    // fragment.
    target.iv_menu = null;
    target.tv_nickname = null;
    target.rv_audience = null;
    target.tv_live_benefits = null;
    target.tv_audience_number = null;
    target.iv_gift = null;
    target.tv_marquee = null;
    target.cb_like = null;
    target.iv_photo = null;
    target.iv_chat = null;
    target.edit_message = null;
    target.rv_message = null;
    target.iv_change_text = null;
    target.tv_limit = null;
    target.tv_message = null;
    target.tv_connection_state = null;
    target.cl_view = null;
    target.animation_view = null;

    viewIvMenu.setOnClickListener(null);
    viewIvMenu = null;
    viewTvNickname.setOnClickListener(null);
    viewTvNickname = null;
    viewIvGift.setOnClickListener(null);
    viewIvGift = null;
    viewCbLike.setOnClickListener(null);
    viewCbLike = null;
    viewIvPhoto.setOnClickListener(null);
    viewIvPhoto = null;
    viewIvChangeText.setOnClickListener(null);
    viewIvChangeText = null;
    viewTvMessage.setOnClickListener(null);
    viewTvMessage = null;
    viewClView.setOnClickListener(null);
    viewClView = null;
    viewIvClose.setOnClickListener(null);
    viewIvClose = null;
  }
}
