/*
 * ButterKnife binding for RankPagerFragment: the constructor finds the recycler view and the three
 * period radio buttons, stores the recycler and the daily and weekly buttons in the fragment, and
 * wires each button's clicks to the fragment's matching click method. unbind clears those fields,
 * removes the listeners, and throws if run twice.
 */
package com.miralio.project.girlchat.rank;

import android.view.View;
import android.widget.RadioButton;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lovesun.whistalk.R;

public class RankPagerFragment_ViewBinding implements Unbinder {
  public RankPagerFragment target;

  /**
   * The button views are kept here so unbind can remove their click listeners; the monthly button
   * has no fragment field, so this holder is its only reference.
   */
  public View radioDailyView;

  public View radioWeeklyView;

  public View radioMonthlyView;

  @UiThread
  public RankPagerFragment_ViewBinding(final RankPagerFragment target, View source) {
    this.target = target;

    target.rv_rank = Utils.findRequiredViewAsType(source, R.id.rv_rank, "field 'rv_rank'", RecyclerView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.radio_daily, "field 'radio_daily' and method 'clickDailyButton'");
    target.radio_daily = Utils.castView(view, R.id.radio_daily, "field 'radio_daily'", RadioButton.class);
    radioDailyView = view;
    // DebouncingOnClickListener ignores a click that comes too soon after the previous one, so a
    // quick double tap does not send two requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickDailyButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.radio_weekly, "field 'radio_weekly' and method 'clickWeeklyButton'");
    target.radio_weekly = Utils.castView(view, R.id.radio_weekly, "field 'radio_weekly'", RadioButton.class);
    radioWeeklyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickWeeklyButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.radio_monthly, "method 'clickMonthlyButton'");
    radioMonthlyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickMonthlyButton();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RankPagerFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rv_rank = null;
    target.radio_daily = null;
    target.radio_weekly = null;

    // Listeners are removed so the views no longer hold the fragment after unbinding.
    radioDailyView.setOnClickListener(null);
    radioDailyView = null;
    radioWeeklyView.setOnClickListener(null);
    radioWeeklyView = null;
    radioMonthlyView.setOnClickListener(null);
    radioMonthlyView = null;
  }
}
