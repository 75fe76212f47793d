/*
 * Shows one board section as a paged two-column grid of users; the section tag passed to
 * newInstance is sent with every feed request to BoardViewModel. Pages arrive through feedResource
 * into handleResource, say-hi results through sayHiResult into handleSayHiResult, and errors
 * through errorMessage into showError. Tapping a card opens ProfileActivity, and tapping its iv_hi
 * child sends a say-hi behind a progress dialog. For the getTrackFeed section, a local broadcast
 * receiver is tied to the view's lifetime, and an empty feed moves the enclosing ViewPager to its
 * second tab.
 */
package com.miralio.project.girlchat.home.board;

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
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.miralio.project.girlchat.bean.ResultsPage;
import com.miralio.project.girlchat.bean.SayHiResults;
import com.miralio.project.girlchat.bean.User;
import com.miralio.project.girlchat.domain.Resource;
import com.miralio.project.girlchat.profile.ProfileActivity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lovesun.whistalk.R;

import app.util.PrefsUtil;
import app.common.ui.LazyFragment;
import app.common.ui.LoadMoreFooterView;
import app.common.ui.LoadingDialog;
import app.core.ui.decoration.GridSpacingItemDecoration;

import java.util.List;

public class BoardPageFragment extends LazyFragment implements BaseQuickAdapter.OnItemClickListener,
    SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.OnItemChildClickListener,
    BaseQuickAdapter.RequestLoadMoreListener {

  public BoardAdapter adapter;

  @BindView(R.id.swipe_layout) public SwipeRefreshLayout swipe_layout;
  @BindView(R.id.rv_board) public RecyclerView rv_board;
  public Unbinder binding;
  public BoardViewModel viewModel;
  public LoadingDialog progressDialog;
  public String sectionTag;
  public ViewPager viewPager;
  /**
   * Zero-based index of the page last requested; raised by onLoadMoreRequested and lowered again
   * by showError when a load-more fails.
   */
  public int page;

  public static BoardPageFragment newInstance(String sectionTag) {

    Bundle arguments = new Bundle();
    arguments.putString("board_section_tag", sectionTag);
    BoardPageFragment fragment = new BoardPageFragment();
    fragment.setArguments(arguments);

    return fragment;
  }

  @Nullable @Override
  public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {

    View rootView = inflater.inflate(R.layout.board_tab_fragment, container, false);
    binding = ButterKnife.bind(this, rootView);
    // The container must be the ViewPager hosting this fragment; any other parent makes this cast
    // throw.
    viewPager = (ViewPager) container;
    // The arguments come from newInstance; a fragment created another way has none, and this call
    // would then fail.
    sectionTag = getArguments().getString("board_section_tag");
    if ("getTrackFeed".equals(sectionTag)) {
      IntentFilter intentFilter = new IntentFilter("com.miralio.project.girlchat.syncLiking");
      // Registered each time the view is created; onDestroyView unregisters it under the same tag
      // check, so the two stay paired.
      LocalBroadcastManager.getInstance(requireContext()).registerReceiver(syncReceiver, intentFilter);
    }
    adapter = new BoardAdapter();
    adapter.setLoadMoreView(new LoadMoreFooterView());
    adapter.setPreLoadNumber(15);
    adapter.setOnItemClickListener(this);
    adapter.setOnItemChildClickListener(this);
    adapter.setOnLoadMoreListener(this, rv_board);
    rv_board.setLayoutManager(new GridLayoutManager(requireContext(), 2));
    rv_board.addItemDecoration(new GridSpacingItemDecoration(requireContext(), 2, 8, true));
    rv_board.setAdapter(adapter);
    swipe_layout.setOnRefreshListener(this);
    return rootView;
  }

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    progressDialog = new LoadingDialog(requireContext());
    viewModel = new ViewModelProvider(this).get(BoardViewModel.class);
    viewModel.feedResource.observe(this, this::handleResource);
    viewModel.sayHiResult.observe(this, this::handleSayHiResult);
    viewModel.errorMessage.observe(this, this::showError);
  }

  @Override public void onRefresh() {
    page = 0;
    viewModel.loadFeed(sectionTag, 0);
  }

  /**
   * A loading resource clears the grid and shows the loading view. On success, the users are
   * appended through addUsers, and hasMore decides whether the footer keeps loading or ends.
   */
  public final void handleResource(Resource<ResultsPage<User>> resource) {
      setLoadingIndicator(resource.isLoading());

      if (resource.isSuccess()) {
        addUsers(resource.data.getData());
        if (resource.data.hasMore()) {
          adapter.loadMoreComplete();
        } else {
          adapter.loadMoreEnd();
        }
      }
  }

  @Override public void loadData() {
    page = 0;
    viewModel.loadFeed(sectionTag, 0);
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
    binding.unbind();
    if ("getTrackFeed".equals(sectionTag)) {
      LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(syncReceiver);
    }
  }

  @Override
  public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
    Intent intent = new Intent(requireContext(), ProfileActivity.class);
    intent.putExtra("user_id", this.adapter.getUserId(position));
    startActivity(intent);
  }

  // Reloads the followed feed when a like has been synced elsewhere in the app.
  public final BroadcastReceiver syncReceiver = new BroadcastReceiver() {
    @Override public void onReceive(Context context, Intent intent) {
      if (intent.getAction() == null) return;
      String action = intent.getAction();
        if ("com.miralio.project.girlchat.syncLiking".equals(action)) {
          // Showing the loading view first clears the stale followed list at once; onRefresh then
          // reloads from page 0.
          setLoadingIndicator(true);

          onRefresh();
        }
    }
  };

  public final void showEmptyState() {
    adapter.setNewData(null);
    adapter.setEmptyView(R.layout.view_empty, (ViewGroup) rv_board.getParent());
    TextView textView = adapter.getEmptyView().findViewById(R.id.tv_error);
    // The gender code defaults to -1 when none is stored; in the online section, 0 and 1 pick
    // their own empty texts and any other value picks the generic one.
    int gender_int = (int) PrefsUtil.get(requireContext(), "gender_int", -1);
    // Sections other than these two keep the empty view's layout text unchanged.
    if ("getTrackFeed".equals(sectionTag)) {
      textView.setText(getString(R.string.no_follow));
      // Nothing followed yet: switch to the next tab.
      viewPager.setCurrentItem(1);
    } else if ("getOnlineFeed".equals(sectionTag)) {
      if (gender_int == 0) {
        textView.setText(getString(R.string.no_online_for_female));
      } else if (gender_int == 1) {
        textView.setText(getString(R.string.no_online_for_male));
      } else {
        textView.setText(getString(R.string.no_online));
      }
    }
  }

  /**
   * The empty state depends on whether the adapter holds nothing at all. For example, an empty
   * page 0 with no items shows it, while an empty page 3 after loaded items just appends nothing.
   */
  public final void addUsers(List<User> users) {
    if (users.isEmpty() && adapter.getData().isEmpty()) {
        showEmptyState();
     } else {
      adapter.addData(users);
    }
  }

  @Override public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
    User user = (User) adapter.getItem(position);
    // A say-hi is sent only for a tap on iv_hi when the user's say-hi visibility equals
    // User.highlight. The dialog stays open until handleSayHiResult or showError dismisses it.
    if (view.getId() == R.id.iv_hi && user != null && user.getSayHiVisibility().equals(
        User.highlight)) {
      progressDialog.show();
      viewModel.sayHi(user.getId());
    }
  }

  private void showError(String errorMsg) {
    // Any error closes the say-hi dialog, whether or not that request caused the error.
    progressDialog.dismiss();
    if (adapter.getData().isEmpty()) {
      swipe_layout.setRefreshing(false);
      adapter.setNewData(null);
      adapter.setEmptyView(R.layout.view_empty, (ViewGroup) rv_board.getParent());
      TextView textView = this.adapter.getEmptyView().findViewById(R.id.tv_error);
      textView.setText(errorMsg);
    } else {
      // Only a failed load-more steps page back, so the next scroll requests the same page again.
      if (adapter.isLoading()) {
        page--;
        adapter.loadMoreFail();
      }
      Toast.makeText(requireContext(), errorMsg, Toast.LENGTH_SHORT).show();
    }
  }

  public void setLoadingIndicator(boolean active) {
    if (active) {
      adapter.setNewData(null);
      adapter.setEmptyView(R.layout.view_loading, rv_board);
    } else {
      swipe_layout.setRefreshing(false);
    }
  }

  /**
   * Each loaded card whose id matches the returned user id gets the new say-hi visibility and is
   * redrawn alone. A null result only closes the dialog.
   */
  private void handleSayHiResult(SayHiResults result) {
    progressDialog.dismiss();
    if (result == null) return;
    for (int i = 0; i < adapter.getData().size(); i++) {
      User clickUser = adapter.getItem(i);
      if (clickUser == null) continue;
      if (result.getData().getUserId().equals(clickUser.getId())) {
        clickUser.setSayHiVisibility(result.getData().getSayHiVisibility());
        adapter.notifyItemChanged(i);
      }
    }
  }

  @Override public void onLoadMoreRequested() {
    // Pre-increment makes page the index being requested, which showError undoes if the request
    // fails.
    viewModel.loadFeed(sectionTag, ++page);
  }
}
