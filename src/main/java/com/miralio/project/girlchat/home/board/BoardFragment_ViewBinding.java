/*
 * Connects BoardFragment to its inflated layout. The constructor looks up each required view by id
 * and stores it in the fragment's fields, attaches debounced click listeners that call
 * navigateToGame, navigateToRank and search, and loads the title arrays and default banner
 * drawable from resources. unbind reverses this by nulling the fragment's view fields and removing
 * the three click listeners, and it may run only once per binding.
 */
package com.miralio.project.girlchat.home.board;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.miralio.project.girlchat.views.AutoScrollViewPager;
import com.google.android.material.tabs.TabLayout;
import com.lovesun.whistalk.R;

public class BoardFragment_ViewBinding implements Unbinder {
  public BoardFragment target;

  /**
   * The clickable views are kept in fields so unbind can detach their listeners.
   */
  public View gameView;

  public View rankView;

  public View searchView;

  /**
   * A required view that is missing, or is of the wrong type, makes the lookup throw, and the
   * message names the field or method that needed it.
   */
  @UiThread
  public BoardFragment_ViewBinding(final BoardFragment target, View source) {
    this.target = target;

    target.iv_float_button = Utils.findRequiredViewAsType(source, R.id.iv_float_button, "field 'iv_float_button'", ImageView.class);
    target.iv_daily_game = Utils.findRequiredViewAsType(source, R.id.iv_daily_game, "field 'iv_daily_game'", ImageView.class);
    target.iv_match_entrance = Utils.findRequiredViewAsType(source, R.id.iv_match_entrance, "field 'iv_match_entrance'", ImageView.class);
    target.iv_start_live = Utils.findRequiredViewAsType(source, R.id.iv_start_live, "field 'iv_start_live'", ImageView.class);
    target.iv_live_feed = Utils.findRequiredViewAsType(source, R.id.iv_live_feed, "field 'iv_live_feed'", ImageView.class);
    target.iv_live = Utils.findRequiredViewAsType(source, R.id.iv_live, "field 'iv_live'", ImageView.class);
    gameView = Utils.findRequiredView(source, R.id.iv_game, "field 'iv_game' and method 'navigateToGame'");
    target.iv_game = Utils.castView(gameView, R.id.iv_game, "field 'iv_game'", ImageView.class);
    // DebouncingOnClickListener ignores taps that follow one another too quickly, so a rapid
    // double tap opens the game screen once.
    gameView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.navigateToGame();
      }
    });
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'tabLayout'", TabLayout.class);
    target.vp_banner = Utils.findRequiredViewAsType(source, R.id.vp_banner, "field 'vp_banner'", AutoScrollViewPager.class);
    rankView = Utils.findRequiredView(source, R.id.iv_rank, "field 'iv_rank' and method 'navigateToRank'");
    target.iv_rank = Utils.castView(rankView, R.id.iv_rank, "field 'iv_rank'", ImageView.class);
    rankView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.navigateToRank();
      }
    });
    // Only the click method is bound here; the fragment keeps no field for the search view.
    searchView = Utils.findRequiredView(source, R.id.iv_search, "method 'search'");
    searchView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.search();
      }
    });

    // Resources come from the layout's own context, so the arrays and drawable match its
    // configuration.
    Context context = source.getContext();
    Resources res = context.getResources();
    target.board_page_titles_female = res.getStringArray(R.array.board_page_titles_female);
    target.board_page_titles_male = res.getStringArray(R.array.board_page_titles_male);
    target.bg_banner_default = ContextCompat.getDrawable(context, R.drawable.bg_banner_default);
  }

  @Override
  @CallSuper
  public void unbind() {
    BoardFragment target = this.target;
    // A second unbind throws, because the first call clears the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_float_button = null;
    target.iv_daily_game = null;
    target.iv_match_entrance = null;
    target.iv_start_live = null;
    target.iv_live_feed = null;
    target.iv_live = null;
    target.iv_game = null;
    target.viewPager = null;
    target.tabLayout = null;
    target.vp_banner = null;
    target.iv_rank = null;

    // The listeners are removed so the views no longer refer back to the fragment's methods.
    gameView.setOnClickListener(null);
    gameView = null;
    rankView.setOnClickListener(null);
    rankView = null;
    searchView.setOnClickListener(null);
    searchView = null;
  }
}
