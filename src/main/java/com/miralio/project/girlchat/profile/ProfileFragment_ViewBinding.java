/*
 * Connects a ProfileFragment to its layout. The constructor fills the fragment's view fields from
 * the source view, loads colors and drawables from the source's Context, and attaches debounced
 * click listeners that call like, onShare, clickVoiceIntro, showFullscreenImage and showGuard on
 * the fragment. The clickable views are kept in fields so unbind can detach their listeners.
 * unbind clears the fragment's view fields and those stored views. It can run only once per
 * binding.
 */
package com.miralio.project.girlchat.profile;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;
import com.lovesun.whistalk.R;

public class ProfileFragment_ViewBinding implements Unbinder {
  /**
   * Non-null only while bound. unbind sets it to null, and a second unbind throws.
   */
  public ProfileFragment target;

  /**
   * Kept so unbind can remove the listener that points back into the fragment. The other four view
   * fields serve the same purpose for their clicks.
   */
  public View followView;

  public View shareView;

  public View playView;

  public View avatarView;

  public View guardAvatarView;

  @UiThread
  public ProfileFragment_ViewBinding(final ProfileFragment target, View source) {
    this.target = target;

    View view;
    // All color and drawable lookups below use the Context of the bound view.
    Context context = source.getContext();
    target.transparent_white_percent_50 = ContextCompat.getColor(context, R.color.transparent_white_percent_50);
    target.greyish = ContextCompat.getColorStateList(context, R.color.greyish);
    // A required lookup fails if the id is absent from the layout or the view is not of the given
    // class. The quoted text names the field in that failure.
    target.group_call_rate = Utils.findRequiredViewAsType(source, R.id.group_call_rate, "field 'group_call_rate'", Group.class);
    target.group_guard = Utils.findRequiredViewAsType(source, R.id.group_guard, "field 'group_guard'", Group.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.toolbar_title = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbar_title'", TextView.class);
    target.tv_call_voice_rate = Utils.findRequiredViewAsType(source, R.id.tv_call_voice_rate, "field 'tv_call_voice_rate'", TextView.class);
    target.tv_call_video_rate = Utils.findRequiredViewAsType(source, R.id.tv_call_video_rate, "field 'tv_call_video_rate'", TextView.class);
    target.tv_message_rate = Utils.findRequiredViewAsType(source, R.id.tv_message_rate, "field 'tv_message_rate'", TextView.class);
    // Found and cast in two steps because the same view is also stored in followView and given a
    // click listener.
    view = Utils.findRequiredView(source, R.id.cb_follow, "field 'cb_follow' and method 'like'");
    target.cb_follow = Utils.castView(view, R.id.cb_follow, "field 'cb_follow'", CheckBox.class);
    followView = view;
    // DebouncingOnClickListener filters rapid repeat clicks, so a quick double tap calls like
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Passes the clicked view on to like. The other handlers take no argument.
        target.like(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_share, "field 'iv_share' and method 'onShare'");
    target.iv_share = Utils.castView(view, R.id.iv_share, "field 'iv_share'", ImageView.class);
    shareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onShare();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_play, "field 'iv_play' and method 'clickVoiceIntro'");
    target.iv_play = Utils.castView(view, R.id.iv_play, "field 'iv_play'", ImageView.class);
    playView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickVoiceIntro();
      }
    });
    // Plain field lookups with no click handling.
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'tabLayout'", TabLayout.class);
    target.profile_call_nav = Utils.findRequiredViewAsType(source, R.id.profile_call_nav, "field 'profile_call_nav'", BottomNavigationViewEx.class);
    target.iv_header_background = Utils.findRequiredViewAsType(source, R.id.iv_header_background, "field 'iv_header_background'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.iv_avatar, "field 'iv_avatar' and method 'showFullscreenImage'");
    target.iv_avatar = Utils.castView(view, R.id.iv_avatar, "field 'iv_avatar'", ImageView.class);
    avatarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showFullscreenImage();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_guard_avatar, "field 'iv_guard_avatar' and method 'showGuard'");
    target.iv_guard_avatar = Utils.castView(view, R.id.iv_guard_avatar, "field 'iv_guard_avatar'", ImageView.class);
    guardAvatarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showGuard();
      }
    });
    // Drawables are loaded once per binding. unbind does not clear them or the two colors.
    target.ic_navigate_before_24dp = ContextCompat.getDrawable(context, R.drawable.ic_navigate_before_24dp);
    target.ic_phone = ContextCompat.getDrawable(context, R.drawable.ic_phone);
    target.ic_facetime = ContextCompat.getDrawable(context, R.drawable.ic_facetime);
    target.ic_message = ContextCompat.getDrawable(context, R.drawable.ic_message);
    target.ic_volume_up = ContextCompat.getDrawable(context, R.drawable.ic_volume_up);
    target.ic_volume_mute = ContextCompat.getDrawable(context, R.drawable.ic_volume_mute);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copies the target into a local so the field can be cleared before the fragment's fields are
    // reset.
    ProfileFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only view references are nulled, so the fragment must not touch these views after unbind.
    target.group_call_rate = null;
    target.group_guard = null;
    target.toolbar = null;
    target.toolbar_title = null;
    target.tv_call_voice_rate = null;
    target.tv_call_video_rate = null;
    target.tv_message_rate = null;
    target.cb_follow = null;
    target.iv_share = null;
    target.iv_play = null;
    target.tabLayout = null;
    target.profile_call_nav = null;
    target.iv_header_background = null;
    target.iv_avatar = null;
    target.iv_guard_avatar = null;

    // Each listener is removed before its view reference is dropped, so a late click cannot call
    // into the fragment.
    followView.setOnClickListener(null);
    followView = null;
    shareView.setOnClickListener(null);
    shareView = null;
    playView.setOnClickListener(null);
    playView = null;
    avatarView.setOnClickListener(null);
    avatarView = null;
    guardAvatarView.setOnClickListener(null);
    guardAvatarView = null;
  }
}
