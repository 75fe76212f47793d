/*
 * Reads gender and gift type from the arguments and asks the shared view model for that type's
 * gift groups. When the groups arrive, it builds one tab per group and shows the first group's
 * gifts in a four-column grid. Selecting a tab swaps the adapter's data to another group through
 * shownGifts, which both click handling and notifyGiftSent index by position. A tap passes the
 * gift on the clicked row to the view model. A sent notification finds the gift by id among the
 * shown gifts and restarts that row's progress.
 */
package com.miralio.project.girlchat.gift;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.miralio.project.girlchat.bean.Gift;
import com.miralio.project.girlchat.bean.GiftGroup;
import com.miralio.project.girlchat.bean.GiftType;
import com.miralio.project.girlchat.domain.Resource;
import com.lovesun.whistalk.R;

import app.gift.GiftViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Gift picker: one tab per gift group and a grid of that group's gifts. A tap selects the gift on
 * the activity-scoped GiftViewModel; the host decides whether to send it. Embedded in the chat
 * room's bottom picker, and inside GiftBottomSheetDialogFragment for calls and streams.
 */
public class GiftFragment extends Fragment {

    public static GiftFragment newInstance(int gender) {
        return newInstance(gender, GiftType.DEFAULT);
    }

    static GiftFragment newInstance(int gender, GiftType type) {
        GiftFragment fragment = new GiftFragment();
        Bundle args = new Bundle();
        args.putInt("arg_gender", gender);
        args.putSerializable("arg_gift_type", type);
        fragment.setArguments(args);
        return fragment;
    }

    public TabLayout tab_gift_type;
    public RecyclerView rv_gift;
    public ProgressBar pb_loading;

    public GiftViewModel viewModel;
    public GiftListAdapter adapter;
    public int gender;
    public GiftType giftType;
    /**
     * Replaced on each successful load. Tab positions index into this list.
     */
    public List<GiftGroup> groups = new ArrayList<>();
    /**
     * Mirrors the adapter's data, so an adapter position indexes this list.
     */
    public List<Gift> shownGifts = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gender = requireArguments().getInt("arg_gender");
        giftType = (GiftType) requireArguments().getSerializable("arg_gift_type");
        // Shared with the host, which observes selectedGift and giftSent.
        viewModel = new ViewModelProvider(requireActivity()).get(GiftViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gift_fragment, container, false);
        tab_gift_type = view.findViewById(R.id.tab_gift_type);
        rv_gift = view.findViewById(R.id.rv_gift);
        pb_loading = view.findViewById(R.id.pb_loading);

        // The adapter starts with the empty list, and showGroup swaps in real data.
        adapter = new GiftListAdapter(requireContext(), shownGifts);
        rv_gift.setLayoutManager(new GridLayoutManager(requireContext(), 4));
        rv_gift.setAdapter(adapter);
        // GiftListAdapter has no click hook, so each attached row gets one here.
        rv_gift.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View child) {
                // The position is looked up at tap time, so recycled rows map to the gift they
                // currently show.
                child.setOnClickListener(GiftFragment.this::onGiftClick);
            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View child) {
                // Clears the handler on rows that leave the window. The next attach sets it again.
                child.setOnClickListener(null);
            }
        });

        tab_gift_type.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Also reached when onGiftGroups selects the first tab.
                showGroup(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Observed with the view lifecycle, so a recreated view subscribes afresh and no old
        // observer stays behind.
        viewModel.giftGroups.observe(getViewLifecycleOwner(), this::onGiftGroups);
        // Requests this fragment's type every time the view is created, including on return from
        // the back stack.
        viewModel.loadGiftsByType(giftType);
    }

    private void onGiftGroups(Resource<List<GiftGroup>> resource) {
        // The bar follows the loading state: every non-loading resource hides it.
        pb_loading.setVisibility(resource.isLoading() ? View.VISIBLE : View.GONE);
        if (resource.isError()) {
            Toast.makeText(requireContext(), resource.message, Toast.LENGTH_SHORT).show();
            return;
        }
        // A success with null data leaves the current tabs and grid as they were.
        if (!resource.isSuccess() || resource.data == null) {
            return;
        }
        groups = resource.data;
        tab_gift_type.removeAllTabs();
        for (GiftGroup group : groups) {
            // false keeps each new tab from being selected as it is added, so selection happens
            // once below.
            tab_gift_type.addTab(tab_gift_type.newTab().setText(group.getType_name()), false);
        }
        // A single group needs no tabs.
        tab_gift_type.setVisibility(groups.size() > 1 ? View.VISIBLE : View.GONE);
        if (!groups.isEmpty()) {
            TabLayout.Tab first = tab_gift_type.getTabAt(0);
            if (first != null) first.select();
            // Called directly as well, because select() on a tab that is already selected reports
            // a reselect, which does nothing here. Running showGroup(0) twice just sets the same
            // data again.
            showGroup(0);
        }
    }

    private void showGroup(int position) {
        // Ignores out-of-range positions, such as a tab event when there are no groups.
        if (position < 0 || position >= groups.size()) return;
        List<Gift> gifts = groups.get(position).getGift_infos();
        // A group with a null gift list shows an empty grid.
        shownGifts = gifts != null ? gifts : new ArrayList<>();
        adapter.replaceData(shownGifts);
    }

    private void onGiftClick(View child) {
        int position = rv_gift.getChildAdapterPosition(child);
        // NO_POSITION comes from a row that is being removed. The size check covers a tap between
        // a data swap and the next layout.
        if (position == RecyclerView.NO_POSITION || position >= shownGifts.size()) return;
        viewModel.selectGift(shownGifts.get(position));
    }

    /**
     * Restarts the progress bar of the sent gift's row, if that gift is in the shown group.
     */
    public void notifyGiftSent(Gift gift) {
        // Null before onCreateView, when a sent gift can be forwarded before the grid exists.
        if (adapter == null) return;
        for (int i = 0; i < shownGifts.size(); i++) {
            // Compares ids with equals on the shown gift's id, so every shown gift needs a
            // non-null id. The first match ends the search.
            if (shownGifts.get(i).getGiftId().equals(gift.getGiftId())) {
                adapter.notifyProgress(i);
                return;
            }
        }
    }
}
