/*
 * Binds StoreFragment's tab, pager, count and account views, loads the page-title string array and
 * wires two click listeners. layout_no_bind_account is both a field and the trigger for
 * onBindAccountClick. btn_client_service is kept only here, to call sendEmail. Both clickable
 * views are held in this object so unbind can detach their listeners after it nulls the fragment's
 * fields.
 */
package com.miralio.project.girlchat.home.mypage.info.store;

import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;

import com.google.android.material.tabs.TabLayout;
import com.lovesun.whistalk.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class StoreFragment_ViewBinding implements Unbinder {
  public StoreFragment target;

  public View noBindAccountView;

  public View clientServiceView;

  @UiThread
  public StoreFragment_ViewBinding(StoreFragment target, View source) {
    this.target = target;

    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'tabLayout'", TabLayout.class);
    target.tv_my_diamond = Utils.findRequiredViewAsType(source, R.id.tv_my_diamond, "field 'tv_my_diamond'", TextView.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
    View view;
    view = Utils.findRequiredView(source, R.id.layout_no_bind_account, "field 'layout_no_bind_account' and method 'onBindAccountClick'");
    target.layout_no_bind_account = view;
    noBindAccountView = view;
    // ButterKnife's debouncing listener ignores further clicks that arrive before the first one
    // has been handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBindAccountClick();
      }
    });
    target.layout_bind_account = Utils.findRequiredView(source, R.id.layout_bind_account, "field 'layout_bind_account'");
    target.tv_account = Utils.findRequiredViewAsType(source, R.id.tv_account, "field 'tv_account'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_client_service, "method 'sendEmail'");
    clientServiceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendEmail();
      }
    });

    // The titles are read from resources at bind time, so store_page_titles is ready before any
    // product groups arrive.
    Resources res = source.getContext().getResources();
    target.store_page_titles = res.getStringArray(R.array.store_page_titles);
  }

  @Override
  @CallSuper
  public void unbind() {
    StoreFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tabLayout = null;
    target.tv_my_diamond = null;
    target.viewPager = null;
    target.layout_no_bind_account = null;
    target.layout_bind_account = null;
    target.tv_account = null;

    // Removing the listeners stops the detached views from calling back into the fragment after
    // unbind.
    noBindAccountView.setOnClickListener(null);
    noBindAccountView = null;
    clientServiceView.setOnClickListener(null);
    clientServiceView = null;
  }
}
