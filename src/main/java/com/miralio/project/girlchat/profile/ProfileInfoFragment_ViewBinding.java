/*
 * Connects ProfileInfoFragment to its inflated layout: the constructor looks up each required view
 * by id, stores it in the fragment's fields and wires four text views to fragment click handlers,
 * and unbind reverses all of this. The four clickable views are also kept in this object's own
 * fields, because unbind needs them to detach listeners after the fragment's references are
 * cleared. The constructor needs a layout that is already inflated, and unbind may run only once.
 */
package com.miralio.project.girlchat.profile;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.lovesun.whistalk.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ProfileInfoFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until the first unbind; unbind uses null here to detect a repeated
   * call.
   */
  public ProfileInfoFragment target;

  public View fansCountView;

  public View callTimeView;

  public View getPointsView;

  public View getGiftsView;

  @UiThread
  public ProfileInfoFragment_ViewBinding(final ProfileInfoFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is absent from source, and the quoted text names the
    // field in that error message.
    target.layout_streaming = Utils.findRequiredView(source, R.id.layout_streaming, "field 'layout_streaming'");
    target.layout_tags = Utils.findRequiredView(source, R.id.layout_tags, "field 'layout_tags'");
    target.tv_intro = Utils.findRequiredViewAsType(source, R.id.tv_intro, "field 'tv_intro'", TextView.class);
    // One lookup serves both the field and the click handler, so the same View object is cast into
    // the TextView field and saved for unbind.
    view = Utils.findRequiredView(source, R.id.tv_fans_count, "field 'tv_fans_count' and method 'doSomething'");
    target.tv_fans_count = Utils.castView(view, R.id.tv_fans_count, "field 'tv_fans_count'", TextView.class);
    fansCountView = view;
    // The debouncing listener ignores further clicks that arrive right after one it has accepted,
    // so a quick double tap calls doSomething once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.doSomething();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_call_time, "field 'tv_call_time' and method 'doSomething2'");
    target.tv_call_time = Utils.castView(view, R.id.tv_call_time, "field 'tv_call_time'", TextView.class);
    callTimeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.doSomething2();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_get_points, "field 'tv_get_points' and method 'doSomething3'");
    target.tv_get_points = Utils.castView(view, R.id.tv_get_points, "field 'tv_get_points'", TextView.class);
    getPointsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.doSomething3();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_get_gifts, "field 'tv_get_gifts' and method 'doSomething4'");
    target.tv_get_gifts = Utils.castView(view, R.id.tv_get_gifts, "field 'tv_get_gifts'", TextView.class);
    getGiftsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.doSomething4();
      }
    });
    // The three favourite-tag views form one list in the order first, second, third; since each
    // lookup is required, the list holds all three.
    target.tv_tags_list = Utils.listFilteringNull(new TextView[]{
        Utils.findRequiredViewAsType(source, R.id.tv_favorite_first, "field 'tv_tags_list'", TextView.class),
        Utils.findRequiredViewAsType(source, R.id.tv_favorite_second, "field 'tv_tags_list'", TextView.class),
        Utils.findRequiredViewAsType(source, R.id.tv_favorite_third, "field 'tv_tags_list'", TextView.class)});
  }

  @Override
  @CallSuper
  public void unbind() {
    ProfileInfoFragment target = this.target;
    // Clearing target before the fields means a second unbind fails here instead of touching
    // released views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layout_streaming = null;
    target.layout_tags = null;
    target.tv_intro = null;
    target.tv_fans_count = null;
    target.tv_call_time = null;
    target.tv_get_points = null;
    target.tv_get_gifts = null;
    target.tv_tags_list = null;

    // Listeners are detached through the saved views, because the fragment's own fields were
    // already nulled above.
    fansCountView.setOnClickListener(null);
    fansCountView = null;
    callTimeView.setOnClickListener(null);
    callTimeView = null;
    getPointsView.setOnClickListener(null);
    getPointsView = null;
    getGiftsView.setOnClickListener(null);
    getGiftsView = null;
  }
}
