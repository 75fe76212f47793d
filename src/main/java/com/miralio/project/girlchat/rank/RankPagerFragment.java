/*
 * One ranking page: a section number and daily-filter flag come in through the arguments, and the
 * page lists ranks from RankViewModel in pages of 25. The first onVisible call checks a period
 * button and loads page 0; scrolling near the end loads the next page, and choosing a period
 * starts over from page 0. Results, loading state and errors come back through observers to
 * onResultsLoaded, setLoadingIndicator and onLoadError, which fill the RankAdapter or swap in
 * loading and empty views. Tapping a row opens that user's profile, but only for some section and
 * stored gender pairs.
 */
package com.miralio.project.girlchat.rank;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.miralio.project.girlchat.bean.Rank;
import com.miralio.project.girlchat.bean.ResultsPage;
import com.miralio.project.girlchat.profile.ProfileActivity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lovesun.whistalk.R;

import app.util.PrefsUtil;
import app.common.ui.LoadMoreFooterView;
import app.common.ui.LazyLoadFragment;
import app.viewmodel.main.RankViewModel;

import java.util.List;

public class RankPagerFragment extends LazyLoadFragment implements
        BaseQuickAdapter.OnItemClickListener,
        BaseQuickAdapter.RequestLoadMoreListener {

    @BindView(R.id.rv_rank)
    public RecyclerView rv_rank;
    @BindView(R.id.radio_daily)
    public RadioButton radio_daily;
    @BindView(R.id.radio_weekly)
    public RadioButton radio_weekly;

    /**
     * Section sent to the view model; it is set from the arguments in onCreate, before
     * enableItemClickIfAllowed reads it.
     */
    public int section;
    /**
     * Zero-based page number of the last request; only the period buttons reset it to 0.
     */
    public int pageIndex = 0;
    /**
     * Period string sent with every request: daily, weekly or monthly.
     */
    public String period;
    public boolean dailyFilterEnabled;
    /**
     * Makes the first load happen only once per view, so returning to this tab does not fetch again.
     */
    public boolean initialLoad = true;

    public Unbinder unbinder;
    public RankAdapter adapter;
    public RankViewModel viewModel;

    public static RankPagerFragment newInstance(int section, boolean showDailyFilter) {
        RankPagerFragment fragment = new RankPagerFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("rank_section_tag", section);
        // Arguments survive fragment recreation, unlike constructor parameters, so onCreate reads
        // the values back from here.
        bundle.putBoolean("showDailyFilter", showDailyFilter);

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            section = getArguments().getInt("rank_section_tag");
            dailyFilterEnabled = getArguments().getBoolean("showDailyFilter");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rank_pager_fragment, container, false);
        unbinder = ButterKnife.bind(this, view);

        // Weekly is the default until selectInitialTab picks a period on first show.
        period = "weekly";
        // A recreated view starts unloaded, so the next onVisible loads it again.
        initialLoad = true;
        adapter = new RankAdapter();
        rv_rank.setHasFixedSize(true);
        rv_rank.setLayoutManager(new LinearLayoutManager(requireContext()));
        rv_rank.addItemDecoration(new DividerItemDecoration(requireContext(), RecyclerView.VERTICAL));
        rv_rank.setAdapter(adapter);
        // Runs after the adapter exists because it may attach the click listener to it.
        enableItemClickIfAllowed();

        viewModel = new ViewModelProvider(this).get(RankViewModel.class);
        // Pages before loading: a new view first gets the last page again, and the reload that
        // onVisible started then clears it.
        viewModel.getRankPages().observe(getViewLifecycleOwner(), this::onResultsLoaded);
        viewModel.getLoading().observe(getViewLifecycleOwner(), this::setLoadingIndicator);
        viewModel.errorMessage.observe(getViewLifecycleOwner(), this::onLoadError);
        return view;
    }

    private void onResultsLoaded(ResultsPage page) {
        // An empty page after the first means the list has ended; an empty first page means there
        // are no ranks at all.
        if (page.getData().isEmpty()) {
            if (pageIndex > 0) {
                adapter.loadMoreEnd();
            } else {
                showEmptyView();
            }
        } else {
            appendData(page.getData(), page.hasMore());
        }
    }

    private void onLoadError(String message) {
        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show();
        adapter.setEmptyView(R.layout.view_empty, (ViewGroup) rv_rank.getParent());
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter.setOnLoadMoreListener(this, rv_rank);
        adapter.setLoadMoreView(new LoadMoreFooterView());
        // Asks for the next page when scrolling comes within 12 rows of the end.
        adapter.setPreLoadNumber(12);
    }

    /**
     * Opens profiles from the list only for some section and stored gender pairs.
     */
    public final void enableItemClickIfAllowed() {
        // A missing stored gender reads as -1, which matches none of the pairs below, so rows stay
        // unclickable.
        int gender = (int) PrefsUtil.get(requireContext(), "gender_int", -1);

        if ((section == 0 && gender == 1) ||
                (section == 1 && gender == 0) ||
                (section == 2 && gender == 1) ||
                (section == 3 && gender == 1)) {
            adapter.setOnItemClickListener(this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onLoadMoreRequested() {
        // Pre-increment: after page 0 the first scroll request asks for page 1, then 2, and so on.
        viewModel.loadRanks(section, period, 25, ++pageIndex);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        Intent intent = new Intent(requireContext(), ProfileActivity.class);
        // Uses the field, not the parameter, to reach RankAdapter.getUserId for the tapped row.
        intent.putExtra("user_id", this.adapter.getUserId(position));
        startActivity(intent);
    }

    @OnClick(R.id.radio_daily)
    public void clickDailyButton() {
        period = "daily";
        // Switching the period restarts paging from page 0.
        viewModel.loadRanks(section, period, 25, pageIndex = 0);
    }

    @OnClick(R.id.radio_weekly)
    public void clickWeeklyButton() {
        period = "weekly";
        viewModel.loadRanks(section, period, 25, pageIndex = 0);
    }

    @OnClick(R.id.radio_monthly)
    public void clickMonthlyButton() {
        period = "monthly";
        viewModel.loadRanks(section, period, 25, pageIndex = 0);
    }

    @Override
    public void onVisible() {
        // only load the data for the first time shown.
        if (initialLoad) {
            selectInitialTab();
            initialLoad = false;
        }
    }

    @Override
    public void onInvisible() {
    }

    public final void setLoadingIndicator(boolean active) {
        // Loading events can arrive after the view is gone, and without a view there is no list to
        // update.
        if (getView() == null) return;

        if (active) {
            // Clearing the rows makes the adapter show the loading layout as its empty view.
            adapter.setNewData(null);
            adapter.setEmptyView(R.layout.view_loading);
        }
    }

    public final void showEmptyView() {
        View view = LayoutInflater.from(requireContext())
                .inflate(R.layout.view_empty, (ViewGroup) rv_rank.getParent(), false);
        adapter.setEmptyView(view);

        TextView textView = view.findViewById(R.id.tv_error);
        textView.setText(getString(R.string.no_rank));
    }

    public final void appendData(List<Rank> ranks, boolean hasMore) {
        adapter.addData(ranks);
        // loadMoreComplete lets a later scroll request another page; loadMoreEnd stops further
        // requests and shows the end of the list.
        if (hasMore) {
            adapter.loadMoreComplete();
        } else {
            adapter.loadMoreEnd();
        }
    }

    public final void selectInitialTab() {
        if (dailyFilterEnabled) {
            radio_daily.setVisibility(View.VISIBLE);
            // setChecked does not fire the click listener, so the matching click method is called
            // directly to start the load.
            radio_daily.setChecked(true);
            clickDailyButton();
        } else {
            radio_weekly.setChecked(true);
            radio_daily.setVisibility(View.GONE);
            clickWeeklyButton();
        }
    }
}
