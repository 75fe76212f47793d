/*
 * Builds a tabbed screen of transaction lists. onCreateView reads the stored gender and creates
 * one TransactionFragment per tab type. It hands them to a FragmentPagerAdapter on the child
 * fragment manager and links the tab strip to the pager. The gain tab is always present, and the
 * cost tab only for gender 1.
 */
package com.miralio.project.girlchat.home.mypage.info.transaction;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.material.tabs.TabLayout;
import com.lovesun.whistalk.R;

import app.util.PrefsUtil;

import java.util.ArrayList;
import java.util.List;

public class TransactionPagerFragment extends Fragment {
    @BindView(R.id.viewPager)
    public ViewPager viewPager;
    @BindView(R.id.tabLayout)
    public TabLayout tabLayout;

    public Unbinder binding;

    public static TransactionPagerFragment newInstance() {
        return new TransactionPagerFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.info_transaction_fragment, container, false);
        binding = ButterKnife.bind(this, view);

        //check gender to get transaction type
        final int gender = (int) PrefsUtil.get(requireContext(), "gender_int", -1);
        final List<Fragment> list = new ArrayList<>();

        List<String> tabs = new ArrayList<>();
        tabs.add("gain");
        // Only gender 1 gets the second cost tab; the default -1 for an unset value and any other
        // value leave the single gain tab.
        if (1 == gender) {
            tabs.add("cost");
        }

        // List order fixes each tab's position: gain is position 0 and cost position 1, matching
        // getPageTitle.
        for (int i = 0; i < tabs.size(); i++) {
            list.add(TransactionFragment.newInstance(tabs.get(i)));
        }

        // The child fragment manager makes the tab fragments belong to this fragment's lifecycle.
        viewPager.setAdapter(new TransactionPagerAdapter(getChildFragmentManager(), list));
        tabLayout.setupWithViewPager(viewPager);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding.unbind();
    }

    /**
     * Serves the prebuilt fragment list by position instead of creating fragments inside getItem.
     */
    public class TransactionPagerAdapter extends FragmentPagerAdapter {
        public List<Fragment> fragments;

        public TransactionPagerAdapter(FragmentManager fragmentManager, @NonNull List<Fragment> fragments) {
            super(fragmentManager);
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are fixed by position, 0 for the gain tab and 1 for the cost tab; any other
            // position has no title.
            switch (position) {
                case 0:
                    return "獲得鑽石";
                case 1:
                    return "付出鑽石";
                default:
                    return null;
            }
        }
    }
}
