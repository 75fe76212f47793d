/*
 * Hosts three feed pages in a tabbed ViewPager and holds the content filter that every page reads
 * when it loads. onCreate builds the page fragments, onCreateView hands them to FeedPagerAdapter,
 * and the adapter keeps the track, new and hot fields pointing at the instances actually shown.
 * For users whose stored gender_int is 1, a filter icon opens a popup menu. Choosing an entry
 * stores the filter string and refreshes all three pages, and each page reads the string back
 * through getFilter.
 */
package com.miralio.project.girlchat.home.newsfeed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindArray;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import androidx.fragment.app.FragmentPagerAdapter;

import com.google.android.material.tabs.TabLayout;
import com.lovesun.whistalk.R;

import app.util.PrefsUtil;

import java.util.ArrayList;
import java.util.List;

public class NewsFeedFragment extends Fragment {

    @BindView(R.id.viewPager) public ViewPager viewPager;
    @BindView(R.id.tabLayout) public TabLayout tabLayout;
    @BindView(R.id.iv_filter) public ImageView iv_filter;
    @BindArray(R.array.news_feed_page_titles) public String[] news_feed_page_titles;

    public NewsFeedPageFragment trackFragment;
    public NewsFeedPageFragment newFragment;
    public NewsFeedPageFragment hotFragment;
    public List<Fragment> pages = new ArrayList<>();

    public PopupMenu filterMenu;
    public String filter;
    public Unbinder unbinder;

    /**
     * Serves a fixed list of page fragments. Titles come from news_feed_page_titles by position,
     * so that array needs an entry for each page.
     */
    public class FeedPagerAdapter extends FragmentPagerAdapter {
        public List<Fragment> fragments;

        public FeedPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return news_feed_page_titles[position];
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragments.set(position, fragment);
            // The casts for positions 0 to 2 assume the list holds NewsFeedPageFragment instances
            // in track, new, hot order.
            switch (position) {
                case 0: trackFragment = (NewsFeedPageFragment) fragment; break;
                case 1: newFragment = (NewsFeedPageFragment) fragment; break;
                case 2: hotFragment = (NewsFeedPageFragment) fragment; break;
            }
            return fragment;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Pages are created once in onCreate, not per view; the adapter swaps in any instances the
        // fragment manager restored, so applyFilter reaches the shown pages. This order fixes the
        // tab order: 0 track, 1 new, 2 hot. A page switches to tab
        // 1 when following is empty.
        trackFragment = NewsFeedPageFragment.newInstance("getTrackContents");
        newFragment = NewsFeedPageFragment.newInstance("getNewContents");
        hotFragment = NewsFeedPageFragment.newInstance("getHotContents");
        pages = new ArrayList<>();
        pages.add(trackFragment);
        pages.add(newFragment);
        pages.add(hotFragment);
    }

    @Override
    public View onCreateView(final @NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.news_feed_fragment, container, false);
        unbinder = ButterKnife.bind(this, view);

        viewPager.setAdapter(new FeedPagerAdapter(getChildFragmentManager(), pages));
        // With three pages, a limit of 2 keeps every page's view alive from any tab, so the
        // onRefresh calls in applyFilter reach pages that still have their views.
        viewPager.setOffscreenPageLimit(2);

        tabLayout.setupWithViewPager(viewPager);

        // PrefsUtil.get returns the stored value as an object, which is cast to int; -1 is the
        // default when nothing is stored. Only the value 1 gets the filter.
        int gender = (int) PrefsUtil.get(requireContext(), "gender_int", -1);
        if (1 == gender) {
            iv_filter.setVisibility(View.VISIBLE);
            showFilterMenu();
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @OnClick(R.id.iv_filter)
    public void showFilter() {
        // filterMenu exists only after showFilterMenu has run in onCreateView, and that happens
        // only when gender_int is 1.
        filterMenu.show();
    }

    private boolean onFilterItemSelected(MenuItem item) {
        // Item ids outside the three filters change nothing; returning true marks the click as
        // handled.
        switch (item.getItemId()) {
            case R.id.filter_all:
                applyFilter("all");
                break;
            case R.id.filter_locked:
                applyFilter("lock");

                break;
            case R.id.filter_unlocked:
                applyFilter("unlock");
                break;
        }

        return true;
    }

    public String getFilter() {
        // This is null until the user picks a filter, so loads made before that pass a null
        // filter.
        return filter;
    }

    public void showFilterMenu() {
        filterMenu = new PopupMenu(requireContext(), iv_filter);
        filterMenu.getMenuInflater().inflate(R.menu.filter_feeds, filterMenu.getMenu());

        filterMenu.setOnMenuItemClickListener(item -> onFilterItemSelected(item));
    }

    public final void applyFilter(String filterItem) {
        // The field is set before the refreshes because each page's onRefresh reads it back
        // through getFilter when it builds its request.
        filter = filterItem;
        trackFragment.onRefresh();
        newFragment.onRefresh();
        hotFragment.onRefresh();
    }
}
