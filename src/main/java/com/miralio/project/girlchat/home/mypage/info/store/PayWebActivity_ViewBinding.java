/*
 * Connects PayWebActivity's toolbar, title view and WebView fields to the views in the inflated
 * layout, and clears those fields again on unbind. Each lookup uses a required-view helper that
 * finds the view by id and casts it to the field's type.
 */
package com.miralio.project.girlchat.home.mypage.info.store;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;

import com.lovesun.whistalk.R;

import butterknife.internal.Utils;

public class PayWebActivity_ViewBinding implements Unbinder {
  public PayWebActivity target;

  @UiThread
  public PayWebActivity_ViewBinding(PayWebActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.toolbar_title = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbar_title'", TextView.class);
    target.web_view = Utils.findRequiredViewAsType(source, R.id.webView, "field 'web_view'", WebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PayWebActivity target = this.target;
    // Clearing target first makes a second unbind call throw rather than silently repeating.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.toolbar_title = null;
    target.web_view = null;
  }
}
