/*
 * Connects a BeautySettingFragment to its inflated layout: the constructor stores the reminder
 * text view into the fragment and routes back-button clicks to onBackClick, and unbind undoes
 * both. The constructor must run first, and unbind may run only once.
 */
package com.miralio.project.girlchat.home.mypage.info.beauty;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lovesun.whistalk.R;

public class BeautySettingFragment_ViewBinding implements Unbinder {
  public BeautySettingFragment target;

  public View ivBackView;

  @UiThread
  public BeautySettingFragment_ViewBinding(final BeautySettingFragment target, View source) {
    this.target = target;

    View view;
    target.tv_remind = Utils.findRequiredViewAsType(source, R.id.tv_remind, "field 'tv_remind'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onBackClick'");
    ivBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BeautySettingFragment target = this.target;
    // A second unbind throws here because target was already cleared. Nulling the fragment's field
    // and removing the click listener drops the references that tie the fragment and its old views
    // together.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_remind = null;

    ivBackView.setOnClickListener(null);
    ivBackView = null;
  }
}
