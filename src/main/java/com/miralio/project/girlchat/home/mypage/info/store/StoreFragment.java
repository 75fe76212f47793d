/*
 * Hosts the store screen, which shows the user's diamond count, the account binding state and a
 * tabbed pager of product groups. onViewCreated gets a PurchaseViewModel, observes its four events
 * with the view lifecycle and requests the product groups. Each event drives one method: groups
 * build the pages, points update the count, messages update the account rows, and purchase results
 * reload the points. StorePagerAdapter turns each group's type into a tab title and a page
 * fragment. setupPages depends on store_page_titles, which is loaded when the views are bound in
 * onCreateView.
 */
package com.miralio.project.girlchat.home.mypage.info.store;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindArray;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import androidx.fragment.app.FragmentPagerAdapter;

import com.miralio.project.girlchat.bean.ProductResponse;
import com.android.billingclient.api.Purchase;
import com.google.android.material.tabs.TabLayout;
import com.lovesun.whistalk.R;

import app.core.ViewModelFactory;
import app.login.LoginNavigator;
import app.util.ActivityHelper;
import app.util.AppInfo;
import app.billing.purchase.PurchaseViewModel;

import java.util.List;

import q.rorbin.badgeview.QBadgeView;

public class StoreFragment extends Fragment {
    @BindView(R.id.tabLayout)
    public TabLayout tabLayout;

    @BindView(R.id.tv_my_diamond)
    public TextView tv_my_diamond;

    @BindView(R.id.viewPager)
    public ViewPager viewPager;

    @BindView(R.id.layout_no_bind_account)
    public View layout_no_bind_account;

    @BindView(R.id.layout_bind_account)
    public View layout_bind_account;

    @BindView(R.id.tv_account)
    public TextView tv_account;

    @BindArray(R.array.store_page_titles)
    public String[] store_page_titles;

    public Unbinder unbinder;
    public PurchaseViewModel viewModel;

    /**
     * Pages are created through the child fragment manager passed in from setupPages, so this
     * fragment owns them.
     */
    public class StorePagerAdapter extends FragmentPagerAdapter {
        public List<ProductResponse.ProductGroup> groups;

        public StorePagerAdapter(FragmentManager fm, List<ProductResponse.ProductGroup> groups) {
            super(fm);
            this.groups = groups;
        }

        @Override
        public int getCount() {
            return groups.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Type and title index do not match one to one. Type 0 shows title 1, type 1 shows
            // title 0, type 2 shows title 2, and any other type gets an empty title.
            int type = groups.get(position).getType();
            switch (type) {
                case 0:
                    return store_page_titles[1];
                case 1:
                    return store_page_titles[0];
                case 2:
                    return store_page_titles[2];
                default:
                    return "";
            }
        }

        @Override
        public Fragment getItem(int position) {
            ProductResponse.ProductGroup group = groups.get(position);

            int type = group.getType();
            // Type 0 maps to StoreIabFragment, type 1 to StoreEcFragment and type 2 to
            // SubscriptionFragment. The same types are used by getPageTitle.
            switch (type) {
                case 0:
                    return StoreIabFragment.newInstance(group.getProducts());
                case 1:
                    return StoreEcFragment.newInstance(group.getProducts());
                case 2:
                    return SubscriptionFragment.newInstance(group.getProducts());
                default:
                    return null;
            }
        }
    }

    public static StoreFragment newInstance() {
        return new StoreFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.info_store_fragment, container, false);
        unbinder = ButterKnife.bind(this, v);

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        unbinder.unbind();
    }

    @Override
    public void onResume() {
        super.onResume();
        // viewModel is assigned in onViewCreated, which runs before onResume, so points reload
        // each time the screen returns to the foreground.
        viewModel.loadPoints();
    }

    /**
     * Any purchase result reloads the points, and the result itself is not read.
     */
    private void onPurchaseChanged(Purchase result) {
        viewModel.loadPoints();
    }

    @OnClick(R.id.btn_client_service)
    public void sendEmail() {
        ActivityHelper.openSupport(requireActivity());
    }

    public final void setupPages(List<ProductResponse.ProductGroup> groups) {
        StorePagerAdapter adapter = new StorePagerAdapter(getChildFragmentManager(), groups);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);

        // When the last tab is the subscription page, select it and mark it with a "NEW" badge
        final int lastPage = adapter.getCount() - 1;
        // The title comparison picks out a type 2 group, because type 2 is the only type mapped to
        // store_page_titles[2].
        if (lastPage >= 0 && adapter.getPageTitle(lastPage).equals(store_page_titles[2])) {
            viewPager.setCurrentItem(lastPage);
            // The tab's view is read as the lastPage-th child of the TabLayout's first child.
            View targetView = ((ViewGroup)tabLayout.getChildAt(0)).getChildAt(lastPage);
            GradientDrawable gd = new GradientDrawable();
            gd.setGradientType(GradientDrawable.RECTANGLE);
            gd.setColor(Color.RED);
            // The 2dp corner radius is converted to pixels for the current screen density.
            gd.setCornerRadius(AppInfo.dpToPx(requireContext(), 2f));
            new QBadgeView(requireContext())
                    .bindTarget(targetView)
                    .setShowShadow(false)
                    .setBadgeBackground(gd)
                    .setBadgePadding(6f, true)
                    .setBadgeGravity(Gravity.END | Gravity.CENTER_VERTICAL)
                    .setBadgeText("NEW");
        }
    }

    @OnClick(R.id.layout_no_bind_account)
    public void onBindAccountClick() {
        LoginNavigator navigator = new LoginNavigator();
        // The navigator is created on each click and given this fragment.
        navigator.onFragmentCreated(this);
    }

    public final void updateDiamondCount(int diamond) {
        tv_my_diamond.setText(AppInfo.formatNumber(diamond));
    }

    public final void updateAccount(String account) {
        // An empty account string shows the no-bind layout, which is itself the click target for
        // binding. Any other value shows the bound layout with the account text. A null value
        // would throw here.
        if (account.isEmpty()) {
            layout_no_bind_account.setVisibility(View.VISIBLE);
            layout_bind_account.setVisibility(View.GONE);
        } else {
            layout_no_bind_account.setVisibility(View.GONE);
            layout_bind_account.setVisibility(View.VISIBLE);
            tv_account.setText(account);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        ViewModelProvider.Factory viewModelFactory = ViewModelFactory.getInstance();
        viewModel = new ViewModelProvider(this, viewModelFactory).get(PurchaseViewModel.class);

        // Observing with the view lifecycle owner stops updates once the view is destroyed, which
        // also protects the fields that unbind nulls.
        viewModel.pointsEvent.observe(getViewLifecycleOwner(), this::updateDiamondCount);
        viewModel.messageEvent.observe(getViewLifecycleOwner(), this::updateAccount);

        viewModel.productGroupsEvent.observe(getViewLifecycleOwner(), this::setupPages);
        viewModel.purchaseResultEvent.observe(getViewLifecycleOwner(), this::onPurchaseChanged);

        // Observers are registered first, so a group result delivered at once still reaches
        // setupPages.
        viewModel.loadProductGroups(0);
    }
}
