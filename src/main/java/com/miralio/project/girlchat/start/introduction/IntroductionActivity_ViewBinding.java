/*
 * Connects IntroductionActivity to its layout: the constructor looks up the pager and indicator by
 * id, stores them in the activity's fields, and wires the skip button to skipIntroduction through
 * a debouncing listener. unbind reverses this, and the target field doubles as the guard against a
 * second unbind.
 */
package com.miralio.project.girlchat.start.introduction;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lovesun.whistalk.R;
import com.viewpagerindicator.CirclePageIndicator;

public class IntroductionActivity_ViewBinding implements Unbinder {
  public IntroductionActivity target;

  public View skipView;

  @UiThread
  public IntroductionActivity_ViewBinding(final IntroductionActivity target, View source) {
    this.target = target;

    View view;
    // A missing id or a view of another type makes this throw, with the field name in the message.
    target.view_pager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'view_pager'", ViewPager.class);
    target.indicator = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'indicator'", CirclePageIndicator.class);
    view = Utils.findRequiredView(source, R.id.btn_skip, "method 'skipIntroduction'");
    skipView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.skipIntroduction();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    IntroductionActivity target = this.target;
    // A null target means unbind already ran, so a repeated call fails at once instead of touching
    // cleared fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.view_pager = null;
    target.indicator = null;

    // Removing the listener stops the button from holding a reference to the activity.
    skipView.setOnClickListener(null);
    skipView = null;
  }
}
