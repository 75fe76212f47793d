/*
 * Connects TransactionPagerFragment's pager and tab views to the inflated layout and clears them
 * on unbind.
 */
package com.miralio.project.girlchat.home.mypage.info.transaction;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.lovesun.whistalk.R;

public class TransactionPagerFragment_ViewBinding implements Unbinder {
  public TransactionPagerFragment target;

  @UiThread
  public TransactionPagerFragment_ViewBinding(TransactionPagerFragment target, View source) {
    this.target = target;

    // Both views are required, so a missing or wrongly typed view fails here at bind time.
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'tabLayout'", TabLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TransactionPagerFragment target = this.target;
    // Unbinding twice throws; target is nulled before the fields so that a repeated call hits this
    // check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
    target.tabLayout = null;
  }
}
