/*
 * Shows a paged two-column grid of live items with pull-to-refresh and load-more, and opens
 * StreamingActivity when an item is tapped. First pages are requested from loadData or onRefresh,
 * and later pages from the adapter's load-more callback, all through LiveFeedViewModel. Results
 * come back through the liveItems observer into handleResource, and failures come back through
 * errorMessage into showError. The page field is shared by these paths: it is reset to 0 before a
 * first-page request, raised before each load-more request, and lowered again when a load-more
 * fails.
 */
package com.miralio.project.girlchat.home.board;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import androidx.lifecycle.ViewModelProvider;

import com.miralio.project.girlchat.bean.LiveItem;
import com.miralio.project.girlchat.bean.ResultsPage;
import com.miralio.project.girlchat.domain.Resource;
import com.miralio.project.girlchat.streaming.StreamingActivity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lovesun.whistalk.R;

import app.common.ui.LazyFragment;
import app.common.ui.LoadMoreFooterView;
import app.core.ui.decoration.GridSpacingItemDecoration;
import app.live.LiveFeedViewModel;

import java.util.List;

public class BoardLiveFragment extends LazyFragment implements BaseQuickAdapter.OnItemClickListener,
    SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {

  public BoardLiveAdapter adapter;

  @BindView(R.id.swipe_layout) public SwipeRefreshLayout swipe_layout;
  @BindView(R.id.rv_board) public RecyclerView rv_board;
  public Unbinder binding;
  public LiveFeedViewModel viewModel;
  /**
   * Zero-based index of the page last requested; on a failed load-more, showError moves it back to
   * the page that was last received.
   */
  public int page;

  public static BoardLiveFragment newInstance() {
    return new BoardLiveFragment();
  }

  @Nullable @Override
  public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {

    View rootView = inflater.inflate(R.layout.board_tab_fragment, container, false);
    binding = ButterKnife.bind(this, rootView);
    adapter = new BoardLiveAdapter();
    adapter.setLoadMoreView(new LoadMoreFooterView());
    // Load-more is triggered once the list is scrolled to within 15 items of its end.
    adapter.setPreLoadNumber(15);
    adapter.setOnItemClickListener(this);
    // Passing rv_board lets the adapter watch that RecyclerView's scrolling and call
    // onLoadMoreRequested.
    adapter.setOnLoadMoreListener(this, rv_board);
    rv_board.setLayoutManager(new GridLayoutManager(requireContext(), 2));
    // The column count 2 must match the GridLayoutManager above, or the spacing is computed for
    // the wrong number of columns.
    rv_board.addItemDecoration(new GridSpacingItemDecoration(requireContext(), 2, 8, true));
    rv_board.setAdapter(adapter);
    swipe_layout.setOnRefreshListener(this);
    return rootView;
  }

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The ViewModel and both observers are tied to the fragment rather than its view, so the
    // ViewModel survives view recreation.
    viewModel = new ViewModelProvider(this).get(LiveFeedViewModel.class);
    viewModel.liveItems.observe(this, this::handleResource);
    viewModel.errorMessage.observe(this, this::showError);
  }

  @Override public void onRefresh() {
    page = 0;
    viewModel.loadLiveItems(0);
  }

  /**
   * A loading resource clears the grid and shows the loading view, and any other status only stops
   * the swipe spinner. Only success appends the page; hasMore then decides whether the footer
   * waits for more scrolling or ends load-more for good.
   */
  public final void handleResource(Resource<ResultsPage<LiveItem>> resource) {
      setLoadingIndicator(resource.isLoading());

      if (resource.isSuccess()) {
        addLiveItems(resource.data.getData());
        if (resource.data.hasMore()) {
          adapter.loadMoreComplete();
        } else {
          adapter.loadMoreEnd();
        }
      }
  }

  @Override public void loadData() {
    page = 0;
    viewModel.loadLiveItems(0);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    binding.unbind();
  }

  /**
   * Rows are read from the adapter field, not the adapter parameter; the stream screen gets the
   * user id, nickname and thumbnail, with is_streamer set to false.
   */
  @Override
  public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
    Intent intent = new Intent(requireContext(), StreamingActivity.class);
    intent.putExtra("user_id", this.adapter.getUserId(position));
    intent.putExtra("nickname", this.adapter.getItem(position).getNickname());
    intent.putExtra("thumbnail_url", this.adapter.getItem(position).getThumbnailUrl());
    intent.putExtra("is_streamer", false);
    startActivity(intent);
  }

  public final void addLiveItems(List<LiveItem> items) {
    // An empty first page replaces the whole list with the "no live" view. Empty later pages keep
    // the items already loaded.
    if (items.isEmpty() && page == 0) {
        showEmptyState();
     } else {
      adapter.addData(items);
    }
  }

  public final void showEmptyState() {
    // Clearing the data is what lets the empty view show. The view is attached to the
    // RecyclerView's parent, and its text is restyled on every call.
    adapter.setNewData(null);
    adapter.setEmptyView(R.layout.view_empty, (ViewGroup) rv_board.getParent());
    TextView textView = adapter.getEmptyView().findViewById(R.id.tv_error);
    textView.setGravity(Gravity.CENTER_HORIZONTAL);
    textView.setTextColor(ContextCompat.getColor(requireContext(), R.color.barbie_pink));
    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
    textView.setText(getString(R.string.no_live));
  }

  /**
   * When no items are shown, the error text replaces the list as the empty view. When items exist,
   * they are kept and a toast appears; if a load-more was in flight, page is stepped back so the
   * next scroll asks for the same page again.
   */
  private void showError(String errorMsg) {
    if (adapter.getData().isEmpty()) {
      swipe_layout.setRefreshing(false);
      adapter.setNewData(null);
      adapter.setEmptyView(R.layout.view_empty, (ViewGroup) rv_board.getParent());
      TextView textView = this.adapter.getEmptyView().findViewById(R.id.tv_error);
      textView.setText(errorMsg);
    } else {
      if (adapter.isLoading()) {
        page--;
        adapter.loadMoreFail();
      }
      Toast.makeText(requireContext(), errorMsg, Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * Active clears every loaded item and shows view_loading inside the RecyclerView; inactive only
   * stops the pull-to-refresh spinner.
   */
  public void setLoadingIndicator(boolean active) {
    if (active) {
      adapter.setNewData(null);
      adapter.setEmptyView(R.layout.view_loading, rv_board);
    } else {
      swipe_layout.setRefreshing(false);
    }
  }

  /**
   * Pre-increment makes page the index being requested; for example, after page 0 the first
   * load-more asks for page 1.
   */
  @Override public void onLoadMoreRequested() {
    viewModel.loadLiveItems(++page);
  }
}
