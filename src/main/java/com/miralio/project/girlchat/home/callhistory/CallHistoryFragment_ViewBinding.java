/*
 * Binds the pager, the tab bar and the page title array of the call-history host, and clears the
 * two view fields on unbind. A second unbind throws IllegalStateException.
 */
package com.miralio.project.girlchat.home.callhistory;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;

import com.google.android.material.tabs.TabLayout;
import com.lovesun.whistalk.R;

import butterknife.internal.Utils;

public class CallHistoryFragment_ViewBinding implements Unbinder {
  public CallHistoryFragment target;

  @UiThread
  public CallHistoryFragment_ViewBinding(CallHistoryFragment target, View source) {
    this.target = target;

    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'tabLayout'", TabLayout.class);
    // The title array comes from resources rather than from the view tree, so unbind leaves it
    // set.
    target.call_history_page_titles = source.getContext().getResources().getStringArray(R.array.call_history_page_titles);
  }

  @Override
  @CallSuper
  public void unbind() {
    CallHistoryFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
    target.tabLayout = null;
  }
}
