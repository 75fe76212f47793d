/*
 * Shows all-time and monthly live totals above a paged list of past live sessions. onViewCreated
 * binds views, sets up LiveHistoryAdapter with a load-more footer and item clicks, and observes
 * the view model with the view's lifecycle owner. The stats pair fills the summary, each list of
 * lives is appended, and the hasMore and error events close each load-more round. An empty event
 * replaces the list with an empty view. Scrolling near the end calls loadNextPage, and tapping a
 * row opens LiveRankActivity for that session.
 */
package com.miralio.project.girlchat.home.mypage.info.live.history;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.ViewModelFactory;
import app.profile.livehistory.LiveHistoryViewModel;
import app.common.ui.LoadMoreFooterView;
import app.util.DurationUtil;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import androidx.lifecycle.ViewModelProvider;

import com.miralio.project.girlchat.bean.LiveHistory;
import com.miralio.project.girlchat.home.mypage.info.live.rank.LiveRankActivity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lovesun.whistalk.R;

import java.util.List;
import java.util.Objects;

import org.parceler.Parcels;
import org.threeten.bp.Duration;
import org.threeten.bp.temporal.ChronoUnit;

/**
 * 開播記錄
 */
public class LiveHistoryFragment extends Fragment implements BaseQuickAdapter.RequestLoadMoreListener,
        BaseQuickAdapter.OnItemClickListener {

    public static LiveHistoryFragment newInstance() {
        return new LiveHistoryFragment();
    }

    public Unbinder unbinder;

    @BindView(R.id.tv_history_time)
    public TextView tv_history_time;
    @BindView(R.id.tv_history_points)
    public TextView tv_history_points;
    @BindView(R.id.tv_monthly_time)
    public TextView tv_monthly_time;
    @BindView(R.id.tv_monthly_points)
    public TextView tv_monthly_points;
    @BindView(R.id.rv_live_history)
    public RecyclerView rv_live_history;

    public LiveHistoryAdapter adapter;
    public LiveHistoryViewModel viewModel;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ViewModelFactory factory = ViewModelFactory.getInstance();
        // Uses the shared ViewModelFactory singleton; the provider is scoped to this fragment, so
        // the view model outlives view recreation.
        viewModel = new ViewModelProvider(this, factory).get(LiveHistoryViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.live_history_fragment, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Must come first, because every later line uses the bound rv_live_history.
        unbinder = ButterKnife.bind(this, view);

        // A new adapter is created for each view; observers registered below receive the
        // LiveData's current value, if it has one.
        adapter = new LiveHistoryAdapter();
        adapter.bindToRecyclerView(rv_live_history);
        adapter.setOnLoadMoreListener(this, rv_live_history);
        adapter.setOnItemClickListener(this);
        adapter.setLoadMoreView(new LoadMoreFooterView());
        // Load more is requested once the list scrolls within 10 items of its end.
        adapter.setPreLoadNumber(10);

        // Turns off item animations, so appended pages and cleared lists appear immediately.
        rv_live_history.setItemAnimator(null);
        rv_live_history.setLayoutManager(new LinearLayoutManager(requireContext()));
        rv_live_history.setAdapter(adapter);

        // Uses the view lifecycle owner so these observers are removed in onDestroyView, before
        // unbind nulls the views they update.
        viewModel.getStats().observe(getViewLifecycleOwner(), this::onStatsChanged);
        viewModel.getLives().observe(getViewLifecycleOwner(), this::onHistoryLoaded);
        viewModel.emptyEvent.observe(getViewLifecycleOwner(), this::showEmptyView);
        viewModel.hasMoreEvent.observe(getViewLifecycleOwner(), this::onLoadMoreResult);
        // Any error marks the current load-more round as failed.
        viewModel.errorEvent.observe(getViewLifecycleOwner(), e -> adapter.loadMoreFail());
    }

    /**
     * pair.first holds the all-time totals and pair.second the current month's; a null in either
     * throws NullPointerException.
     */
    private void onStatsChanged(Pair<LiveHistory.Stats, LiveHistory.Stats> pair) {
        LiveHistory.Stats total = pair.first;
        LiveHistory.Stats monthly = pair.second;

        Duration duration = Duration.of(Objects.requireNonNull(total).getLiveDuration(), ChronoUnit.SECONDS);
        int hours = DurationUtil.hours(duration);
        int minutes = DurationUtil.minutes(duration);
        int seconds = DurationUtil.seconds(duration);
        tv_history_time.setText(getString(R.string.live_history_time, hours, minutes, seconds));
        tv_history_points.setText(String.valueOf(total.getReceivedPoints()));

        duration = Duration.of(Objects.requireNonNull(monthly).getLiveDuration(), ChronoUnit.SECONDS);
        hours = DurationUtil.hours(duration);
        minutes = DurationUtil.minutes(duration);
        seconds = DurationUtil.seconds(duration);
        tv_monthly_time.setText(getString(R.string.live_monthly_time, hours, minutes, seconds));
        tv_monthly_points.setText(String.valueOf(monthly.getReceivedPoints()));
    }

    private void onHistoryLoaded(List<LiveHistory.Live> lives) {
        // Evaluated before addData: an empty adapter means this batch is the first page.
        boolean firstPage = adapter.getData().isEmpty();
        adapter.addData(lives);
        if (firstPage) {
            // If the first page does not fill the screen, load more is disabled, so a short list
            // does not trigger another page request.
            adapter.disableLoadMoreIfNotFullPage();
        }
    }

    private void showEmptyView(Void aVoid) {
        // Clears any rows already shown before the empty view is installed.
        adapter.setNewData(null);
        // Reuses the profile gallery's empty layout and then overwrites its title and description
        // with live-history text.
        adapter.setEmptyView(R.layout.view_profile_gallery_empty, rv_live_history);
        ((TextView) adapter.getEmptyView().findViewById(R.id.tv_empty_title))
                .setText(R.string.live_empty_list_title);
        ((TextView) adapter.getEmptyView().findViewById(R.id.tv_empty_description))
                .setText(R.string.live_empty_list_description);
    }

    /**
     * true lets the next load-more request fire; false shows the end state and stops further
     * requests. A null Boolean would throw when unboxed.
     */
    private void onLoadMoreResult(Boolean hasMore) {
        if (hasMore) {
            adapter.loadMoreComplete();
        } else {
            adapter.loadMoreEnd();
        }
    }

    @Override
    public void onLoadMoreRequested() {
        viewModel.loadNextPage();
    }

    /**
     * 查看單場直播排行
     */
    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // The adapter parameter shadows the field; the clicked Live is wrapped with Parcels and
        // passed under the key "live".
        Intent intent = new Intent(requireActivity(), LiveRankActivity.class);
        intent.putExtra("live", Parcels.wrap(adapter.getItem(position)));
        startActivity(intent);
    }
}
