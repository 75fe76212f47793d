/*
 * Shows a user's profile statistics: points and gift counts, fan count, total call time, intro
 * text, up to three interest tags, and a tappable live-streaming row. The User arrives serialized
 * in the arguments from newInstance and is restored in onCreate. onCreateView binds the views and
 * then calls populateInfo, which needs both the user and the bound views. Tapping the streaming
 * row opens StreamingActivity as a viewer of that user.
 */
package com.miralio.project.girlchat.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.miralio.project.girlchat.bean.User;
import com.miralio.project.girlchat.streaming.StreamingActivity;
import com.lovesun.whistalk.R;

import java.util.List;
import java.util.Locale;

public class ProfileInfoFragment extends Fragment {

    /**
     * Shows received points for female users and sent points for everyone else.
     */
    @BindView(R.id.tv_get_points)
    public TextView tv_get_points;

    @BindView(R.id.tv_get_gifts)
    public TextView tv_get_gifts;

    @BindView(R.id.tv_fans_count)
    public TextView tv_fans_count;

    @BindView(R.id.layout_streaming)
    public View layout_streaming;

    @BindView(R.id.tv_call_time)
    public TextView tv_call_time;

    @BindView(R.id.tv_intro)
    public TextView tv_intro;

    @BindView(R.id.layout_tags)
    public View layout_tags;

    /**
     * Exactly three TextViews, so tags after the third are not shown.
     */
    @BindViews({ R.id.tv_favorite_first, R.id.tv_favorite_second, R.id.tv_favorite_third })
    public List<TextView> tv_tags_list;

    /**
     * Set in onCreateView and released in onDestroyView.
     */
    public Unbinder unbinder;

    /**
     * Stores the user in the arguments Bundle so it survives fragment recreation.
     */
    public static ProfileInfoFragment newInstance(@NonNull User user) {
        ProfileInfoFragment profileInfoFragment = new ProfileInfoFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable("user", user);
        profileInfoFragment.setArguments(bundle);
        return profileInfoFragment;
    }

    public User user;

    public ProfileInfoFragment() { }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // Without arguments the user stays null, and populateInfo would fail. Create this
            // fragment through newInstance.
            user = (User) getArguments().getSerializable("user");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.profile_info_fragment, container, false);
        unbinder = ButterKnife.bind(this, view);

        // Must follow ButterKnife.bind because populateInfo writes to the bound views.
        populateInfo();

        return view;
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();

        unbinder.unbind();
    }

    public final void populateInfo () {
        // The tag container is hidden, yet the tag TextViews below are still filled and made
        // visible inside it.
        layout_tags.setVisibility(View.GONE);

        layout_streaming.setVisibility(user.isOnAir() ? View.VISIBLE : View.GONE);
        layout_streaming.setOnClickListener(v -> startStreamingActivity(v));

        // Voice and video seconds are summed and split into minutes and seconds. For example, 100
        // + 25 = 125 seconds gives minutes 2 and seconds 5.
        long callTimeSec = user.getCall_duration_summation() + user.getCall_video_duration_summation();
        long minutes = callTimeSec / 60;
        long seconds = callTimeSec % 60;

        // Any gender value other than exactly "female", including null, takes the sent-counts
        // branch.
        if ("female".equals(user.getGender())) {
            tv_get_points.setText(String.valueOf(user.getReceivedPoints()));
            tv_get_gifts.setText(String.valueOf(user.getGiftCount()));
        } else {
            tv_get_points.setText(String.valueOf(user.getSentPoints()));
            tv_get_gifts.setText(String.valueOf(user.getSentGiftCount()));
        }

        tv_fans_count.setText(String.valueOf(user.getFansCount()));
        // Formats with the default locale. For 125 seconds the text reads "2 分鐘 5 秒".
        tv_call_time.setText(String.format(Locale.getDefault(), "%d 分鐘 %d 秒", minutes, seconds));

        tv_intro.setText(user.getIntro());

        // A null tag list leaves the tag views untouched.
        List<String> tags = user.getInterest_tags();
        if (tags != null) {
            // Stops at the shorter of the two lists. With five tags, only the first three are
            // shown.
            for (int i = 0; i < tags.size() && i < tv_tags_list.size(); i++) {
                tv_tags_list.get(i).setText(tags.get(i));
                tv_tags_list.get(i).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Passes the profile user's id, nickname and thumbnail, with is_streamer false so the stream
     * opens in viewer mode.
     */
    private void startStreamingActivity (View view) {
        Intent streamingIntent = new Intent(requireActivity(), StreamingActivity.class);
        streamingIntent.putExtra("user_id", user.getId());
        streamingIntent.putExtra("nickname", user.getNickname());
        streamingIntent.putExtra("thumbnail_url", user.getProfile_picture_thumbnail());
        streamingIntent.putExtra("is_streamer", false);
        startActivity(streamingIntent);
    }

    @OnClick(R.id.tv_favorite_first) public void doSomething() { }
    @OnClick(R.id.tv_favorite_second) public void doSomething2() { }
    @OnClick(R.id.tv_favorite_third) public void doSomething3() { }
    @OnClick(R.id.tv_favorite_forth) public void doSomething4() { }
}
