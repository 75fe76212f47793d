/*
 * Runs the live-stream screen for both the broadcaster and a viewer, chosen by the is_streamer
 * argument. It wires a shared streaming service and the relation, gift and purchase view models to
 * the chat list, audience strip, gift animation and marquee. onCreate takes activity-scoped view
 * models, onCreateView marks the stream active and registers the incoming-call receiver, and
 * onViewCreated binds views, reads arguments, then builds the editor, keyboard listener, message
 * list and observers in that order. Service events flow into handlers that append chat, rule and
 * gift messages, update counters and queue gift animations. Leaving goes through one of three
 * dialogs picked by onCloseClick, and onDestroyView undoes the flags, receiver, observer,
 * listener, open dialogs and view bindings.
 */
package com.miralio.project.girlchat.streaming;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.airbnb.lottie.LottieAnimationView;
import com.miralio.project.girlchat.bean.Audience;
import com.miralio.project.girlchat.bean.ChatRoom;
import com.miralio.project.girlchat.bean.Gift;
import com.miralio.project.girlchat.bean.GiftType;
import com.miralio.project.girlchat.bean.Relation;
import com.miralio.project.girlchat.bean.StreamingMessage;
import com.miralio.project.girlchat.bean.StreamingMessageUiType;
import com.miralio.project.girlchat.bean.User;
import com.miralio.project.girlchat.call.Call;
import com.miralio.project.girlchat.chatroom.ChatRoomActivity;
import com.miralio.project.girlchat.domain.Resource;
import com.miralio.project.girlchat.gift.GiftBottomSheetDialogFragment;
import com.miralio.project.girlchat.quickbilling.QuickBillingFragment;
import com.miralio.project.girlchat.streaming.toolmenu.StreamingToolMenuFragment;
import com.miralio.project.girlchat.streaming.toolmenu.StreamingUserCardFragment;
import com.lovesun.whistalk.R;

import app.call.CallLauncher;
import app.streaming.StreamingViewModel;
import app.util.PrefsUtil;
import app.common.ui.TextCounterWatcher;
import app.common.base.core.ui.RecyclerItemClickListener;
import app.gift.GiftViewModel;
import app.billing.purchase.PurchaseViewModel;
import app.core.GlideProvider;
import app.relation2.RelationViewModel;
import app.core.ViewModelFactory;
import app.util.AppInfo;

import io.agora.rtc.Constants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Queue;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.Unregistrar;

/**
 * Also serves as the message adapter's click listener, set in initRecyclerView, so tapping a chat
 * line opens that sender's user card.
 */
public class StreamingFragment extends Fragment implements StreamingMessageAdapter.MessageClickListener {

    @BindView(R.id.cl_view)
    public ConstraintLayout cl_view;
    @BindView(R.id.iv_photo)
    public ImageView iv_photo;
    @BindView(R.id.tv_nickname)
    public TextView tv_nickname;
    @BindView(R.id.tv_connection_state)
    public TextView tv_connection_state;
    @BindView(R.id.cb_like)
    public CheckBox cb_like;
    @BindView(R.id.rv_audience)
    public RecyclerView rv_audience;
    @BindView(R.id.tv_audience_number)
    public TextView tv_audience_number;
    @BindView(R.id.tv_live_benefits)
    public TextView tv_live_benefits;
    @BindView(R.id.rv_message)
    public RecyclerView rv_message;
    @BindView(R.id.tv_message)
    public TextView tv_message;
    @BindView(R.id.iv_change_text)
    public ImageView iv_change_text;
    @BindView(R.id.iv_menu)
    public ImageView iv_menu;
    @BindView(R.id.iv_gift)
    public ImageView iv_gift;
    @BindView(R.id.iv_chat)
    public ImageView iv_chat;
    @BindView(R.id.tv_limit)
    public TextView tv_limit;
    @BindView(R.id.edit_message)
    public EditText edit_message;
    @BindView(R.id.animation_view)
    public LottieAnimationView animation_view;
    @BindView(R.id.tv_marquee)
    public TextView tv_marquee;

    /**
     * Id of the remote user this screen is about, read from the user_id argument that newInstance
     * fills with remoteUserId; used for relation calls, gift sending and the chat room id.
     */
    public String userId;
    /**
     * Selects the broadcaster or viewer branch throughout the fragment; read once in
     * onViewCreated.
     */
    public boolean isStreamer;

    public StreamingViewModel streamingViewModel;
    public RelationViewModel relationViewModel;
    public GiftViewModel giftViewModel;
    public PurchaseViewModel pointsViewModel;

