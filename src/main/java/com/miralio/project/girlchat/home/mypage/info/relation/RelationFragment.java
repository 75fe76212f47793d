/*
 * Shows one paged list of users, with the kind chosen by a string resource id passed in the
 * arguments. The list supports pull-to-refresh and load-more. onResume and onRefresh reset
 * pageNumber to 0 and request 30 users; load-more increments it, and a load error rolls it back.
 * Results from RelationViewModel replace the list for page 0, append otherwise, or end loading,
 * and an empty first page shows a message for that kind. For follows and blocks, a local
 * "syncLiking" broadcast triggers a refresh, registered per view. Tapping a row opens that user's
 * profile.
 */
package com.miralio.project.girlchat.home.mypage.info.relation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.miralio.project.girlchat.bean.ResultsPage;
import com.miralio.project.girlchat.bean.User;
import com.miralio.project.girlchat.profile.ProfileActivity;
import app.profile.mypage.relation.RelationViewModel;
import app.common.ui.LoadMoreFooterView;
import androidx.recyclerview.widget.DividerItemDecoration;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lovesun.whistalk.R;

import java.util.List;

public class RelationFragment extends Fragment
		implements
		BaseQuickAdapter.OnItemClickListener,
		SwipeRefreshLayout.OnRefreshListener,
		BaseQuickAdapter.RequestLoadMoreListener {

	public RelationViewModel viewModel;

	@BindView(R.id.swipe_layout) public SwipeRefreshLayout swipe_layout;

	@BindView(R.id.rv_relation) public RecyclerView rv_relation;

	public Unbinder unbinder;

	/**
	 * Holds a string resource id, compared with mypage_fans, mypage_follows and mypage_blocks to
	 * choose the empty text and whether to listen for broadcasts.
	 */
	public int relationType; // 好友分類
	/**
	 * Must match the page of the latest request, since onPageLoaded uses it to tell the first page
	 * from later ones.
	 */
	public int pageNumber = 0; // 頁碼(0開始)
	public RelationAdapter adapter;

	// 收到按讚同步廣播後, 需重新整理頁面
	public final BroadcastReceiver syncReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// An intent with no action is ignored before the action is compared.
			if (intent.getAction() == null) return;

			if("com.miralio.project.girlchat.syncLiking".equals(intent.getAction())){
				RelationFragment.this.onRefresh();
			}
		}
	};

	@Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

	@Override
	public View onCreateView(
		@NonNull LayoutInflater inflater,
		final ViewGroup container,
		Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.info_relation_fragment, container, false);
		unbinder = ButterKnife.bind(this, view);

        // Arguments must be set, as newInstance does; otherwise getArguments() returns null and
        // this line throws.
        relationType = getArguments().getInt("mypage_relation_type");

		setupRecycleView();

		// onDestroyView tests this same condition, so registering and unregistering stay paired.
		if (R.string.mypage_follows == relationType || R.string.mypage_blocks == relationType) {
			IntentFilter mIntentFilter = new IntentFilter("com.miralio.project.girlchat.syncLiking");
			LocalBroadcastManager.getInstance(requireContext()).registerReceiver(syncReceiver, mIntentFilter);
		}

		viewModel = new ViewModelProvider(this).get(RelationViewModel.class);
		viewModel.getLoading().observe(getViewLifecycleOwner(), this::setLoadingIndicator);
		viewModel.getRelationResults().observe(getViewLifecycleOwner(), this::onPageLoaded);
		viewModel.errorMessage.observe(getViewLifecycleOwner(), this::onLoadError);

		return view;
	}

	public final void setupRecycleView() {
		adapter = new RelationAdapter();
		LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext());
		rv_relation.setLayoutManager(layoutManager);
		rv_relation.addItemDecoration(new DividerItemDecoration(requireContext(), RecyclerView.VERTICAL));
		rv_relation.setAdapter(adapter);

		swipe_layout.setOnRefreshListener(this);
		adapter.setOnLoadMoreListener(this, rv_relation);
		adapter.setOnItemClickListener(this);
		adapter.setLoadMoreView(new LoadMoreFooterView());
		// With 30 rows per page, the next page is requested once scrolling comes within 15 rows of
		// the end, around row 15 of the first 30.
		adapter.setPreLoadNumber(15);
	}

	public final void setLoadingIndicator(boolean isLoading) {
		// Skips the update when the view has already been torn down.
		if (getView() == null) return;

		if (isLoading) {
			// Clearing the rows lets the loading view show. A false value changes nothing here,
			// because the list is replaced by onPageLoaded or the error handler.
			adapter.setNewData(null);
			adapter.setEmptyView(R.layout.view_loading, rv_relation);
		}
	}

	private void onPageLoaded(ResultsPage page) {
		// An empty page at pageNumber 2 ends load-more, while an empty page at 0 shows the empty
		// state instead.
		if (page.getData().isEmpty()) {
			if (pageNumber > 0) {
				adapter.loadMoreEnd();
			} else {
				showEmptyState();
			}
		} else {
			boolean firstPage = pageNumber == 0;
			showUserList(page.getData(), firstPage, page.hasMore());
		}
	}

    private void onLoadError(String msg) {
        Toast.makeText(requireContext(), msg, Toast.LENGTH_SHORT).show();
        swipe_layout.setRefreshing(false);
        // Undoes the increment from onLoadMoreRequested so the retry asks for the same page. A
        // failed page 3 sets pageNumber back to 2, and the next load-more requests 3 again.
        if (pageNumber > 0) {
            pageNumber--;
            adapter.loadMoreFail();
        }
        adapter.setEmptyView(R.layout.view_empty, (ViewGroup) rv_relation.getParent());
    }

	public final void showEmptyState() {
        swipe_layout.setRefreshing(false);
		// The parent only supplies layout parameters here; the view is not attached, and
		// setEmptyView adds it.
		View view = LayoutInflater.from(requireContext()).inflate(
				R.layout.view_empty, (ViewGroup) rv_relation.getParent(), false);
		adapter.setEmptyView(view);

		TextView text = view.findViewById(R.id.tv_error);

		switch (relationType) {
		case R.string.mypage_fans:
			text.setText(R.string.no_fans);
			break;
		case R.string.mypage_follows:
			text.setText(R.string.no_follows);
			break;
		case R.string.mypage_blocks:
			text.setText(R.string.no_block);
			break;
		// Any relation type other than the three above falls back to this literal text.
		default:
			text.setText("沒有資料");
			break;
		}
	}

	public final void showUserList(List<User> userList, boolean firstPage, boolean hasMore) {
		// Only the first page stops the refresh spinner and replaces the data; later pages append.
		if (firstPage) {
			swipe_layout.setRefreshing(false);
			adapter.setNewData(userList);
		} else {
			adapter.addData(userList);
		}

		if (hasMore) {
			adapter.loadMoreComplete();
		} else {
			// Ends load-more, so onLoadMoreRequested is not called again until a reset.
			adapter.loadMoreEnd();
		}
	}

    @Override
    public void onResume() {
        super.onResume();
        // Every return to the screen reloads from page 0; this also covers the first display,
        // since onResume follows onCreateView.
        pageNumber = 0;
        viewModel.loadPage(relationType, 30, pageNumber);
    }

	@Override
    public void onLoadMoreRequested() {
		pageNumber++;
        viewModel.loadPage(relationType, 30, pageNumber);
    }

	@Override
	public void onRefresh() {
        // Shows the spinner also when the refresh comes from the broadcast rather than a swipe.
        swipe_layout.setRefreshing(true);
        pageNumber = 0;
        viewModel.loadPage(relationType, 30, pageNumber);
	}

    @Override public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
    	Intent intent = new Intent(requireContext(), ProfileActivity.class);
        intent.putExtra("user_id", adapter.getUserId(position));
        startActivity(intent);
    }

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		unbinder.unbind();

		// relationType is unchanged since onCreateView, so this unregisters exactly when a
		// receiver was registered.
		if (R.string.mypage_follows == relationType || R.string.mypage_blocks == relationType) {
			LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(syncReceiver);
		}
	}

	/**
	 * relationType is stored in the arguments, which the fragment keeps across recreation.
	 */
	public static RelationFragment newInstance(int relationType) {
        RelationFragment fragment = new RelationFragment();
		Bundle args = new Bundle();
		args.putInt("mypage_relation_type", relationType);
		fragment.setArguments(args);
        return fragment;
    }

}
