/*
 * Connects MoreSettingFragment to its layout. Three views are stored on fragment fields, and
 * debounced click listeners are attached to five rows, which call navigateToInvoice, logout,
 * navigateBlockList, clickPrivateSetting and deleteUser. Every lookup is required, so a missing id
 * or a wrong type fails when the constructor runs. unbind nulls the three fields, detaches all
 * five listeners and throws if called again.
 */
package com.miralio.project.girlchat.home.mypage.info.moresetting;

import android.view.View;
import android.widget.Switch;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lovesun.whistalk.R;

public class MoreSettingFragment_ViewBinding implements Unbinder {
  public MoreSettingFragment target;

  /**
   * These five fields keep each clickable row reachable in unbind, including the block, private
   * and delete rows that have no field on the fragment.
   */
  public View viewLayoutInvoice;

  public View viewLayoutLogout;

  public View viewLayoutDeleteUser;

  public View viewLayoutBlock;

  public View viewLayoutPrivate;

  @UiThread
  public MoreSettingFragment_ViewBinding(final MoreSettingFragment target, View source) {
    this.target = target;

    View view;
    // This single lookup fills both the layout_invoice field and the row whose click calls
    // navigateToInvoice.
    view = Utils.findRequiredView(source, R.id.layout_invoice, "field 'layout_invoice' and method 'navigateToInvoice'");
    target.layout_invoice = view;
    viewLayoutInvoice = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.navigateToInvoice();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_logout, "field 'layout_logout' and method 'logout'");
    target.layout_logout = view;
    viewLayoutLogout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.logout();
      }
    });
    // The switch gets no listener here; its check-change listener is set in setPrivateChecked.
    target.switch_private = Utils.findRequiredViewAsType(source, R.id.switch_private, "field 'switch_private'", Switch.class);
    view = Utils.findRequiredView(source, R.id.layout_block, "method 'navigateBlockList'");
    viewLayoutBlock = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.navigateBlockList();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_private, "method 'clickPrivateSetting'");
    viewLayoutPrivate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickPrivateSetting();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_delete_user, "method 'deleteUser'");
    viewLayoutDeleteUser = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.deleteUser();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MoreSettingFragment target = this.target;
    // Rejects a second unbind after the target was cleared.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.layout_invoice = null;
    target.layout_logout = null;
    target.switch_private = null;

    // Each stored row has its listener removed so it no longer references the fragment.
    viewLayoutInvoice.setOnClickListener(null);
    viewLayoutInvoice = null;
    viewLayoutLogout.setOnClickListener(null);
    viewLayoutLogout = null;
    viewLayoutBlock.setOnClickListener(null);
    viewLayoutBlock = null;
    viewLayoutPrivate.setOnClickListener(null);
    viewLayoutPrivate = null;
    viewLayoutDeleteUser.setOnClickListener(null);
    viewLayoutDeleteUser = null;
  }
}
