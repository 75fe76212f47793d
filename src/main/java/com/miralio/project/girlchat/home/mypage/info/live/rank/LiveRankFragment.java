/*
 * Lists the user ranking for one live session above a summary of that session, paging through
 * results from a RankViewModel. onCreate reads the session from the host activity's "live" extra
 * and sets the view model filter to its channel id. onViewCreated sets up the adapter and starts
 * observing. Each emitted page of ranks is appended to the list, the hasMore event either
 * completes or ends the load-more footer, and an error event marks the load as failed. Scrolling
 * near the end asks for the next page, and tapping a row opens that user's profile.
 */
package com.miralio.project.girlchat.home.mypage.info.live.rank;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import app.common.ui.LoadMoreFooterView;
import app.core.ViewModelFactory;
import app.profile.rank.RankViewModel;
import app.util.AppInfo;
import app.util.DurationUtil;

import com.miralio.project.girlchat.bean.LiveHistory;
import com.miralio.project.girlchat.bean.LiveRank;
import com.miralio.project.girlchat.profile.ProfileActivity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lovesun.whistalk.R;

import java.util.List;

import org.parceler.Parcels;
import org.threeten.bp.Duration;
import org.threeten.bp.temporal.ChronoUnit;

public class LiveRankFragment extends Fragment implements
	BaseQuickAdapter.RequestLoadMoreListener,
	BaseQuickAdapter.OnItemClickListener {

	@BindColor(R.color.white_two) public int white_two;
	@BindView(R.id.tv_channel_name) public TextView tv_channel_name;
	@BindView(R.id.tv_caption) public TextView tv_caption;
	@BindView(R.id.tv_points) public TextView tv_points;
	@BindView(R.id.recycler_view) public RecyclerView recycler_view;
	@BindView(R.id.live_history_item) public View live_history_item;
	public RankViewModel viewModel;
	public LiveRankAdapter adapter;
	public LiveHistory.Live live;
	public Unbinder unbinder;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Requires the host intent to carry a Parceler-wrapped LiveHistory.Live under "live". The
		// live field is used again in onViewCreated for the summary.
		Intent intent = requireActivity().getIntent();
		Parcelable parcelable = intent.getParcelableExtra("live");
		live = (LiveHistory.Live) Parcels.unwrap(parcelable);

		ViewModelFactory factory = ViewModelFactory.getInstance();
		// The view model is scoped to this fragment, so it and its filter remain when the
		// fragment's view is destroyed and recreated.
		viewModel = new ViewModelProvider(this, factory).get(RankViewModel.class);
		viewModel.setFilter(live.getChannelId());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.live_rank_fragment, container, false);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		unbinder = ButterKnife.bind(this, view);

		adapter = new LiveRankAdapter();
		adapter.bindToRecyclerView(recycler_view);
		adapter.setOnLoadMoreListener(this, recycler_view);
		adapter.setOnItemClickListener(this);
		// Load-more is switched off while the loaded items do not fill the screen. With a preload
		// number of 10, the next page is requested once scrolling comes within 10 items of the
		// end.
		adapter.disableLoadMoreIfNotFullPage();
		adapter.setLoadMoreView(new LoadMoreFooterView());
		adapter.setPreLoadNumber(10);
		recycler_view.setItemAnimator(null);
		RecyclerView.LayoutManager layout_manager = new LinearLayoutManager(requireContext());
		recycler_view.setLayoutManager(layout_manager);
		recycler_view.setAdapter(adapter);

		// The stored duration is read as seconds and split into hours, minutes and seconds. These
		// go into the caption together with the formatted start time.
		Duration duration = Duration.of(live.getDuration(), ChronoUnit.SECONDS);
		int hours = DurationUtil.hours(duration);
		int minutes = DurationUtil.minutes(duration);
		int seconds = DurationUtil.seconds(duration);
		String date = AppInfo.formatDate(live.getTimestamp(), "yyyy/MM/dd HH:mm:ss");
		String caption = getString(R.string.live_history_caption, date, hours, minutes, seconds);
		live_history_item.setBackgroundColor(white_two);
		tv_channel_name.setText(live.getChannelTitle());
		tv_caption.setText(caption);
		tv_points.setText(String.valueOf(live.getReceivedPoints()));

		// Observers are tied to the view lifecycle, so they stop before the views are unbound in
		// onDestroyView.
		viewModel.getRanks().observe(getViewLifecycleOwner(),
			this::addRankItems);
		viewModel.hasMoreEvent.observe(getViewLifecycleOwner(),
			this::onLoadMoreResult);
		viewModel.errorEvent.observe(getViewLifecycleOwner(), e -> adapter.loadMoreFail());
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		unbinder.unbind();
	}

	@Override
	public void onLoadMoreRequested() {
		viewModel.loadNextPage();
	}

	@Override
	public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
		Intent intent = new Intent(requireActivity(), ProfileActivity.class);
		// The item is read from the adapter field rather than from the callback parameter. The
		// position indexes its data list.
		intent.putExtra("user_id", this.adapter.getItem(position).getUser().getUserId());
		startActivity(intent);
	}

	private void addRankItems(List<LiveRank> items) {
		// addData appends, so each emission is treated as a further page rather than as a
		// replacement list.
		adapter.addData(items);
	}

	private void onLoadMoreResult(Boolean more) {
		// True lets the footer accept another load request. False shows the end state, so no
		// further pages are requested.
		if (more) {
			adapter.loadMoreComplete();
		} else {
			adapter.loadMoreEnd();
		}
	}
}