    public StreamingAudienceAdapter audienceAdapter = new StreamingAudienceAdapter();
    /**
     * Created in initRecyclerView; the handlers that add messages depend on it existing before
     * observers are attached.
     */
    public StreamingMessageAdapter messageAdapter;

    /**
     * Toggled by onChangeTextClick; false means text size 14 and true means 16 for the message
     * list.
     */
    public boolean isLargeText = false;
    /**
     * Set from the sign of the latest scroll delta; when true, new messages only reveal the
     * tv_message hint instead of auto-scrolling the list.
     */
    public boolean isScrolledUp;
    /**
     * Mirrors the last successful relation result and decides between the leave and follow dialogs
     * on close.
     */
    public boolean isLiked;
    /**
     * Balance checked before sending a gift; seeded from the current user for viewers and
     * overwritten by whichever of the purchase or gift points streams emits last.
     */
    public int points;

    public Unregistrar keyboardListener;
    public Unbinder unbinder;

    /**
     * startMarqueeRunnable replays the existing animator after the pause, while
     * resumeMarqueeRunnable rebuilds it from current widths; both are fields so stopMarquee can
     * remove the exact posted instances.
     */
    public Runnable startMarqueeRunnable = this::startMarquee;
    public ObjectAnimator marqueeAnimator;
    public Runnable resumeMarqueeRunnable = this::runMarquee;

    /**
     * Host profile from hostUserLiveData; openChatRoom reads its nickname and thumbnail, so it
     * must have arrived first.
     */
    public User user;

    /**
     * Null until the gift button is first pressed; onGiftSent uses it only when present.
     */
    public GiftBottomSheetDialogFragment giftSheet;
    /**
     * Tracks open leave, mute, end and follow dialogs so onDestroyView can dismiss them; each
     * one's dismiss listener removes it again. The error dialog is never added.
     */
    public List<DialogInterface> dialogs = new ArrayList<>();
    /**
     * Gifts waiting while another gift animation is visible, played one at a time in arrival order
     * by the animation end listener.
     */
    public Queue<Gift> giftQueue = new LinkedList<>();

