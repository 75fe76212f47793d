/*
 * Wires the my-page fragment's layout to the fragment. The constructor looks up each required view
 * in the source hierarchy, stores typed references into the fragment's fields, and attaches click
 * listeners that forward taps to the fragment's handler methods. Most containers and text rows
 * route into the shared clickItem(View) handler, while photo, camera, share and edit taps go to
 * their own methods. Every view that gets a listener is also kept in this object's own fields, so
 * that unbind(), which may run only once, can detach each listener and null the fragment's view
 * fields.
 */
package com.miralio.project.girlchat.home.mypage;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.lovesun.whistalk.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MyPageFragment_ViewBinding implements Unbinder {
  /**
   * Fragment receiving the bindings. unbind() sets it to null, and that null is how a second
   * unbind() call is detected.
   */
  public MyPageFragment target;

  /**
   * These views are held here only so unbind() can remove their click listeners. Some of them,
   * such as the edit and trading-record views, have no matching field in the fragment.
   */
  public View viewPhoto;

  public View viewCamera;

  public View viewFans;

  public View viewFollows;

  public View viewStore;

  public View viewBenefit;

  public View viewStreamingRecord;

  public View viewVideoCall;

  public View viewUpdate;

  public View viewShare;

  public View viewEdit;

  public View viewTradingRecord;

  public View viewCallNotifications;

  public View viewMoreSettings;

  public View viewAbout;

  public View viewSupport;

  public View viewBeautySetting;

  /**
   * Must run on the UI thread with a source that contains every id below. findRequiredView fails,
   * using the given description string, as soon as one id is missing, and any fields assigned
   * before that point stay assigned.
   */
  @UiThread
  public MyPageFragment_ViewBinding(final MyPageFragment target, View source) {
    this.target = target;

    View view;
    // One lookup serves both the field and the listener. The description names both, so a missing
    // view reports which field and which method depend on it.
    view = Utils.findRequiredView(source, R.id.iv_photo, "field 'iv_photo' and method 'gotoProfileActivity'");
    // castView checks that the found view is an ImageView and fails with the field description
    // otherwise.
    target.iv_photo = Utils.castView(view, R.id.iv_photo, "field 'iv_photo'", ImageView.class);
    viewPhoto = view;
    // Debounced listener: a second tap that arrives before the main thread has re-enabled clicks
    // is ignored, so a quick double tap calls gotoProfileActivity once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.gotoProfileActivity();
      }
    });
    // Views bound without listeners are looked up and type-checked in a single call.
    target.tv_nickname = Utils.findRequiredViewAsType(source, R.id.tv_nickname, "field 'tv_nickname'", TextView.class);
    target.iv_photo_bg = Utils.findRequiredViewAsType(source, R.id.iv_photo_bg, "field 'iv_photo_bg'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.iv_camera, "field 'iv_camera' and method 'editPhoto'");
    target.iv_camera = Utils.castView(view, R.id.iv_camera, "field 'iv_camera'", ImageView.class);
    viewCamera = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.editPhoto();
      }
    });
    // Fans and follows share clickItem with the containers below. The tapped view v is passed
    // along, so the one handler receives which row was tapped.
    view = Utils.findRequiredView(source, R.id.tv_fans, "field 'tv_fans' and method 'clickItem'");
    target.tv_fans = Utils.castView(view, R.id.tv_fans, "field 'tv_fans'", TextView.class);
    viewFans = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickItem(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_follows, "field 'tv_follows' and method 'clickItem'");
    target.tv_follows = Utils.castView(view, R.id.tv_follows, "field 'tv_follows'", TextView.class);
    viewFollows = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickItem(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.container_store, "field 'container_store' and method 'clickItem'");
    // Bound as a plain View, so no type check is made for the store container.
    target.container_store = view;
    viewStore = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickItem(v);
      }
    });
    target.tv_store_points = Utils.findRequiredViewAsType(source, R.id.tv_store_points, "field 'tv_store_points'", TextView.class);
    view = Utils.findRequiredView(source, R.id.container_benefit, "field 'container_benefit' and method 'clickItem'");
    target.container_benefit = view;
    viewBenefit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickItem(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.container_streaming_record, "field 'container_streaming_record' and method 'clickItem'");
    target.container_streaming_record = view;
    viewStreamingRecord = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickItem(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.container_video_call, "field 'container_video_call' and method 'clickItem'");
    target.container_video_call = view;
    viewVideoCall = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickItem(v);
      }
    });
    // The version row, both switches and the version text get field references only, with no click
    // listener.
    target.container_version = Utils.findRequiredView(source, R.id.container_version, "field 'container_version'");
    target.switch_call_notifications = Utils.findRequiredViewAsType(source, R.id.switch_call_notifications, "field 'switch_call_notifications'", Switch.class);
    target.switch_video_call = Utils.findRequiredViewAsType(source, R.id.switch_video_call, "field 'switch_video_call'", Switch.class);
    target.tv_version = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'tv_version'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_update, "field 'btn_update' and method 'clickItem'");
    target.btn_update = Utils.castView(view, R.id.btn_update, "field 'btn_update'", Button.class);
    viewUpdate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickItem(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_share, "field 'iv_share' and method 'onShare'");
    target.iv_share = Utils.castView(view, R.id.iv_share, "field 'iv_share'", ImageView.class);
    viewShare = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onShare();
      }
    });
    // From here on, views are bound for clicks only. The fragment has no field for them, so each
    // view is kept only in this class, for unbind().
    view = Utils.findRequiredView(source, R.id.iv_edit, "method 'gotoEditProfileActivity'");
    viewEdit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.gotoEditProfileActivity();
      }
    });
    view = Utils.findRequiredView(source, R.id.container_trading_record, "method 'clickItem'");
    viewTradingRecord = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickItem(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.container_call_notifications, "method 'clickItem'");
    viewCallNotifications = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickItem(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.container_more_settings, "method 'clickItem'");
    viewMoreSettings = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickItem(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.container_about, "method 'clickItem'");
    viewAbout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickItem(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.container_support, "method 'clickItem'");
    viewSupport = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickItem(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.container_beauty_setting, "method 'clickItem'");
    viewBeautySetting = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickItem(v);
      }
    });
  }

  /**
   * Tears the bindings down in a fixed order. First it clears target so that a repeat call throws.
   * Then it nulls the fragment's view fields. Last, it detaches each listener, because every
   * anonymous listener captures the fragment and would otherwise keep it reachable from the views.
   */
  @Override
  @CallSuper
  public void unbind() {
    MyPageFragment target = this.target;
    // A second unbind() ends here, because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_photo = null;
    target.tv_nickname = null;
    target.iv_photo_bg = null;
    target.iv_camera = null;
    target.tv_fans = null;
    target.tv_follows = null;
    target.container_store = null;
    target.tv_store_points = null;
    target.container_benefit = null;
    target.container_streaming_record = null;
    target.container_video_call = null;
    target.container_version = null;
    target.switch_call_notifications = null;
    target.switch_video_call = null;
    target.tv_version = null;
    target.btn_update = null;
    target.iv_share = null;

    // Each saved view is read once more to remove its listener, then cleared so that this binding
    // no longer references the view.
    viewPhoto.setOnClickListener(null);
    viewPhoto = null;
    viewCamera.setOnClickListener(null);
    viewCamera = null;
    viewFans.setOnClickListener(null);
    viewFans = null;
    viewFollows.setOnClickListener(null);
    viewFollows = null;
    viewStore.setOnClickListener(null);
    viewStore = null;
    viewBenefit.setOnClickListener(null);
    viewBenefit = null;
    viewStreamingRecord.setOnClickListener(null);
    viewStreamingRecord = null;
    viewVideoCall.setOnClickListener(null);
    viewVideoCall = null;
    viewUpdate.setOnClickListener(null);
    viewUpdate = null;
    viewShare.setOnClickListener(null);
    viewShare = null;
    viewEdit.setOnClickListener(null);
    viewEdit = null;
    viewTradingRecord.setOnClickListener(null);
    viewTradingRecord = null;
    viewCallNotifications.setOnClickListener(null);
    viewCallNotifications = null;
    viewMoreSettings.setOnClickListener(null);
    viewMoreSettings = null;
    viewAbout.setOnClickListener(null);
    viewAbout = null;
    viewSupport.setOnClickListener(null);
    viewSupport = null;
    viewBeautySetting.setOnClickListener(null);
    viewBeautySetting = null;
  }
}
