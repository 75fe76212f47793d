/*
 * Shows the overlay of a live stream, with the host's nickname and avatar, a like checkbox for
 * viewers and a connection label, and decides how leaving the stream works. The user id and
 * streamer flag come from the arguments set by newInstance, and the two view models are shared
 * with the activity. Once the views are bound, the fragment observes the view models' LiveData.
 * The back button and the close icon both go through onCloseClick, which picks a dialog:
 * end-stream for the streamer, exit for a viewer who has liked, otherwise a like prompt that can
 * lead to the exit dialog.
 */
package com.miralio.project.girlchat.streaming;

import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.miralio.project.girlchat.bean.ChatRoom;
import com.miralio.project.girlchat.bean.Relation;
import com.miralio.project.girlchat.bean.User;
import com.miralio.project.girlchat.chatroom.ChatRoomActivity;
import com.miralio.project.girlchat.domain.Resource;
import com.lovesun.whistalk.R;

import app.streaming.StreamingViewModel;
import app.util.PrefsUtil;
import app.util.AppInfo;
import app.core.GlideProvider;
import app.relation2.RelationViewModel;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class StreamingFullscreenFragment extends Fragment {

    public String tag = StreamingFullscreenFragment.class.getName();

    @BindView(R.id.cb_like)
    public CheckBox cb_like;
    @BindView(R.id.tv_nickname)
    public TextView tv_nickname;
    @BindView(R.id.iv_photo)
    public ImageView iv_photo;
    @BindView(R.id.tv_connection_state)
    public TextView tv_connection_state;

    /**
     * Read from the arguments in onViewCreated, so it is unset before the view exists.
     */
    public String userId;
    public boolean streamer;
    /**
     * Copied from the last successful relation result; onCloseClick uses it to choose between the
     * exit dialog and the like dialog.
     */
    public boolean liked;
    public StreamingViewModel liveViewModel;
    public RelationViewModel relationViewModel;
    /**
     * The last host user from hostUserLiveData; openChatRoom reads its thumbnail and nickname.
     */
    public User user;

    public Unbinder unbinder;

    /**
     * The argument keys "user_id" and "is_streamer" must match the ones read back in
     * onViewCreated.
     */
    public static StreamingFullscreenFragment newInstance(String userId, boolean streamer) {
        StreamingFullscreenFragment fragment = new StreamingFullscreenFragment();
        Bundle args = new Bundle();
        args.putString("user_id", userId);
        args.putBoolean("is_streamer", streamer);
        fragment.setArguments(args);
        return fragment;
    }

    // Both users get the same room id: the ids are sorted before being joined and hashed.
    public static String buildRoomId(String myUserId, String yourUserId) {
        // Arrays.asList gives a fixed-size list backed by an array, and sorting in place works on
        // it; for ids "b" and "a" both callers get "a_b" before AppInfo.hash.
        List<String> ids = Arrays.asList(myUserId, yourUserId);
        Collections.sort(ids);
        String roomId = String.format("%s_%s", ids.get(0), ids.get(1));
        return AppInfo.hash(roomId);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both view models are scoped to the activity, so this fragment shares the same instances
        // with StreamingHostFragment.
        liveViewModel = new ViewModelProvider(requireActivity()).get(StreamingViewModel.class);
        relationViewModel = new ViewModelProvider(requireActivity()).get(RelationViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.streaming_fullscreen_fragment, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view fields and click listeners that were set up in onViewCreated.
        unbinder.unbind();
    }

    @OnClick(R.id.cb_like)
    public void onLikeClick() {
        // Only sends the like; the checkbox state is set again later by handleRelation when a
        // relation result arrives.
        relationViewModel.likeUser(userId);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Binding has to come first because the lines below use cb_like and the observers update
        // the bound views.
        unbinder = ButterKnife.bind(this, view);

        userId = requireArguments().getString("user_id");
        streamer = requireArguments().getBoolean("is_streamer");

        // The callback is tied to the view's lifecycle, so it goes away with the view; while
        // active, it sends the back press to the same dialogs as the close icon instead of the
        // default back behaviour.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                onCloseClick();
            }
        });

        // Only a viewer loads the relation, because the streamer never sees the like checkbox.
        if (!streamer) {
            relationViewModel.getRelation(userId);
        }

        cb_like.setVisibility(
                streamer ? View.GONE : View.VISIBLE
        );

        observeViewModels();
    }

    public final void observeViewModels() {
        // Every observer uses the view lifecycle owner, so updates stop once onDestroyView has
        // unbound the views.
        liveViewModel.getService().connectionStateLiveData.observe(getViewLifecycleOwner(), this::updateConnectionState);
        relationViewModel.relation.observe(getViewLifecycleOwner(), this::handleRelation);
        liveViewModel.getService().hostUserLiveData.observe(getViewLifecycleOwner(), this::bindUser);
    }

    private void updateConnectionState(Pair<Integer, ?> state) {
        // The label is shown only when the state's first element equals 4, and hidden for any
        // other value.
        tv_connection_state.setVisibility(state.first == 4 ? View.VISIBLE : View.GONE);
    }

    private void handleRelation(Resource<Relation> resource) {
        // A resource that is not a success leaves both liked and the checkbox unchanged.
        if (resource.isSuccess()) {
            liked = resource.data.isLike();
            cb_like.setChecked(liked);
        }
    }

    private void bindUser(User user) {
        this.user = user;

        String nickname = user.getNickname();
        String profilePictureThumbnail = user.getProfile_picture_thumbnail();

        tv_nickname.setText(nickname);

        // Loads the thumbnail as a circle crop into iv_photo and shows the placeholder avatar
        // while it loads.
        GlideProvider.with(requireContext())
                .load(profilePictureThumbnail)
                .placeholder(R.drawable.placeholder_avatar)
                .circleCrop()
                .into(iv_photo);
    }

    @OnClick(R.id.iv_close)
    public void onCloseClick() {
        // Streamer gets the end-stream dialog; a viewer with liked true gets the exit dialog; a
        // viewer with liked false gets the like dialog.
        if (streamer) {
            showEndStreamDialog();
        } else {
            if (liked) {
                showExitDialog();
            } else {
                showLikeDialog();
            }
        }
    }

    public final void showExitDialog() {
        // Positive leaves, opens the chat room with the host and finishes the activity; negative
        // leaves and finishes without opening the chat.
        new MaterialDialog.Builder(requireActivity())
                .content(R.string.streaming_message_dialog)
                .positiveText(R.string.streaming_alright_dialog)
                .negativeText(R.string.button_deny)
                .onPositive(this::onExitConfirmed)
                .onNegative(this::onExitDenied)
                .show();
    }

    public final void showEndStreamDialog() {
        // Only the positive button has a handler, and it calls leave on the streaming service.
        new MaterialDialog.Builder(requireActivity())
                .content(R.string.streaming_end_content)
                .positiveText(R.string.dialog_positive)
                .negativeText(R.string.dialog_negative)
                .onPositive(this::onEndStreamConfirmed)
                .show();
    }

    public final void showLikeDialog() {
        // Positive likes the host and then chains to the exit dialog; negative leaves the stream
        // and finishes the activity.
        new MaterialDialog.Builder(requireActivity())
                .content(R.string.streaming_like_dialog)
                .positiveText(R.string.mypage_follows)
                .negativeText(R.string.chat_room_exit)
                .onPositive(this::onLikeDialogConfirmed)
                .onNegative(this::onLikeDialogDenied)
                .show();
    }

    private void onExitConfirmed(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
        // Leaves the stream before starting the chat activity and finishing this one.
        liveViewModel.getService().leave();
        openChatRoom();
        requireActivity().finish();
    }

    private void onExitDenied(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
        liveViewModel.getService().leave();
        requireActivity().finish();
    }

    private void onEndStreamConfirmed(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
        liveViewModel.getService().leave();
    }

    private void onLikeDialogConfirmed(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
        // The like request is sent before the exit dialog opens, so the viewer can still choose to
        // stay or go.
        relationViewModel.likeUser(userId);
        showExitDialog();
    }

    private void onLikeDialogDenied(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
        liveViewModel.getService().leave();
        requireActivity().finish();
    }

    public final void openChatRoom() {
        Intent intent = new Intent(requireActivity(), ChatRoomActivity.class);

        // Reads the viewer's own id from preferences, with "" as the default, and pairs it with
        // the host id so both sides get the same room id.
        String myUserId = (String) PrefsUtil.get(requireContext(), "user_id", "");
        String roomId = buildRoomId(myUserId, userId);
        intent.putExtra("room_id", roomId);
        // The member and the room title both come from the user stored by bindUser.
        ChatRoom.Member member = new ChatRoom.Member(userId, user.getProfile_picture_thumbnail());
        intent.putExtra("member", member);

        intent.putExtra("room_title", user.getNickname());

        requireActivity().startActivity(intent);
    }
}