    /**
     * Packs the remote user id and role into the arguments that onViewCreated reads back under the
     * same keys.
     */
    public static StreamingFragment newInstance(String remoteUserId, boolean isStreamer) {
        StreamingFragment fragment = new StreamingFragment();
        Bundle args = new Bundle();
        args.putString("user_id", remoteUserId);
        args.putBoolean("is_streamer", isStreamer);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Chat messages arrive here through messageObserver. If the reader has scrolled up, the list
     * stays put and the new-message hint appears; otherwise the list follows to the newest item.
     */
    private void onMessageReceived(StreamingMessage message) {
        messageAdapter.addMessage(message);
        if (isScrolledUp) {
            tv_message.setVisibility(View.VISIBLE);
        } else {
            onScrollDownClick();
        }
    }

    /**
     * The pair's first element is the connection state as an Integer; only the value 4 shows the
     * connection label, and any other value hides it.
     */
    private void onConnectionStateChanged(Pair connectionState) {
        tv_connection_state.setVisibility((Integer) connectionState.first == 4 ?
                View.VISIBLE : View.GONE);
    }

    /**
     * Failed or pending resources are ignored. On success the checkbox follows the relation, and
     * only when showLikeEvent is set does the user get a toast and a local syncLiking broadcast.
     */
    private void onRelationChanged(Resource resource) {
        if (resource.isSuccess()) {
            Relation relation = (Relation) resource.data;
            isLiked = relation.isLike();
            cb_like.setChecked(isLiked);
            if (relation.showLikeEvent()) {
                String message = getString(relation.isLike() ?
                        R.string.streaming_followed : R.string.streaming_cancel_followed);
                Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show();
                Intent intent = new Intent("com.miralio.project.girlchat.syncLiking");
                LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(intent);
            }
        }
    }

    private void onUserChanged(User user) {
        this.user = user;
        String nickname = user.getNickname();
        String photo = user.getProfile_picture_thumbnail();
        tv_nickname.setText(nickname);
        GlideProvider.with(requireContext())
                .load(photo)
                .placeholder(R.drawable.placeholder_avatar)
                .circleCrop()
                .into(iv_photo);
    }

    /**
     * A null announcement clears and hides the banner and stops the scroll; a non-null one is
     * shown and the scroll is rebuilt on a posted run, so the widths are read after the view has
     * handled the text change.
     */
    private void onMarqueeChanged(String message) {
        if (message == null) {
            tv_marquee.setText("");
            tv_marquee.setVisibility(View.GONE);
            stopMarquee();
        } else {
            tv_marquee.setText(message);
            tv_marquee.setVisibility(View.VISIBLE);
            tv_marquee.post(resumeMarqueeRunnable);
        }
    }

    private void onMuted(Void unused) {
        showMuteDialog();
    }

    /**
     * Both points streams write the same field, so the latest emission from either one wins.
     */
    private void onPointsChanged(Integer points) {
        this.points = points;
    }

    private void onGiftPointsChanged(Integer points) {
        this.points = points;
    }

    /**
     * Sending needs the balance to cover the price, equal included: 100 points sends a 100-point
     * gift, while 99 opens quick billing instead.
     */
    private void onGiftSelected(Gift gift) {
        if (points >= gift.getGiftPoints()) {
            giftViewModel.sendLiveShowGift(userId, gift);
        } else {
            showQuickBilling();
        }
    }

    /**
     * Runs after GiftViewModel confirms the gift, then pushes it into the stream through the
     * service and tells the open gift sheet.
     */
    private void onGiftSent(Gift gift) {
        streamingViewModel.getService().sendGift(gift);
        if (giftSheet != null) {
            giftSheet.notifyGiftSent(gift);
        }
    }

    /**
     * Gift messages are tagged GIFT before display and follow the same scroll rule as chat. A
     * message without a gift object still shows as text but plays no animation.
     */
    private void onGiftMessageReceived(StreamingMessage message) {
        message.setUiType(StreamingMessageUiType.GIFT);
        messageAdapter.addMessage(message);
        if (isScrolledUp) {
            tv_message.setVisibility(View.VISIBLE);
        } else {
            onScrollDownClick();
        }

        if (message.gift == null) return;

        // A visible animation view means one is still playing, so the gift waits in giftQueue; the
        // end listener set in onViewCreated hides the view and plays the next.
        if (animation_view.getVisibility() == View.VISIBLE) {
            giftQueue.add(message.gift);
        } else {
            playGiftAnimation(message.gift);
        }
    }

    /**
     * position indexes the adapter's audience list, which is why the element is cast to Audience.
     */
    private void onAudienceClick(View view, int position) {
        // Show user profile
        String userId = ((Audience) audienceAdapter.getAudiences().get(position)).getUserId();
        showUserCard(userId);
    }

    /**
     * %,d with the device locale adds grouping separators: 12345 prints as 12,345 in an English
     * locale and 12.345 in a German one.
     */
    private void onAudienceCountChanged(Integer audienceCount) {
        tv_audience_number.setText(String.format(Locale.getDefault(),"%,d", audienceCount));
    }

    private void onLiveBenefitsChanged(Integer monetaryAmount) {
        tv_live_benefits.setText(String.format(Locale.getDefault(),"%,d", monetaryAmount));
    }

    private void onAudiencesJoined(List<Audience> audiences) {
        audienceAdapter.addAll(audiences);
    }

    private void onLeaveDialogDismissed(DialogInterface dialog) {
        dialogs.remove(dialog);
    }

    /**
     * Leaves, opens a private chat room with the host, then finishes, so the chat room intent is
     * started from this activity before it closes.
     */
    private void onLeaveDialogPositive(MaterialDialog dialog, DialogAction which) {
        streamingViewModel.getService().leave();
        openChatRoom();
        requireActivity().finish();
    }

    private void onLeaveDialogNegative(MaterialDialog dialog, DialogAction which) {
        streamingViewModel.getService().leave();
        requireActivity().finish();
    }

    private void onMuteDialogDismissed(DialogInterface dialog) {
        dialogs.remove(dialog);
    }

    private void onErrorDialogPositive(MaterialDialog dialog, DialogAction which) {
        requireActivity().finish();
    }

    /**
     * Sorting the two ids first makes the result independent of argument order: (b, a) and (a, b)
     * both hash the string a_b, so both users reach the same room.
     */
    public static String createRoomId(String remoteUserId, String userId) {
        List<String> pair = Arrays.asList(remoteUserId, userId);
        Collections.sort(pair);
        return AppInfo.hash(String.format("%s_%s", pair.get(0), pair.get(1)));
    }

    private void onEndDialogDismissed(DialogInterface dialog) {
        dialogs.remove(dialog);
    }

    /**
     * Only leaves the channel; unlike the viewer dialogs, it does not finish the activity here.
     */
    private void onEndDialogPositive(MaterialDialog dialog, DialogAction which) {
        streamingViewModel.getService().leave();
    }

    /**
     * Streamer-only rule messages: CONNECTING adds one line, and CONNECTED adds three lines in a fixed
     * order. Other states add nothing.
     */
    private void onStreamerConnectionStateChanged(Pair connectionState) {
        StreamingMessage message;
        switch ((Integer) connectionState.first) {
            case Constants.CONNECTION_STATE_CONNECTING:
                message = StreamingMessage.createDefaultMessage(getString(R.string.streaming_message_init),
                        StreamingMessageUiType.RULE);
                messageAdapter.addMessage(message);
                break;
            case Constants.CONNECTION_STATE_CONNECTED:
                // Stream started
                message = StreamingMessage.createDefaultMessage(getString(R.string.streaming_message_started),
                        StreamingMessageUiType.RULE);
                messageAdapter.addMessage(message);

                message = StreamingMessage.createDefaultMessage(getString(R.string.streaming_message_policy),
                        StreamingMessageUiType.RULE);
                messageAdapter.addMessage(message);

                message = StreamingMessage.createDefaultMessage(getString(R.string.streaming_message_prompt),
                        StreamingMessageUiType.HINT);
                messageAdapter.addMessage(message);
        }
    }

    private void onFollowDialogDismissed(DialogInterface dialog) {
        dialogs.remove(dialog);
    }

    /**
     * Only the IME send action is handled. Empty input returns false so the editor keeps its
     * default behaviour; sent text is handed to the service, the list is scrolled to the end, the
     * box is cleared, and true consumes the action.
     */
    private boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            String content = edit_message.getText().toString();
            if (TextUtils.isEmpty(content)) {
                return false;
            }
            streamingViewModel.getService().sendChatMessage(content);
            onScrollDownClick();
            edit_message.setText("");
            return true;
        }
        return false;
    }

    /**
     * Following goes through the relation view model, then the leave dialog is shown so the viewer
     * still chooses how to exit.
     */
    private void onFollowDialogPositive(MaterialDialog dialog, DialogAction which) {
        relationViewModel.likeUser(userId);
        showLeaveDialog();
    }

    /**
     * While the keyboard is up, the action buttons give way to the character counter in tv_limit.
     */
    private void onKeyboardVisibilityChanged(boolean isVisible) {
        if (isVisible) {
            hideActionButtons();
        } else {
            showActionButtons();
        }
    }

    private void onFollowDialogNegative(MaterialDialog dialog, DialogAction which) {
        streamingViewModel.getService().leave();
        requireActivity().finish();
    }

    /**
     * Replays the animator built by runMarquee; after stopMarquee has cleared it this does
     * nothing, so a late posted run cannot restart a stopped banner.
     */
    private void startMarquee() {
        if (marqueeAnimator != null) {
            marqueeAnimator.start();
        }
    }

    public final void openChatRoom() {
        // 设置Activity跳转至Chatroom
        Intent intent = new Intent(requireActivity(), ChatRoomActivity.class);
        // Own id comes from preferences, with an empty string if unset, and the host id from the
        // argument; user must already be set by onUserChanged.
        intent.putExtra("room_id", createRoomId((String) PrefsUtil.get(requireContext(), "user_id", ""), userId));
        intent.putExtra("member", new ChatRoom.Member(
                userId, user.getProfile_picture_thumbnail()
        ));
        intent.putExtra("room_title", user.getNickname());
        requireActivity().startActivity(intent);
    }

    /**
     * All observers but one are tied to the view lifecycle. chatMessageEvent uses observeForever
     * with the messageObserver field, so onDestroyView removes that same instance explicitly;
     * observeForever can deliver a held value at once, so messageAdapter must already exist.
     */
    public final void initObservers() {
        pointsViewModel.pointsEvent.observe(getViewLifecycleOwner(), this::onPointsChanged);
        streamingViewModel.getService().chatMessageEvent.observeForever(messageObserver);
        streamingViewModel.getService().errorMessageEvent.observe(getViewLifecycleOwner(), this::showErrorDialog);
        streamingViewModel.getService().connectionStateLiveData.observe(getViewLifecycleOwner(), this::onConnectionStateChanged);

        relationViewModel.relation.observe(getViewLifecycleOwner(), this::onRelationChanged);

        streamingViewModel.getService().hostUserLiveData.observe(getViewLifecycleOwner(), this::onUserChanged);
        streamingViewModel.getService().announcementLiveData.observe(getViewLifecycleOwner(), this::onMarqueeChanged);
        // Init gift observer
        initGiftObservers();
        streamingViewModel.getService().chatBlockedEvent.observe(getViewLifecycleOwner(), this::onMuted);
    }

    /**
     * Gift points, selection and send confirmation come from GiftViewModel, and incoming gift
     * messages come from the service.
     */
    public final void initGiftObservers() {
        giftViewModel.points.observe(getViewLifecycleOwner(), this::onGiftPointsChanged);
        giftViewModel.selectedGift.observe(getViewLifecycleOwner(), this::onGiftSelected);
        giftViewModel.giftSent.observe(getViewLifecycleOwner(), this::onGiftSent);
        streamingViewModel.getService().giftEvent.observe(getViewLifecycleOwner(), this::onGiftMessageReceived);
    }

    /**
     * Each played gift, queued ones included, adds its points to the service at play time. The
     * asset path is built from the gift id, so a gift with id rose loads gift_animation/rose.zip
     * from the app assets.
     */
    public final void playGiftAnimation(Gift gift) {
        streamingViewModel.getService().addPoints(gift.getGiftPoints());

        animation_view.setVisibility(View.VISIBLE);
        String animationAsset = String.format("gift_animation/%s.zip", gift.getGiftId());
        animation_view.setAnimation(animationAsset);
        animation_view.playAnimation();
    }

    /**
     * Restores the default bar when the keyboard hides; the text-size toggle is visible only to
     * the streamer.
     */
    public final void showActionButtons() {
        iv_change_text.setVisibility(isStreamer ? View.VISIBLE : View.GONE);
        iv_menu.setVisibility(View.VISIBLE);
        iv_gift.setVisibility(View.VISIBLE);
        iv_chat.setVisibility(View.VISIBLE);
        tv_limit.setVisibility(View.GONE);
    }

    public final void showLeaveDialog() {
        MaterialDialog dialog = new MaterialDialog.Builder(requireActivity())
                .content(R.string.streaming_message_dialog)
                .positiveText(R.string.streaming_alright_dialog)
                .negativeText(R.string.button_deny)
                .dismissListener(this::onLeaveDialogDismissed)
                .onPositive(this::onLeaveDialogPositive)
                .onNegative(this::onLeaveDialogNegative)
                .show();
        dialogs.add(dialog);
    }

    public final void showMuteDialog() {
        MaterialDialog dialog = new MaterialDialog.Builder(requireContext())
                .content(getString(R.string.streaming_mute_dialog_content))
                .positiveText(R.string.dialog_positive)
                .dismissListener(this::onMuteDialogDismissed)
                .show();
        dialogs.add(dialog);
    }

    /**
     * Not tracked in dialogs and not cancelable, so the only way out is the positive button, which
     * finishes the activity.
     */
    public final void showErrorDialog(String message) {
        new MaterialDialog.Builder(requireContext())
                .content(message)
                .positiveText(R.string.dialog_positive)
                .cancelable(false)
                .onPositive(this::onErrorDialogPositive)
                .show();
    }

    public final void showEndStreamDialog() {
        MaterialDialog dialog = new MaterialDialog.Builder(requireActivity())
                .content(R.string.streaming_end_content)
                .positiveText(R.string.dialog_positive)
                .negativeText(R.string.dialog_negative)
                .dismissListener(this::onEndDialogDismissed)
                .onPositive(this::onEndDialogPositive)
                .show();
        dialogs.add(dialog);
    }

    public final void showFollowDialog() {
        MaterialDialog dialog = new MaterialDialog.Builder(requireActivity())
                .content(R.string.streaming_like_dialog)
                .positiveText(R.string.mypage_follows)
                .negativeText(R.string.chat_room_exit)
                .dismissListener(this::onFollowDialogDismissed)
                .onPositive(this::onFollowDialogPositive)
                .onNegative(this::onFollowDialogNegative)
                .show();
        dialogs.add(dialog);
    }

    /**
     * The card is a child dialog fragment tagged with its class name; the role flag is passed
     * through to it.
     */
    public final void showUserCard(String userId) {
        StreamingUserCardFragment.newInstance(userId, isStreamer).show(getChildFragmentManager(),
                StreamingUserCardFragment.class.getName());
    }

    /**
     * Any previous animator is stopped first so only one runs. The text slides from the right edge
     * of cl_view until fully off the left at 0.2 pixels per millisecond: parent 1080 and text 400
     * give (400 + 1080) / 0.2 = 7400 ms. When a pass ends, startMarqueeRunnable replays it after
     * 5000 ms.
     */
    public final void runMarquee() {
        if (marqueeAnimator != null) {
            stopMarquee();
        }

        int parentWidth = cl_view.getWidth();
        int textWidth = tv_marquee.getWidth();
        marqueeAnimator = ObjectAnimator.ofFloat(tv_marquee, "translationX", parentWidth, -textWidth);
        marqueeAnimator.setDuration((long) ((textWidth + parentWidth) / 0.2f));
        // A null interpolator makes the animator use linear timing, keeping the scroll speed
        // constant.
        marqueeAnimator.setInterpolator(null);
        marqueeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                tv_marquee.postDelayed(startMarqueeRunnable, 5000);
            }
        });

        marqueeAnimator.start();
    }

    /**
     * Posted runs are removed first, then listeners are removed before cancel: cancel fires
     * onAnimationEnd, and a listener still attached would schedule another replay.
     */
    public final void stopMarquee() {
        if (marqueeAnimator != null) {
            tv_marquee.removeCallbacks(startMarqueeRunnable);
            tv_marquee.removeCallbacks(resumeMarqueeRunnable);
            marqueeAnimator.removeAllListeners();
            marqueeAnimator.cancel();
            marqueeAnimator = null;
        }
    }

    /**
     * Chat line taps open the sender's card, using the message's fromUserId.
     */
    @Override
    public void onMessageClick(StreamingMessage message) {
        // Show user profile
        String userId = message.fromUserId;
        showUserCard(userId);
    }

    /**
     * View models come from the activity's store, so they are shared with anything else scoped to
     * the same activity; the purchase one needs the app's factory.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        streamingViewModel = new ViewModelProvider(requireActivity()).get(StreamingViewModel.class);
        relationViewModel = new ViewModelProvider(requireActivity()).get(RelationViewModel.class);
        giftViewModel = new ViewModelProvider(requireActivity()).get(GiftViewModel.class);
        pointsViewModel = new ViewModelProvider(requireActivity(), ViewModelFactory.getInstance()).get(PurchaseViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The active flag and the receiver are paired with removal and unregistering in
        // onDestroyView.
        PrefsUtil.put(requireContext(), "stream_is_active", true);
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(
                callReceiver,
                new IntentFilter("ACTION_INCOMING_CALL")
        );

        return inflater.inflate(R.layout.streaming_fragment, container, false);
    }

    /**
     * Also reached from the back button through the callback in onViewCreated. The streamer
     * confirms ending; a viewer who already follows gets the leave dialog, and one who does not is
     * first asked to follow.
     */
    @OnClick(2131296722)
    public void onCloseClick() {
        if (isStreamer) {
            showEndStreamDialog();
        } else {
            if (isLiked) {
                showLeaveDialog();
            } else {
                showFollowDialog();
            }
        }
    }

    /**
     * Cleanup mirrors setup: scroll listener, forever observer, preference flags, receiver,
     * keyboard listener and tracked dialogs, with the view bindings last because earlier steps
     * still touch bound views.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rv_message.removeOnScrollListener(scrollListener);
        streamingViewModel.getService().chatMessageEvent.removeObserver(messageObserver);
        PrefsUtil.remove(requireContext(), "stream_is_active");
        PrefsUtil.remove(requireContext(), "stream_skip_incoming_call");
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(callReceiver);
        keyboardListener.unregister();
        for (DialogInterface dialog : dialogs) {
            dialog.dismiss();
        }
        unbinder.unbind();
    }

    /**
     * A new sheet is created on every press and kept in giftSheet for gift-sent notifications.
     */
    @OnClick(R.id.iv_gift)
    public void onGiftClick() {
        giftSheet = GiftBottomSheetDialogFragment.newInstance(GiftType.STREAM);
        giftSheet.show(getChildFragmentManager(), "GiftDialog");
    }

    /**
     * Toggles through the relation view model; the checkbox state is then set again from
     * onRelationChanged.
     */
    @OnClick(R.id.cb_like)
    public void onLikeClick() {
        relationViewModel.likeUser(userId);
    }

    @OnClick(R.id.iv_menu)
    public void onMenuClick() {
        StreamingToolMenuFragment.newInstance(isStreamer).show(getChildFragmentManager(),
                StreamingToolMenuFragment.class.getName());
    }

    @OnClick({R.id.tv_nickname, R.id.iv_photo})
    public void onNicknameClick() {
        StreamingUserCardFragment.newInstance(userId, isStreamer).show(getChildFragmentManager(),
                StreamingUserCardFragment.class.getName());
    }

    /**
     * Hides the hint and scrolls to the last item; when called right after addMessage, the index
     * points at the message just added.
     */
    @OnClick(R.id.tv_message)
    public void onScrollDownClick() {
        tv_message.setVisibility(View.GONE);
        rv_message.getLayoutManager().smoothScrollToPosition(
                rv_message, null, messageAdapter.getItemCount() - 1
        );
    }

    @OnClick(R.id.iv_change_text)
    public void onChangeTextClick() {
        isLargeText = !isLargeText;
        messageAdapter.setTextSize(isLargeText ? 16 : 14);
    }

    /**
     * Restarts the banner if text remains, pairing with onStop, which always stops it, so no
     * animator runs while the screen is not visible.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (! TextUtils.isEmpty(tv_marquee.getText())) {
            tv_marquee.post(resumeMarqueeRunnable);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        stopMarquee();
    }

    /**
     * Bindings must come before any view access. The setup calls at the end run in a fixed order,
     * so the message adapter is created before the observers that add to it.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        unbinder = ButterKnife.bind(this, view);

        userId = requireArguments().getString("user_id");
        isStreamer = requireArguments().getBoolean("is_streamer");

        // Tied to the view lifecycle, so back presses route to onCloseClick only while this view
        // exists.
        requireActivity().getOnBackPressedDispatcher().addCallback(
                getViewLifecycleOwner(),
                new OnBackPressedCallback(true) {
                    @Override
                    public void handleOnBackPressed() {
                        onCloseClick();
                    }
                }
        );

        // Streamers start with incoming-call skipping on; the checkbox in the incoming call dialog
        // later overwrites this key.
        PrefsUtil.put(requireContext(), "stream_skip_incoming_call", isStreamer);

        rv_audience.setLayoutManager(new LinearLayoutManager(requireContext(),
                LinearLayoutManager.HORIZONTAL, false));
        rv_audience.setAdapter(audienceAdapter);
        rv_audience.addOnItemTouchListener(
                new RecyclerItemClickListener(requireContext(), this::onAudienceClick)
        );

        // Viewer only: the balance comes from the service's current user, and the relation with
        // the host is fetched to fill the like state.
        if (!isStreamer) {
            points = streamingViewModel.getService().currentUser.getPoints();
            relationViewModel.getRelation(userId);
            iv_change_text.setVisibility(View.GONE);
        }

        cb_like.setVisibility(isStreamer ? View.GONE : View.VISIBLE);

        streamingViewModel.getService().pointsLiveData.observe(getViewLifecycleOwner(), this::onAudienceCountChanged);
        streamingViewModel.getService().receivedPointsLiveData.observe(getViewLifecycleOwner(), this::onLiveBenefitsChanged);

        streamingViewModel.getService().audiencesEvent.observe(getViewLifecycleOwner(), this::onAudiencesJoined);
        streamingViewModel.getService().memberLeftEvent.observe(getViewLifecycleOwner(), audienceAdapter::removeByUserId);

        // Hides the view when a gift ends and plays the next queued one; the visibility check in
        // onGiftMessageReceived depends on this hiding.
        animation_view.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animation_view.setVisibility(View.GONE);
                Gift gift = giftQueue.poll();
                if (gift != null) {
                    playGiftAnimation(gift);
                }
            }
        });

        initEditText();
        initKeyboardListener();
        initRecyclerView();
        initObservers();
    }

    @OnClick(2131296457)
    public void onViewHideSoftKeyboardClick() {
        AppInfo.hideSoftKeyboard(cl_view);
    }

    public final void initKeyboardListener() {
        keyboardListener = KeyboardVisibilityEvent.registerEventListener(requireActivity(), this::onKeyboardVisibilityChanged);
    }

    public final void initRecyclerView() {
        messageAdapter = new StreamingMessageAdapter(requireContext());
        messageAdapter.setListener(this);
        rv_message.setLayoutManager(new LinearLayoutManager(requireContext(),
                LinearLayoutManager.VERTICAL, false));
        rv_message.addOnScrollListener(scrollListener);
        rv_message.setAdapter(messageAdapter);

        initMessages();
    }

    /**
     * Viewers need the host user to be present already, or requireNonNull throws, and they get a
     * title line and the policy line. Streamers instead get rule lines driven by connection state.
     */
    public final void initMessages() {
        if (!isStreamer) {
            User user = streamingViewModel.getService().hostUserLiveData.getValue();
            Objects.requireNonNull(user);
            StreamingMessage message = StreamingMessage.createTitleMessage(
                    user.getNickname(),
                    streamingViewModel.getService().title
            );
            messageAdapter.addMessage(message);

            message = StreamingMessage.createDefaultMessage(getString(R.string.streaming_message_policy),
                    StreamingMessageUiType.RULE);
            messageAdapter.addMessage(message);
        } else {
            streamingViewModel.getService().connectionStateLiveData.observe(getViewLifecycleOwner(),
                    this::onStreamerConnectionStateChanged);
        }
    }

    public final void hideActionButtons() {
        iv_menu.setVisibility(View.GONE);
        iv_gift.setVisibility(View.GONE);
        iv_change_text.setVisibility(View.GONE);
        iv_chat.setVisibility(View.GONE);
        tv_limit.setVisibility(View.VISIBLE);
    }

    public final void initEditText() {
        // TextCounterWatcher receives tv_limit and 50 and runs on each change to the message text.
        edit_message.addTextChangedListener(new TextCounterWatcher(tv_limit, 50));
        edit_message.setOnEditorActionListener(this::onEditorAction);
    }

    /**
     * canScrollVertically(1) returns false at the bottom of the list, so the hint is no longer
     * needed there.
     */
    public final void updateNewMessageHint(RecyclerView recyclerView) {
        if (!recyclerView.canScrollVertically(1)) {
            tv_message.setVisibility(View.GONE);
        }
    }

    public final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Only the latest delta counts: any downward scroll, even one that does not reach the
            // end, clears isScrolledUp.
            isScrolledUp = dy < 0;
            updateNewMessageHint(recyclerView);
        }
    };

    /**
     * Kept as a field so the same instance can be passed to removeObserver.
     */
    public final Observer<StreamingMessage> messageObserver = this::onMessageReceived;

    /**
     * Registered for local ACTION_INCOMING_CALL broadcasts between onCreateView and onDestroyView.
     */
    public final BroadcastReceiver callReceiver = new BroadcastReceiver() {
        public final void startCall(Context context, Call call) {
            CallLauncher.launch(context, "ACTION_INCOMING_CALL", call);
        }

        // The current user id is read from preferences; a callType of call_video makes a video
        // call, and any other value makes a non-video one.
        private void acceptCall(Context context, String callerId,
                       String callerNickname, String callerAvatar,
                       String callType, int callPoints, String callId,
                       MaterialDialog dialog, DialogAction which) {
            String userId = (String) PrefsUtil.get(context, "user_id", "");
            Call call = new Call(
                    userId, callerId, callerNickname, callerAvatar, false,
                    "call_video".equals(callType),
                    callPoints
            );
            call.setCallId(callId);
            startCall(context, call);
        }

        public final void showIncomingCallDialog(Context context, Map<String, String> info) {
            String callerId = info.get("caller_user_id");
            String callType = info.get("call_type");
            String callId = info.get("call_id");
            String callerNickname = info.get("caller_nickname");
            // points_per_minute must hold a decimal integer, because Integer.parseInt throws
            // NumberFormatException otherwise.
            int callPoints = Integer.parseInt(info.get("points_per_minute"));
            String callerAvatar = info.get("caller_profile_picture");

            // Not cancelable. The checkbox writes stream_skip_incoming_call on each toggle, and
            // the negative button has no handler, so declining just closes the dialog.
            new MaterialDialog.Builder(requireContext())
                    .content(R.string.streaming_incoming_call_check_title, callerNickname)
                    .checkBoxPromptRes(R.string.streaming_incoming_call_prompt, false,
                            (buttonView, isChecked) -> PrefsUtil.put(context, "stream_skip_incoming_call", isChecked))
                    .positiveText(R.string.streaming_incoming_call_accept)
                    .negativeText(R.string.dialog_negative)
                    .cancelable(false)
                    .onPositive((dialog, which) -> acceptCall(context, callerId, callerNickname, callerAvatar, callType, callPoints, callId, dialog, which))
                    .show();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The payload travels as a Serializable map under call_push_payload.
            @SuppressWarnings("unchecked")
            Map<String, String> info = (Map<String, String>) intent.getSerializableExtra("call_push_payload");
            showIncomingCallDialog(context, info);
        }
    };

    /**
     * Opened when the balance is too low for the selected gift.
     */
    public final void showQuickBilling() {
        QuickBillingFragment.newInstance("in_app_purchase_video_gift")
                .show(
                        getChildFragmentManager(),
                        "QuickBillingFragment"
                );
    }
}
