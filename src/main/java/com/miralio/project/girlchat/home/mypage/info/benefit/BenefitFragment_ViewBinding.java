/*
 * Connects a BenefitFragment to its inflated layout. The constructor looks up every annotated
 * view, assigns the fragment's fields, and attaches debounced click listeners that call the
 * fragment's handlers. Four views both fill a field and take clicks, and three only take clicks.
 * Clickable views are also kept in this class's own fields, so unbind can detach their listeners
 * after it nulls the fragment's fields.
 */
package com.miralio.project.girlchat.home.mypage.info.benefit;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lovesun.whistalk.R;

public class BenefitFragment_ViewBinding implements Unbinder {
  public BenefitFragment target;

  /**
   * Each of these view fields exists so unbind can remove that view's listener. This is the only
   * reference kept for tv_call, tv_video_call and tv_message, which have no field in the fragment.
   */
  public View layoutRuleView;

  public View layoutAccountView;

  public View layoutRecordView;

  public View btnPayoutView;

  public View tvCallView;

  public View tvVideoCallView;

  public View tvMessageView;

  @UiThread
  public BenefitFragment_ViewBinding(final BenefitFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws IllegalStateException with the given description when the id is
    // absent, so a layout missing any of these ids fails at bind time rather than on first use.
    target.layout_cash = Utils.findRequiredView(source, R.id.layout_cash, "field 'layout_cash'");
    view = Utils.findRequiredView(source, R.id.layout_rule, "field 'layout_rule' and method 'gotoRule'");
    target.layout_rule = view;
    layoutRuleView = view;
    // The debouncing listener drops taps that follow a handled tap too closely, so a quick double
    // tap on a row starts one activity, not two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.gotoRule();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_account, "field 'layout_account' and method 'gotoAccount'");
    target.layout_account = view;
    layoutAccountView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.gotoAccount();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_record, "field 'layout_record' and method 'gotoRecord'");
    target.layout_record = view;
    layoutRecordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.gotoRecord();
      }
    });
    target.tv_video_num_per = Utils.findRequiredViewAsType(source, R.id.tv_video_num_per, "field 'tv_video_num_per'", TextView.class);
    target.tv_audio_num_per = Utils.findRequiredViewAsType(source, R.id.tv_audio_num_per, "field 'tv_audio_num_per'", TextView.class);
    target.tv_message_rate = Utils.findRequiredViewAsType(source, R.id.tv_message_rate, "field 'tv_message_rate'", TextView.class);
    target.tv_received_points = Utils.findRequiredViewAsType(source, R.id.tv_received_points, "field 'tv_received_points'", TextView.class);
    target.tv_points = Utils.findRequiredViewAsType(source, R.id.tv_points, "field 'tv_points'", TextView.class);
    target.tv_cash_out_hint = Utils.findRequiredViewAsType(source, R.id.tv_cash_out_hint, "field 'tv_cash_out_hint'", TextView.class);
    target.tv_cash = Utils.findRequiredViewAsType(source, R.id.tv_cash, "field 'tv_cash'", TextView.class);
    target.tv_account_status = Utils.findRequiredViewAsType(source, R.id.tv_account_status, "field 'tv_account_status'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_payout, "field 'btn_payout' and method 'payout'");
    // castView checks that the view is a Button before storing it in the fragment; the listener is
    // attached to the uncast view.
    target.btn_payout = Utils.castView(view, R.id.btn_payout, "field 'btn_payout'", Button.class);
    btnPayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.payout();
      }
    });
    // Bound only for clicks; the handler reads the view model, not a view field.
    view = Utils.findRequiredView(source, R.id.tv_call, "method 'setAudioRate'");
    tvCallView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setAudioRate();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_video_call, "method 'setVideoRate'");
    tvVideoCallView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setVideoRate();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_message, "method 'setMessageRate'");
    tvMessageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setMessageRate();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BenefitFragment target = this.target;
    // A second call throws because target was cleared by the first, which makes double unbinding
    // an error rather than a silent no-op.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every bound field stops the fragment from holding views from a destroyed layout
    // until the next bind assigns new ones.
    target.layout_cash = null;
    target.layout_rule = null;
    target.layout_account = null;
    target.layout_record = null;
    target.tv_video_num_per = null;
    target.tv_audio_num_per = null;
    target.tv_message_rate = null;
    target.tv_received_points = null;
    target.tv_points = null;
    target.tv_cash_out_hint = null;
    target.tv_cash = null;
    target.tv_account_status = null;
    target.btn_payout = null;

    // Each anonymous listener captures the fragment, so removing it breaks the view-to-fragment
    // reference before this class drops its own reference to the view.
    layoutRuleView.setOnClickListener(null);
    layoutRuleView = null;
    layoutAccountView.setOnClickListener(null);
    layoutAccountView = null;
    layoutRecordView.setOnClickListener(null);
    layoutRecordView = null;
    btnPayoutView.setOnClickListener(null);
    btnPayoutView = null;
    tvCallView.setOnClickListener(null);
    tvCallView = null;
    tvVideoCallView.setOnClickListener(null);
    tvVideoCallView = null;
    tvMessageView.setOnClickListener(null);
    tvMessageView = null;
  }
}
