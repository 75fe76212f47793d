/*
 * Shows one tab of call history, where index 0 lists all calls and any other index only missed
 * calls. The view model is created and observed in onCreate, and every onResume asks it to load
 * again. Each emitted resource sets the progress bar, then fills the adapter on success or shows a
 * toast on error. Tapping a row clears the unread missed-call flag and opens that row's user
 * profile.
 */
package com.miralio.project.girlchat.home.callhistory;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import androidx.lifecycle.ViewModelProvider;

import com.miralio.project.girlchat.bean.CallLog;
import com.miralio.project.girlchat.domain.Resource;
import com.miralio.project.girlchat.profile.ProfileActivity;
import com.lovesun.whistalk.R;

import app.util.PrefsUtil;
import app.common.base.core.ui.RecyclerItemClickListener;
import androidx.recyclerview.widget.DividerItemDecoration;
import app.calllog.CallLogViewModel;
import app.core.ViewModelFactory;

import java.util.ArrayList;
import java.util.List;

public class CallHistoryPageFragment extends Fragment implements RecyclerItemClickListener.OnItemClickListener {

    public Unbinder unbinder;
    @BindView(R.id.rv_call_history)
    public RecyclerView rv_call_history;
    @BindView(R.id.progress_bar)
    public ProgressBar progress_bar;
    @BindView(R.id.layout_no_data)
    public View layout_no_data;
    public CallHistoryAdapter adapter;
    /**
     * Read from the arguments in onCreate. The value 0 selects the full list and its empty text,
     * and any other value selects missed calls.
     */
    public int tabIndex;
    public CallLogViewModel viewModel;
    /**
     * Looked up inside the empty-state layout in onCreateView, since ButterKnife does not bind it.
     */
    public TextView emptyTextView;

    /**
     * The index travels in the arguments, so a fragment that the system recreates through the
     * no-arg constructor still gets it.
     */
    public static CallHistoryPageFragment newInstance(int tabIndex) {
        CallHistoryPageFragment fragment = new CallHistoryPageFragment();

        Bundle arguments = new Bundle();
        arguments.putInt("arg_tab_index", tabIndex);
        fragment.setArguments(arguments);

        return fragment;
    }

    public final void handleResource(Resource<List<CallLog>> resource) {
        // The spinner follows the loading flag for every status. Any status other than success or
        // error changes nothing else.
        setLoadingIndicator(resource.isLoading());
        switch (resource.status) {
            case SUCCESS:
                showCallLogs(resource.data);
                break;
            case ERROR:
                showError(resource.throwable);
                break;
        }
    }

    public final void showError(Throwable throwable) {
        Toast.makeText(requireContext(), throwable.getMessage(), Toast.LENGTH_SHORT).show();
    }

    public final void initRecyclerView() {
        adapter = new CallHistoryAdapter(requireContext(), new ArrayList<CallLog>());
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext());
        rv_call_history.setLayoutManager(layoutManager);
        rv_call_history.setHasFixedSize(true);
        rv_call_history.setAdapter(adapter);

        // The value 1 is DividerItemDecoration.VERTICAL, which matches the vertical linear layout
        // manager.
        DividerItemDecoration didContent = new DividerItemDecoration(requireContext(), 1);
        rv_call_history.addItemDecoration(didContent);
        // Taps are reported to onItemClick along with the row's position.
        rv_call_history.addOnItemTouchListener(new RecyclerItemClickListener(requireContext(), this));
    }

    public final void showCallLogs(List<CallLog> logs) {
        // The list is cleared before each result, so a reload replaces the rows instead of
        // appending to them.
        adapter.clearAll();
        if (logs.size() > 0) {
            layout_no_data.setVisibility(View.GONE);
            adapter.addAll(logs);
        } else {
            layout_no_data.setVisibility(View.VISIBLE);
            emptyTextView.setText(tabIndex == 0 ? R.string.no_call_history : R.string.no_missed_call);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tabIndex = getArguments().getInt("arg_tab_index");

        ViewModelFactory factory = ViewModelFactory.getInstance();
        viewModel = new ViewModelProvider(this, factory).get(CallLogViewModel.class);
        // With the fragment as lifecycle owner, results are delivered only while it is at least
        // started, and its view exists then.
        viewModel.callLogs.observe(this, resource -> handleResource(resource));
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.call_history_tab_fragment, container, false);
        unbinder = ButterKnife.bind(this, view);
        emptyTextView = layout_no_data.findViewById(R.id.tv_error);
        initRecyclerView();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onItemClick(View view, int position) {
        // The unread missed-call flag is removed on any row tap, from either tab.
        PrefsUtil.remove(requireContext(), "unread_missed_call");
        Intent intent = new Intent(requireContext(), ProfileActivity.class);
        // The position from the click listener picks the user id out of the adapter's list.
        intent.putExtra("user_id", adapter.getUserId(position));
        startActivity(intent);
    }

    @Override
    public void onResume() {
        // This runs on every resume, so returning from a profile reloads the list.
        super.onResume();
        // Tab 0 shows the full call history, the other tab only missed calls.
        viewModel.loadCallLogs(tabIndex == 0);
    }

    public final void setLoadingIndicator(boolean active) {
        // Returns early when there is no view, so the bound progress bar is not touched.
        if (getView() == null) {
            return;
        }
        progress_bar.setVisibility(active ? View.VISIBLE : View.GONE);
    }

}
