/*
 * Shows one paged list of transaction records for a single type, passed in as the type argument.
 * Loading goes through PointTransactionViewModel in pages of 30. pageIndex holds the page most
 * recently requested: it is reset to 0 on resume and on swipe refresh, and increased by load-more.
 * The view model's page, loading and error LiveData feed onPageLoaded, setLoadingIndicator and
 * showToast. onPageLoaded uses pageIndex to decide between replacing and appending rows.
 */
package com.miralio.project.girlchat.home.mypage.info.transaction;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.miralio.project.girlchat.bean.ResultsPage;
import com.miralio.project.girlchat.bean.transaction.Record;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lovesun.whistalk.R;

import app.common.ui.LoadMoreFooterView;
import androidx.recyclerview.widget.DividerItemDecoration;
import app.profile.mypage.transactions.PointTransactionViewModel;

import java.util.List;

public class TransactionFragment extends Fragment implements BaseQuickAdapter.RequestLoadMoreListener, SwipeRefreshLayout.OnRefreshListener{
    public PointTransactionViewModel viewModel;
    public TransactionAdapter adapter;

    public String type;
    /**
     * Index of the last requested page; 0 makes the next result replace the list instead of
     * extending it.
     */
    public int pageIndex = 0;

    @BindView(R.id.swipe_layout)
    public SwipeRefreshLayout swipe_layout;
    @BindView(R.id.recycler_view)
    public RecyclerView recycler_view;
    @BindView(R.id.progressBar) public ProgressBar progressBar;

    public Unbinder binding;

    /**
     * The type travels in the arguments bundle so it survives fragment recreation; onCreateView
     * reads it back.
     */
    public static TransactionFragment newInstance(String type) {
        final Bundle args = new Bundle();
        args.putString("type", type);
        TransactionFragment fragment = new TransactionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onRefresh() {
        // Shows the spinner before restarting from page 0; displayRecords or showEmptyView turns
        // it off when the result arrives.
        swipe_layout.setRefreshing(true);
        pageIndex = 0;
        viewModel.loadTransactions(type, 30, pageIndex);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.info_transaction_tab_fragment, container, false);
        // Binding must come before setupRecycleView, which uses the bound list and swipe views.
        binding = ButterKnife.bind(this, view);

        type = requireArguments().getString("type");

        setupRecycleView();

        // The view model is scoped to the fragment while the observers use the view lifecycle, so
        // they stop when the view is destroyed and are added again with the next view.
        viewModel = new ViewModelProvider(this).get(PointTransactionViewModel.class);
        viewModel.getTransactionPages().observe(getViewLifecycleOwner(), page -> onPageLoaded(page));
        viewModel.getLoading().observe(getViewLifecycleOwner(), isLoading -> setLoadingIndicator(isLoading));
        viewModel.errorMessage.observe(getViewLifecycleOwner(), msg -> showToast(msg));
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding.unbind();
    }

    @Override
    public void onLoadMoreRequested() {
        // Pre-increment, so the page after the current one is requested; showToast undoes the step
        // if the request fails.
        viewModel.loadTransactions(type, 30, ++pageIndex);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads from the first page, so coming back to the screen replaces whatever
        // was appended before.
        pageIndex = 0;
        viewModel.loadTransactions(type, 30, 0);
    }

    public final void setLoadingIndicator(boolean isLoading) {
        // Only a true value acts, clearing the rows and showing the loading layout as the empty
        // view; false does nothing here.
        if (getView() == null || !isLoading) return;
        adapter.setNewData(null);
        adapter.setEmptyView(R.layout.view_loading, recycler_view);
    }

    public final void showEmptyView() {
        swipe_layout.setRefreshing(false);
        // Inflated against the list's parent for its layout params, without attaching it.
        View emptyView = LayoutInflater.from(requireContext()).inflate(R.layout.view_empty, (ViewGroup) recycler_view.getParent(), false);
        adapter.setEmptyView(emptyView);

        TextView tv_error = emptyView.findViewById(R.id.tv_error);
        tv_error.setText(getString(R.string.no_transaction_record));
    }

    private void onPageLoaded(ResultsPage page) {
        // An empty first page shows the empty view. Other pages reach displayRecords.
        if (page.getData().isEmpty() && pageIndex == 0) {
            showEmptyView();
        } else{
            displayRecords(page.getData(), pageIndex == 0, page.hasMore());
        }
    }

    public final void setupRecycleView() {
        adapter = new TransactionAdapter();
        adapter.setOnLoadMoreListener(this, recycler_view);
        adapter.setLoadMoreView(new LoadMoreFooterView());
        // The next page is requested while 15 items are still ahead of the end of the list.
        adapter.setPreLoadNumber(15);

        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext());
        recycler_view.setAdapter(adapter);
        recycler_view.setLayoutManager(layoutManager);
        recycler_view.addItemDecoration(new DividerItemDecoration(requireContext(), 1));
        swipe_layout.setOnRefreshListener(this);
    }

    /**
     * refresh true replaces the rows and stops the swipe spinner, false appends; hasMore decides
     * whether the footer goes back to idle or shows the end state.
     */
    public final void displayRecords(List<Record> list, boolean refresh, boolean hasMore) {
        // Results can arrive after the view is gone, and the adapter must not be touched then.
        if (getView() == null) return;

        if (refresh) {
            swipe_layout.setRefreshing(false);
            adapter.setNewData(list);
        } else {
            adapter.addData(list);
        }

        if (hasMore) {
            adapter.loadMoreComplete();
        } else {
            adapter.loadMoreEnd();
        }
    }

    private void showToast(String msg) {
        // An error during load-more moves pageIndex back one, so a retry asks for the same page,
        // and marks the footer as failed; other errors only show the toast.
        if (adapter.isLoading()) {
            pageIndex--;
            adapter.loadMoreFail();
        }
        Toast.makeText(requireContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
