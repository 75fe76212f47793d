/*
 * Shows search results as a paged list with a header, follow checkboxes and a load-more footer,
 * driven by the SearchViewModel shared with the hosting activity. Result pages from
 * getSearchResults replace the list when pageIndex is 0 and are appended otherwise. Scrolling near
 * the end requests the next page. Follow toggles call follow or unfollow, and each relation event
 * from the view model sends a local sync broadcast. Loading clears the list behind a loading view,
 * and errors show a toast and an empty view.
 */
package com.miralio.project.girlchat.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.ui.LoadMoreFooterView;
import androidx.recyclerview.widget.DividerItemDecoration;
import app.viewmodel.search.SearchViewModel;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.miralio.project.girlchat.bean.ResultsPage;
import com.miralio.project.girlchat.bean.Search;
import com.miralio.project.girlchat.profile.ProfileActivity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.lovesun.whistalk.R;

import java.util.List;

import kotlin.Unit;

public class SearchFragment extends Fragment
        implements BaseQuickAdapter.OnItemChildClickListener,
        BaseQuickAdapter.RequestLoadMoreListener {

    /**
     * The last requested page number. It is 0 until the first load-more and rises by one for each
     * load-more request.
     */
    public int pageIndex = 0;
    public SearchViewModel viewModel;
    public SearchAdapter adapter;

    @BindView(R.id.rv_search)
    public RecyclerView rv_search;

    public Unbinder unbinder;

    /**
     * firstLoad replaces the data and otherwise appends it. isLoadMore decides whether the footer
     * allows another request or shows the end. For example, page 0 arriving calls setNewData. A
     * scroll then requests page 1, and when page 1 arrives pageIndex is 1, so it is added after
     * the first page.
     */
    public final void showResults(List<Search> searchList, boolean firstLoad, boolean isLoadMore) {
        if (firstLoad) {
            pageIndex = 0;
            adapter.setNewData(searchList);
        } else {
            adapter.addData(searchList);
        }
        if (isLoadMore) {
            adapter.loadMoreComplete();
        } else {
            adapter.loadMoreEnd();
        }
    }

    public final void showEmpty() {
        adapter.setEmptyView(R.layout.search_empty_layout,(ViewGroup)rv_search.getParent());
    }

    public static SearchFragment newInstance() {
        return new SearchFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.search_fragment, container, false);
        unbinder = ButterKnife.bind(this, view);
        adapter = new SearchAdapter();
        rv_search.setAdapter(adapter);
        // An orientation of 1 is DividerItemDecoration.VERTICAL.
        rv_search.addItemDecoration(new DividerItemDecoration(requireContext(), 1));
        rv_search.setHasFixedSize(true);
        // A row tap opens ProfileActivity with the tapped user's id as the "user_id" extra.
        rv_search.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                String id = SearchFragment.this.adapter.getUserId(position);
                Intent it = new Intent(requireContext(), ProfileActivity.class);
                it.putExtra("user_id", id);
                SearchFragment.this.startActivity(it);
            }
        });
        // Set up progress indicator
        viewModel = new ViewModelProvider(requireActivity()).get(SearchViewModel.class);
        viewModel.getLoading().observe(getViewLifecycleOwner(), this::setLoadingIndicator);
        viewModel.getSearchResults().observe(getViewLifecycleOwner(),
                (ResultsPage page) -> onData(page,pageIndex ==0));
        viewModel.getRelationEvent().observe(getViewLifecycleOwner(),this::onLikeEventState);
        viewModel.errorMessage.observe(getViewLifecycleOwner(),(s)-> {
            Toast.makeText(requireContext(),s,Toast.LENGTH_SHORT)
                    .show();
            adapter.setEmptyView(R.layout.view_empty,(ViewGroup)rv_search.getParent());
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // The only child click registered is cb_follow, so the view is that CheckBox. A CheckBox
        // toggles before its click is reported, so isChecked already shows the new state.
        CheckBox checkBox = (CheckBox) view;
        String targetId = this.adapter.getUserId(position);
        if (checkBox.isChecked()) {
            viewModel.follow(targetId);
            checkBox.setText(getString(R.string.btn_followed));
        } else {
            viewModel.unfollow(targetId);
            checkBox.setText(getString(R.string.btn_follow));
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView has created the adapter. A preload number of 15 asks for the
        // next page when 15 items remain below the visible ones.
        adapter.setOnLoadMoreListener(this,rv_search);
        adapter.setOnItemChildClickListener(this);
        adapter.setPreLoadNumber(15);
        adapter.setLoadMoreView(new LoadMoreFooterView());
        // Inflated against the parent only for its layout params; addHeaderView attaches it.
        adapter.addHeaderView(getLayoutInflater().inflate(R.layout.search_list_header,(ViewGroup) rv_search.getParent(),
                false));
    }

    @Override
    public void onLoadMoreRequested() {
        // Pre-increment, so the first load-more asks for page 1.
        viewModel.loadSearchResults(++pageIndex);
    }

    /**
     * An empty page shows the empty view, ends load-more and leaves the data as it was.
     */
    private void onData(ResultsPage page, boolean shouldResetList) {
        boolean isEmpty = page.getData().isEmpty();
        if (isEmpty) {
            showEmpty();
            adapter.loadMoreEnd();
        } else {
            showResults(page.getData(), shouldResetList, page.hasMore());
        }
    }

    /**
     * The Unit payload has no content; each event only triggers the sync broadcast.
     */
    private void onLikeEventState(Unit resource) {
        onUpdateRelationSuccess();
    }

    public final void onUpdateRelationSuccess(){
        // LocalBroadcastManager delivers only to receivers registered with it in this process.
        Intent intent = new Intent("com.miralio.project.girlchat.syncLiking");
        LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(intent);
    }

    public final void setLoadingIndicator(boolean active) {
        // Nothing to update while the view does not exist
        if (getView() == null) {
            return;
        }
        if (active) {
            // Clearing the data lets the loading layout show as the empty view. When active is
            // false nothing changes here, and later results or the empty or error view replace it.
            adapter.setNewData(null);
            adapter.setEmptyView(R.layout.view_loading,rv_search);
        }
    }
}
