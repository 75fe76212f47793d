/*
 * Binds a switch row of the my-page list by storing its label TextView and Switch on the holder.
 * unbind() may run once, throws on any later call, and clears both fields so the holder drops the
 * views.
 */
package com.miralio.project.girlchat.home.mypage;

import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.lovesun.whistalk.R;

import butterknife.internal.Utils;

public class MyPageListAdapter$SwitchHolder_ViewBinding implements Unbinder {
  public MyPageListAdapter.SwitchHolder target;

  @UiThread
  public MyPageListAdapter$SwitchHolder_ViewBinding(MyPageListAdapter.SwitchHolder target,
      View source) {
    this.target = target;

    target.tv_label = Utils.findRequiredViewAsType(source, R.id.tv_label, "field 'tv_label'", TextView.class);
    // findRequiredViewAsType fails if the id is missing or if the view is not a Switch.
    target.switch_btn = Utils.findRequiredViewAsType(source, R.id.switch_btn, "field 'switch_btn'", Switch.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyPageListAdapter.SwitchHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_label = null;
    target.switch_btn = null;
  }
}
