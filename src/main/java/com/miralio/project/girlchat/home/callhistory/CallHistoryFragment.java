/*
 * Hosts two call-history pages in a ViewPager, one built with index 0 and one with index 1. A
 * TabLayout is linked to the pager, and it takes its tab titles from a bound string array. Views
 * and the array are bound in onCreateView, and the views are released in onDestroyView.
 */
package com.miralio.project.girlchat.home.callhistory;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindArray;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import androidx.fragment.app.FragmentPagerAdapter;

import com.google.android.material.tabs.TabLayout;
import com.lovesun.whistalk.R;

import java.util.ArrayList;
import java.util.List;

public class CallHistoryFragment extends Fragment {

    public Unbinder unbinder;
    @BindArray(R.array.call_history_page_titles)
    public String[] call_history_page_titles;
    @BindView(R.id.viewPager)
    public ViewPager viewPager;
    @BindView(R.id.tabLayout)
    public TabLayout tabLayout;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.call_history_fragment, container, false);
        unbinder = ButterKnife.bind(this, view);

        // FragmentPagerAdapter calls getItem only for pages its fragment manager does not already
        // hold. After the view is recreated, earlier page fragments may be reused instead of
        // these.
        List<Fragment> pages = new ArrayList<>();
        pages.add(CallHistoryPageFragment.newInstance(0));
        pages.add(CallHistoryPageFragment.newInstance(1));

        viewPager.setAdapter(new TabPagerAdapter(getChildFragmentManager(), pages));
        // This must come after setAdapter, because the tabs are built from the adapter's page
        // count and titles.
        tabLayout.setupWithViewPager(viewPager);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * The class is an inner, non-static class so that it can read the host's bound title array.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter {

        public List<Fragment> fragments;

        public TabPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are read by position, so the array needs at least as many entries as there
            // are pages.
            return call_history_page_titles[position];
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }
}
