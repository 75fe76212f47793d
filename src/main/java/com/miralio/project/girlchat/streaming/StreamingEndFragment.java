/*
 * Shows the summary once a broadcast ends. onViewCreated unwraps the StreamingEndResult passed in
 * through newInstance and writes its duration, show count, points, viewers and new fans to the
 * text views. The host avatar loads separately, whenever the service of the activity-shared
 * StreamingViewModel publishes the host user, so it can appear after the numbers.
 */
package com.miralio.project.girlchat.streaming;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import androidx.lifecycle.ViewModelProvider;

import com.miralio.project.girlchat.bean.StreamingEndResult;
import com.miralio.project.girlchat.bean.User;
import com.lovesun.whistalk.R;

import app.core.GlideProvider;
import app.streaming.StreamingViewModel;

import org.parceler.Parcels;

public class StreamingEndFragment extends Fragment {

    @BindView(R.id.tv_time)
    public TextView tv_time;

    @BindView(R.id.iv_avatar)
    public ImageView iv_avatar;

    @BindView(R.id.tv_session)
    public TextView tv_session;

    @BindView(R.id.tv_diamond)
    public TextView tv_diamond;

    @BindView(R.id.tv_people)
    public TextView tv_people;

    @BindView(R.id.tv_fans)
    public TextView tv_fans;

    @BindView(R.id.iv_back)
    public ImageView iv_back;

    public StreamingViewModel viewModel;

    /**
     * Called from the host LiveData observer, so it may run several times; each call reloads the
     * thumbnail into the circular avatar.
     */
    private void loadAvatar(User user) {
        GlideProvider.with(requireActivity())
                .load(user.getProfile_picture_thumbnail())
                .circleCrop()
                .into(iv_avatar);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.streaming_end_fragment, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Uses the activity as owner, so it shares StreamingViewModel and its service with other
        // fragments of the same activity, such as StreamingAudienceFragment.
        viewModel = new ViewModelProvider(requireActivity()).get(StreamingViewModel.class);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);

        // Parceler wraps the result in newInstance and unwraps it here, so the key must stay the
        // same in both places.
        StreamingEndResult streamingEnd =
                (StreamingEndResult) Parcels.unwrap(requireArguments().getParcelable("streaming_end"));

        long totalTime = streamingEnd.getEndTime() - streamingEnd.getStartTime();

        // The divisors treat the difference as milliseconds and split it by remainders. For
        // example, 3,725,000 ms gives 1 hour, leaving 125,000 ms for 2 minutes and 5,000 ms for 5
        // seconds, shown as 01:02:05. Hours of 100 or more print with more digits.
        long hours = totalTime / (1000 * 60 * 60);
        long minutes = (totalTime % (1000 * 60 * 60)) / (1000 * 60);
        long seconds = (totalTime % (1000 * 60)) / 1000;

        tv_time.setText(String.format("%02d:%02d:%02d", hours, minutes, seconds));
        tv_session.setText(getString(R.string.streaming_session, streamingEnd.getLiveShowsCount()));
        tv_diamond.setText(getString(R.string.streaming_diamond, streamingEnd.getReceivedPoints()));
        tv_people.setText(getString(R.string.streaming_people, streamingEnd.getWeightedViewers()));
        tv_fans.setText(getString(R.string.streaming_fans, streamingEnd.getNewFansCount()));

        // Observed with the view lifecycle owner, so avatar updates stop when this view is
        // destroyed.
        viewModel.getService().hostUserLiveData.observe(getViewLifecycleOwner(), profile -> {
            loadAvatar(profile);
        });
    }

    @OnClick(R.id.iv_back)
    public void onBackClick() {
        requireActivity().finish();
    }

    public Unbinder unbinder;

    public static StreamingEndFragment newInstance(StreamingEndResult streamingEnd) {
        StreamingEndFragment fragment = new StreamingEndFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("streaming_end", Parcels.wrap(streamingEnd));
        fragment.setArguments(bundle);
        return fragment;
    }
}
