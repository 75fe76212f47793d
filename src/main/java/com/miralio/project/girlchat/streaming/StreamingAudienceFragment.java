/*
 * Shows a viewer's screen for one host's stream, built from the user id, nickname, thumbnail URL
 * and offline flag that newInstance puts in the arguments. When the host is live, it starts
 * watching through the service of the activity-shared StreamingViewModel and sends Back through a
 * leave call. When the host is offline, it leaves the service and shows the title, like box and
 * back icon instead. The fragment-scoped RelationViewModel loads the like state, which
 * handleLikeResult copies into the check box. Tapping like opens a dialog that can lead to a
 * private chat, whose room id buildRoomId derives from both user ids.
 */
package com.miralio.project.girlchat.streaming;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import androidx.activity.OnBackPressedCallback;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.miralio.project.girlchat.bean.ChatRoom;
import com.miralio.project.girlchat.bean.Relation;
import com.miralio.project.girlchat.chatroom.ChatRoomActivity;
import com.miralio.project.girlchat.domain.Resource;
import com.lovesun.whistalk.R;

import app.core.GlideProvider;
import app.relation2.RelationViewModel;
import app.streaming.StreamingViewModel;
import app.util.AppInfo;
import app.util.PrefsUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class StreamingAudienceFragment extends Fragment {

    @BindView(R.id.iv_avatar)
    public ImageView iv_avatar;

    @BindView(R.id.iv_background)
    public ImageView iv_background;

    @BindView(R.id.iv_back)
    public ImageView iv_back;

    @BindView(R.id.tv_nickname)
    public TextView tv_nickname;

    @BindView(R.id.tv_title)
    public TextView tv_title;

    @BindView(R.id.cb_like)
    public CheckBox cb_like;

    /**
     * Scoped to the activity, so any other fragment in the same activity that asks
     * ViewModelProvider for StreamingViewModel gets this same instance and its service.
     */
    public StreamingViewModel roomViewModel;
    /**
     * Scoped to this fragment; it holds the like relation with the host.
     */
    public RelationViewModel audienceViewModel;

    /**
     * These three are read from the arguments in onViewCreated and used later by the click
     * handlers and openChatRoom.
     */
    public String nickname;
    public String thumbnailUrl;
    public String userId;

    /**
     * The back-press callback is an anonymous class, and it reaches the view model through this
     * helper.
     */
    public static StreamingViewModel getViewModel(StreamingAudienceFragment fragment) {
        return fragment.roomViewModel;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.streaming_audience_fragment, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        roomViewModel = new ViewModelProvider(requireActivity()).get(StreamingViewModel.class);
        audienceViewModel = new ViewModelProvider(this).get(RelationViewModel.class);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view fields and click listeners; it relies on onViewCreated having set
        // unbinder.
        unbinder.unbind();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);

        // These keys must match the ones newInstance writes; a missing key gives null, or false
        // for is_offline.
        userId = requireArguments().getString("user_id");
        nickname = requireArguments().getString("nickname");
        thumbnailUrl = requireArguments().getString("thumbnail_url");
        boolean isOffline = requireArguments().getBoolean("is_offline");

        // The request is fired before observing, and the result arrives through the LiveData.
        // Because the view lifecycle owner is used, results stop being delivered once the view is
        // destroyed.
        audienceViewModel.getRelation(userId);
        audienceViewModel.relation.observe(getViewLifecycleOwner(), this::handleLikeResult);

        // Offline host: leave any session and show the static profile with its like and back
        // controls.
        if (isOffline) {
            roomViewModel.getService().leave();
            tv_title.setVisibility(View.VISIBLE);
            cb_like.setVisibility(View.VISIBLE);
            iv_back.setVisibility(View.VISIBLE);
            tv_nickname.setText(nickname);
        } else {
            // Live host: join the stream and hide the offline-only controls; Back is handled by
            // the callback below instead of the hidden back icon.
            roomViewModel.getService().startWatching(userId);
            tv_title.setVisibility(View.GONE);
            cb_like.setVisibility(View.GONE);
            iv_back.setVisibility(View.GONE);
            tv_nickname.setText(getString(R.string.streaming_audience_join_text, nickname));

            GlideProvider.with(requireActivity())
                    .load(thumbnailUrl)
                    .centerCrop()
                    .into(iv_background);

            // Registered only in the live branch and tied to the view lifecycle, so it is removed
            // with the view; it leaves the session before finishing the activity.
            requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    getViewModel(StreamingAudienceFragment.this).getService().leave();
                    onBackClick();
                }
            });
        }

        // Runs in both branches, so the avatar shows whether or not the host is live.
        GlideProvider.with(requireActivity())
                .load(thumbnailUrl)
                .circleCrop()
                .into(iv_avatar);
    }

    @OnClick(R.id.iv_back)
    public void onBackClick() {
        requireActivity().finish();
    }

    /**
     * The like request and the dialog start together; the dialog does not wait for the relation
     * result.
     */
    @OnClick(R.id.cb_like)
    public void onLikeClick() {
        audienceViewModel.likeUser(userId);
        showLeaveDialog();
    }

    /**
     * Either button finishes the activity; the positive one first launches the chat screen.
     */
    public final void showLeaveDialog() {
        new MaterialDialog.Builder(requireActivity())
                .content(R.string.streaming_message_dialog)
                .positiveText(R.string.streaming_alright_dialog)
                .negativeText(R.string.button_deny)
                .onPositive((dialog, action) -> {
                    openChatRoom();
                    onBackClick();
                })
                .onNegative((dialog, action) -> {
                    onBackClick();
                })
                .show();
    }

    public final void openChatRoom() {
        Intent intent = new Intent(requireActivity(), ChatRoomActivity.class);
        // The viewer's own id comes from stored preferences and is combined with the host id, so
        // both sides reach the same room.
        String meId = (String) PrefsUtil.get(requireContext(), "user_id", "");
        intent.putExtra("room_id", StreamingAudienceFragment.buildRoomId(meId, userId));
        intent.putExtra("member", new ChatRoom.Member(userId, thumbnailUrl));
        intent.putExtra("room_title", nickname);
        startActivity(intent);
    }

    // Sorting the ids gives both users the same room id.
    public static String buildRoomId(String meId, String otherId) {
        // With meId "u2" and otherId "u1" the list sorts to "u1", "u2" and the hashed text is
        // "u1_u2", the same text the other user computes.
        List<String> tmp = Arrays.asList(meId, otherId);
        Collections.sort(tmp);
        return AppInfo.hash(String.format("%s_%s", tmp.get(0), tmp.get(1)));
    }

    /**
     * Only successful resources are handled; anything else leaves the check box as it was.
     */
    private void handleLikeResult(Resource resource) {
        if (resource.isSuccess()) {
            Relation relation = (Relation) resource.data;
            cb_like.setChecked(relation.isLike());

            // The toast and broadcast go out only when the relation flags a like event, so a plain
            // load of the state stays silent.
            if (relation.showLikeEvent()) {
                Toast.makeText(requireContext(),
                        getString(relation.isLike() ? R.string.streaming_followed : R.string.streaming_cancel_followed),
                        Toast.LENGTH_SHORT).show();
                // Sent as a local broadcast, so components of this app registered for this action
                // can refresh their like state.
                Intent intent = new Intent("com.miralio.project.girlchat.syncLiking");
                LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(intent);
            }
        }
    }

    public Unbinder unbinder;

    /**
     * Packs the four values under the keys that onViewCreated reads; a fragment not created
     * through here fails at requireArguments.
     */
    public static StreamingAudienceFragment newInstance(
            String userId, String nickname, String thumbnailUrl, boolean isOffline) {
        StreamingAudienceFragment fragment = new StreamingAudienceFragment();
        Bundle bundle = new Bundle();
        bundle.putString("user_id", userId);
        bundle.putString("nickname", nickname);
        bundle.putString("thumbnail_url", thumbnailUrl);
        bundle.putBoolean("is_offline", isOffline);
        fragment.setArguments(bundle);
        return fragment;
    }
}
