/*
 * Ranking tabs screen: it watches the config from ConfigViewModel and, on each config value,
 * rebuilds a ViewPager of RankPagerFragment pages linked to the TabLayout. Two tabs are always
 * present and two more depend on config flags, giving two to four pages. Each page gets an item id
 * from its section and daily flag, which decides whether the pager reuses a page fragment or
 * creates a new one. View model errors are shown as toasts.
 */
package com.miralio.project.girlchat.rank;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import androidx.fragment.app.FragmentPagerAdapter;

import com.miralio.project.girlchat.bean.Config;
import com.google.android.material.tabs.TabLayout;
import com.lovesun.whistalk.R;

import app.viewmodel.main.ConfigViewModel;

import java.util.ArrayList;
import java.util.List;

public class RankFragment extends Fragment {

    @BindView(R.id.viewPager)
    public ViewPager viewPager;
    @BindView(R.id.tabLayout)
    public TabLayout tabLayout;

    public Unbinder unbinder;
    public ConfigViewModel viewModel;

    public static RankFragment newInstance() {
        return new RankFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rank_fragment, container, false);
        // The unbinder is kept so onDestroyView can drop the bound view references.
        unbinder = ButterKnife.bind(this, view);

        viewModel = new ViewModelProvider(this).get(ConfigViewModel.class);
        // Observers use the view lifecycle, so they stop when the view is destroyed and are added
        // again with the next view.
        viewModel.getConfig().observe(getViewLifecycleOwner(), this::onConfigChanged);
        viewModel.errorMessage.observe(getViewLifecycleOwner(), this::showToast);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    private void onConfigChanged(Config config) {
        setupTabs(config.showDailyFilter(),
                config.showGiftRank(),
                config.showUnlockRank());
    }

    /**
     * 排行榜页面tabs
     */
    public final void setupTabs(boolean showDailyFilter, boolean showGiftRank, boolean showUnlockRank) {
        List<Fragment> fragments = new ArrayList<>();
        List<String> tabTitles = new ArrayList<>();
        List<Long> itemIds = new ArrayList<>();

        tabTitles.add("甜心榜");
        // The first two sections follow the daily flag from config; sections 2 and 3 always get
        // the daily filter.
        fragments.add(RankPagerFragment.newInstance(0, showDailyFilter));
        itemIds.add(itemId(0, showDailyFilter));

        tabTitles.add("帥帥榜");
        fragments.add(RankPagerFragment.newInstance(1, showDailyFilter));
        itemIds.add(itemId(1, showDailyFilter));

        if (showGiftRank) {
            tabTitles.add("禮物榜");
            fragments.add(RankPagerFragment.newInstance(2, true));
            itemIds.add(itemId(2, true));
        }

        if (showUnlockRank) {
            tabTitles.add("解鎖榜");
            fragments.add(RankPagerFragment.newInstance(3, true));
            itemIds.add(itemId(3, true));
        }

        TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager(), fragments, tabTitles);
        // The constructor leaves itemIds unset, so it has to be assigned before the adapter
        // reaches the pager, which asks getItemId for each page.
        adapter.itemIds = itemIds;
        viewPager.setAdapter(adapter);
        // With at most four pages, a limit of three keeps every page alive whichever tab is
        // selected.
        viewPager.setOffscreenPageLimit(3);
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Pager item id built from the section and its daily flag, so a page is only reused for the same content.
     */
    private static long itemId(int section, boolean daily) {
        // Example: section 1 with the daily filter gives 1 * 2 + 1 = 3 and without it 2, so no two
        // section and flag pairs share an id.
        return section * 2L + (daily ? 1 : 0);
    }

    /**
     * Reads from parallel lists, so fragments, titles and item ids must match in size and order.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter {
        public List<Fragment> fragments;
        public List<String> titles;
        public List<Long> itemIds;

        public TabPagerAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
            super(fm);
            this.fragments = fragments;
            this.titles = titles;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public long getItemId(int position) {
            return itemIds.get(position);
        }
    }

    private void showToast(String message) {
        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show();
    }
}
