/*
 * Binds a button row of the my-page list. The constructor finds the row's layout and label views
 * in the given item view and stores them on the holder. unbind() is allowed once and clears both
 * fields.
 */
package com.miralio.project.girlchat.home.mypage;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.lovesun.whistalk.R;

import butterknife.internal.Utils;

public class MyPageListAdapter$ButtonHolder_ViewBinding implements Unbinder {
  public MyPageListAdapter.ButtonHolder target;

  @UiThread
  public MyPageListAdapter$ButtonHolder_ViewBinding(MyPageListAdapter.ButtonHolder target,
      View source) {
    this.target = target;

    // The view with id layout is stored under layout_setting. The lookup fails with the
    // description if the id is absent.
    target.layout_setting = Utils.findRequiredView(source, R.id.layout, "field 'layout_setting'");
    target.tv_label = Utils.findRequiredViewAsType(source, R.id.tv_label, "field 'tv_label'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyPageListAdapter.ButtonHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layout_setting = null;
    target.tv_label = null;
  }
}
