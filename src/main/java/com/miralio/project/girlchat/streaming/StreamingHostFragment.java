/*
 * Hosts a two-page ViewPager2, with the fullscreen overlay as page 0 and StreamingFragment as page
 * 1, both built from the same user id and streamer flag. After setup, a posted task selects page
 * 1. The streaming service from the activity-scoped StreamingViewModel is resumed in onStart and
 * paused in onStop, with the streamer flag passed each time. Mute and block notification events
 * from the service open info dialogs.
 */
package com.miralio.project.girlchat.streaming;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.MaterialDialog;
import com.lovesun.whistalk.R;

import app.streaming.StreamingViewModel;
import app.util.AppInfo;

import java.util.Arrays;
import java.util.List;

public class StreamingHostFragment extends Fragment {

    @BindView(R.id.view_pager)
    public ViewPager2 view_pager;

    public String userId;
    public boolean streamer;

    public StreamingViewModel viewModel;

    public Unbinder unbinder;

    /**
     * Serves a fixed, pre-built list of fragments, so the page count is the list size.
     */
    public static class StreamingPagerAdapter extends FragmentStateAdapter {

        public List<Fragment> fragments;

        public StreamingPagerAdapter(@NonNull Fragment fragment, List<Fragment> fragments) {
            super(fragment);
            this.fragments = fragments;
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            // Returns the same instance for a position each time; the instances are created in
            // onViewCreated.
            return fragments.get(position);
        }

        @Override
        public int getItemCount() {
            return fragments.size();
        }
    }

    public static StreamingHostFragment newInstance(String userId, boolean streamer) {
        StreamingHostFragment fragment = new StreamingHostFragment();

        Bundle args = new Bundle();
        args.putString("user_id", userId);
        args.putBoolean("is_streamer", streamer);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Unlike the fullscreen fragment, this one reads its arguments in onCreate, so they are
        // ready before onStart uses streamer.
        userId = requireArguments().getString("user_id");
        streamer = requireArguments().getBoolean("is_streamer");

        viewModel = new ViewModelProvider(requireActivity()).get(StreamingViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.streaming_host_fragment, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes a selectPageTask that may still be pending, so it cannot run after unbind sets
        // view_pager to null.
        view_pager.removeCallbacks(selectPageTask);
        unbinder.unbind();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with pauseStreaming in onStop, so the stream follows the fragment's started
        // state.
        viewModel.getService().resumeStreaming(streamer);
    }

    @Override
    public void onStop() {
        super.onStop();
        viewModel.getService().pauseStreaming(streamer);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        unbinder = ButterKnife.bind(this, view);

        StreamingFragment fragment = StreamingFragment.newInstance(userId, streamer);

        // List order fixes the page index: 0 is the fullscreen overlay, 1 is the streaming
        // fragment.
        List<Fragment> fragments = Arrays.asList(
                StreamingFullscreenFragment.newInstance(userId, streamer),
                fragment
        );
        StreamingPagerAdapter adapter = new StreamingPagerAdapter(this, fragments);
        view_pager.setAdapter(adapter);

        // Posting to the view's queue runs the page selection after the adapter is attached.
        view_pager.post(selectPageTask);
        view_pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // Runs AppInfo.fixViewPager on the pager each time a page is selected.
                AppInfo.fixViewPager(view_pager);
            }
        });

        viewModel.getService().mutedNotifyEvent.observe(getViewLifecycleOwner(), this::onMuteResult);
        viewModel.getService().blockedNotifyEvent.observe(getViewLifecycleOwner(), this::onBlockResult);
    }

    /**
     * Kept in a field so the same Runnable can be removed in onDestroyView.
     */
    public Runnable selectPageTask = () -> selectPage();

    // Opens the pager on its second page without animation.
    private void selectPage() {
        view_pager.setCurrentItem(1, false);
    }

    /**
     * The Void payload carries nothing; each event just shows the dialog.
     */
    private void onMuteResult(Void next) {
        showMuteDialog();
    }

    private void onBlockResult(Void next) {
        showBlockDialog();
    }

    public final void showMuteDialog() {
        new MaterialDialog.Builder(requireContext())
                .content(getString(R.string.streaming_mute_audience_content))
                .positiveText(R.string.dialog_positive)
                .show();
    }

    public final void showBlockDialog() {
        new MaterialDialog.Builder(requireContext())
                .content(getString(R.string.streaming_block_audience_content))
                .positiveText(R.string.dialog_positive)
                .show();
    }
}
