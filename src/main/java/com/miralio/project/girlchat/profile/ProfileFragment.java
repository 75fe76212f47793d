/*
 * Shows a user's profile screen: a blurred header and round avatar, per-minute call and message
 * rates, a guard avatar, a follow checkbox, toolbar report, block and ban actions, and tabs that
 * swap info, photo and video child fragments. Data comes from the activity-scoped
 * UserInfoViewModel and RelationViewModel through LiveData into bindUser and onRelationChanged,
 * and user actions go back to those view models. Call-bar taps go through a throttled
 * PublishSubject into handleNavigationItem. For a female target the price is reloaded and compared
 * with the cached rate before the permission request, and the permission result starts the call.
 * bindUser must have run before navigation, because those paths read user.
 */
package com.miralio.project.girlchat.profile;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import butterknife.BindColor;
import butterknife.BindDrawable;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.miralio.project.girlchat.bean.ChatRoom;
import com.miralio.project.girlchat.bean.Guard;
import com.miralio.project.girlchat.bean.Relation;
import com.miralio.project.girlchat.bean.User;
import com.miralio.project.girlchat.call.Call;
import com.miralio.project.girlchat.chatroom.ChatRoomActivity;
import com.miralio.project.girlchat.domain.Resource;
import com.miralio.project.girlchat.guard.GuardFragment;
import com.miralio.project.girlchat.util.AudioPlayer;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;
import com.lovesun.whistalk.R;

import app.core.DependencyProvider;
import app.core.GlideProvider;
import app.core.ViewModelFactory;
import app.call.CallLauncher;
import app.guard.GuardViewModel;
import app.bluetooth.permission.BluetoothPermissionFragment;
import app.relation2.RelationViewModel;
import app.relation2.UserInfoViewModel;
import app.util.AppInfo;
import app.util.DynamicLinkBuilder;
import app.util.FragmentUtils;
import app.util.PrefsUtil;
import app.util.dialog.PermissionDialogs;

import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

import kotlin.Pair;

/**
 * 會員資料
 */
public class ProfileFragment extends BluetoothPermissionFragment
        implements BottomNavigationView.OnNavigationItemSelectedListener,
        TabLayout.OnTabSelectedListener {
    /**
     * ButterKnife binds these views in onCreateView, and they are valid only until
     * unbinder.unbind() in onDestroyView.
     */
    @BindView(R.id.toolbar)
    public Toolbar toolbar;
    @BindView(R.id.tv_call_video_rate)
    public TextView tv_call_video_rate;
    @BindView(R.id.tv_call_voice_rate)
    public TextView tv_call_voice_rate;
    @BindView(R.id.tv_message_rate)
    public TextView tv_message_rate;
    @BindView(R.id.toolbar_title)
    public TextView toolbar_title;
    @BindView(R.id.iv_header_background)
    public ImageView iv_header_background;
    @BindView(R.id.iv_guard_avatar)
    public ImageView iv_guard_avatar;
    @BindView(R.id.iv_avatar)
    public ImageView iv_avatar;
    @BindView(R.id.profile_call_nav)
    public BottomNavigationViewEx profile_call_nav;
    @BindView(R.id.iv_play)
    public ImageView iv_play;
    @BindView(R.id.iv_share)
    public ImageView iv_share;
    @BindView(R.id.group_call_rate)
    public Group group_call_rate;
    @BindView(R.id.group_guard)
    public Group group_guard;
    @BindView(R.id.cb_follow)
    public CheckBox cb_follow;
    @BindView(R.id.tabLayout)
    public TabLayout tabLayout;
    /**
     * bindUser sets bounds and tints on these resource drawables before attaching them to the rate
     * labels.
     */
    @BindDrawable(R.drawable.ic_phone)
    public Drawable ic_phone;
    @BindDrawable(R.drawable.ic_message)
    public Drawable ic_message;
    @BindDrawable(R.drawable.ic_facetime)
    public Drawable ic_facetime;
    @BindDrawable(R.drawable.ic_navigate_before_24dp)
    public Drawable ic_navigate_before_24dp;
    @BindDrawable(R.drawable.ic_volume_mute)
    public Drawable ic_volume_mute;
    @BindDrawable(R.drawable.ic_volume_up)
    public Drawable ic_volume_up;
    /**
     * Tint for the icons of unselected tabs, set in setupTabs and onTabUnselected.
     */
    @BindColor(R.color.transparent_white_percent_50)
    public int transparent_white_percent_50;
    /**
     * Used in bindUser to grey out the first call-bar icon when video calls are off.
     */
    @BindColor(R.color.greyish)
    public ColorStateList greyish;
    /**
     * These child fragments are created on the first bindUser and kept after that, so tab handlers
     * skip them while they are still null.
     */
    public Fragment photoGalleryFragment;
    public Fragment videoGalleryFragment;
    public Fragment profileInfoFragment;
    public Unbinder unbinder;
    /**
     * Read from the "user_id" argument in onCreate, and passed to every view-model request and to
     * the outgoing Call.
     */
    public String userId;
    /**
     * Carries nav item ids from onNavigationItemSelected, and setupCallNav subscribes to it with
     * throttleFirst.
     */
    public PublishSubject<Integer> navigationSubject = PublishSubject.create();
    private Disposable navigationDisposable;
    /**
     * Cached per-minute prices, first set from the loaded user. checkRateBeforeCalling compares
     * them with a fresh price, and makeCall and makeVideoCall charge them for female targets.
     */
    public int callRatePoints = 0;
    public int videoCallRatePoints = 0;
    /**
     * Plays the user's intro voice; onDestroyView releases it.
     */
    public AudioPlayer audioPlayer = new AudioPlayer();
    /**
     * Read from arguments and passed to the gallery fragments; onCreateView instead compares
     * userId with the stored id to hide the follow and call controls.
     */
    public boolean isMe = false;
    public UserInfoViewModel userViewModel;
    public RelationViewModel relationViewModel;
    /**
     * Stays null until the first successful user load, and onShare and onNavigationItemSelected
     * check for that.
     */
    public User user;
    /**
     * Built on the first share and reused; onShareLinkReady dismisses it.
     */
    public MaterialDialog progressDialog;

    /**
     * Both launchers are registered while the fragment is constructed, because the Activity Result
     * API needs registration before the fragment is created. Their results go to
     * onAudioPermissionResult and onAvPermissionResult.
     */
    public ActivityResultLauncher audioPermissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions(), this::onAudioPermissionResult);
    public ActivityResultLauncher avPermissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions(), this::onAvPermissionResult);

    /**
     * Stores the id and flag under the keys onCreate reads back. isMe must be non-null, because
     * putBoolean unboxes it.
     */
    public static ProfileFragment newInstance(@androidx.annotation.NonNull String userId, Boolean isMe) {
        ProfileFragment fragment = new ProfileFragment();
        Bundle bundle = new Bundle();
        bundle.putString("user_id", userId);
        bundle.putBoolean("is_me", isMe);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Sorting first gives the same id whichever side asks: ("u2","u1") and ("u1","u2") both hash
     * "u1_u2". Arrays.asList gives a fixed-size list, which Collections.sort can reorder in place.
     */
    public static String buildPairId(String myId, String targetId) {
        List<String> ids = Arrays.asList(myId, targetId);
        //消除因為加入的順序不同，產生不同的 hashcode 導致無法找到對應的對話
        Collections.sort(ids);
        return AppInfo.hash(String.format("%s_%s", ids.get(0), ids.get(1)));
    }

    /**
     * Observes relationViewModel.reportResult; states other than success show nothing.
     */
    private void showSuccessToast(Resource resource) {
        if (resource.isSuccess()) {
            Toast.makeText(requireContext(), "成功檢舉", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Observes the admin flag requested in onCreateView, showing or hiding the two ban items in
     * the menu inflated there.
     */
    private void updateModerationMenu(Boolean isAdmin) {
        Menu menu = toolbar.getMenu();
        menu.findItem(R.id.action_ban_user).setVisible(isAdmin);
        menu.findItem(R.id.action_ban_avatar).setVisible(isAdmin);
    }

    /**
     * Observes getCompleteEvent; the Unit payload carries nothing.
     */
    private void showBanAvatarMessage(Unit result) {
        Toast.makeText(requireActivity(), R.string.ban_avatar_message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Observes getSuccessEvent; the Unit payload carries nothing.
     */
    private void showBanUserMessage(Unit result) {
        Toast.makeText(requireActivity(), R.string.ban_user_message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Unpacks the (type, price) pair sent after loadCallPoints in handleNavigationItem.
     */
    private void handleRateCheck(Pair<String, Integer> event) {
        checkRateBeforeCalling(event.getFirst(), event.getSecond());
    }

    private void showToast(String message) {
        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Either way it dismisses the progress dialog that onShare showed. On success it hands the
     * short link to shareLink, and on failure it shows the exception message.
     */
    private void onShareLinkReady(Task<ShortDynamicLink> task) {
        if (task.isSuccessful()) {
            shareLink(task.getResult().getShortLink().toString());
        } else {
            Toast.makeText(requireContext(), task.getException().getMessage(), Toast.LENGTH_SHORT).show();
        }
        progressDialog.dismiss();
    }

    /**
     * Positive action of the deactivated-account dialog, which leaves the profile by closing its
     * activity.
     */
    private void finishHostActivity(MaterialDialog dialog, DialogAction which) {
        requireActivity().finish();
    }

    /**
     * Runs when a ban is confirmed: the ban-avatar id calls userViewModel.blockUser and the
     * ban-user id calls userViewModel.reportUser. Any other id does nothing.
     */
    private void handleBanConfirm(int type, MaterialDialog dialog, DialogAction which) {
        switch (type) {
            case R.id.action_ban_avatar:
                userViewModel.blockUser(userId);
                break;
            case R.id.action_ban_user:
                userViewModel.reportUser(userId);
                break;
        }
    }

    /**
     * A null guard leaves iv_guard_avatar showing whatever it already had.
     */
    private void loadGuardAvatar(Guard guard) {
        if (guard != null) {
            GlideProvider.with(this)
                    .load(guard.getThumbnailUrl())
                    .circleCrop()
                    .into(iv_guard_avatar);
        }
    }

    /**
     * Sends the typed reason with the profiled userId.
     */
    private void onReportSubmitted(MaterialDialog dialog, CharSequence input) {
        relationViewModel.reportUser(userId, input.toString());
    }

    /**
     * Positive button of the changed-voice-rate dialog; the permission result then leads to
     * makeCall.
     */
    private void requestAudioPermission(MaterialDialog dialog, DialogAction which) {
        audioPermissionLauncher.launch(new String[]{
                Manifest.permission.RECORD_AUDIO
        });
    }

    /**
     * Positive button of the changed-video-rate dialog; the permission result then leads to
     * makeVideoCall.
     */
    private void requestAvPermission(MaterialDialog dialog, DialogAction which) {
        avPermissionLauncher.launch(new String[]{
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA
        });
    }

    /**
     * Runs on the main thread after the one-second throttle. For a female target, voice and video
     * first reload the price, which returns through getCallPointsEvent to checkRateBeforeCalling.
     * Other targets go straight to the permission request.
     */
    private void handleNavigationItem(Integer item) throws Exception {
        switch (item) {
            case R.id.navigation_voice:
                if ("female".equals(user.getGender())) {
                    userViewModel.loadCallPoints(userId, "call");
                } else {
                    audioPermissionLauncher.launch(new String[]{
                            Manifest.permission.RECORD_AUDIO
                    });
                }
                break;
            case R.id.navigation_chat_room:
                // Both ids feed buildPairId, so the room opened here matches the one the other
                // user opens.
                String myId = (String) PrefsUtil.get(requireContext(), "user_id", "");
                String pairId = buildPairId(myId, userId);
                Intent intent = new Intent(requireContext(), ChatRoomActivity.class);
                intent.putExtra("room_id", pairId);
                intent.putExtra("member", new ChatRoom.Member(user.getId(), user.getProfile_picture_thumbnail()));
                intent.putExtra("room_title", user.getNickname());
                startActivity(intent);
                break;
            case R.id.navigation_video:
                if ("female".equals(user.getGender())) {
                    userViewModel.loadCallPoints(userId, "call_video");
                } else {
                    avPermissionLauncher.launch(new String[]{
                            Manifest.permission.RECORD_AUDIO,
                            Manifest.permission.CAMERA
                    });
                }
                break;
        }
    }

    /**
     * Back navigation finishes the whole host activity rather than popping this fragment.
     */
    private void onNavigationClick(View v) {
        requireActivity().finish();
    }

    /**
     * Returns false in every case, so each click is reported as not consumed.
     */
    private boolean onToolbarMenuItem(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_report:
                showReportDialog();
                break;
            case R.id.action_block:
            // Both items call the same blockUser; onRelationChanged shows only one of them, chosen
            // by the current block state.
            case R.id.action_unblock:
                relationViewModel.blockUser(userId);
                break;
            case R.id.action_ban_user:
                showBanConfirmDialog(R.id.action_ban_user,
                        R.string.profile_ban_user_message);
                break;
            case R.id.action_ban_avatar:
                showBanConfirmDialog(R.id.action_ban_avatar,
                        R.string.profile_ban_avatar_message);
                break;
        }
        return false;
    }

    /**
     * The map holds one entry per requested permission. Any denial shows the rationale, and
     * otherwise makeCall runs; an empty map contains no false, so it also goes on to makeCall.
     */
    private void onAudioPermissionResult(Map<String, Boolean> isGranted) {
        if (isGranted.containsValue(false)) {
            PermissionDialogs.showPermissionRationale(requireContext(),
                    getString(R.string.permission_audio_call), null);
        } else {
            makeCall();
        }
    }

    /**
     * Same rule as the audio result: a denial of either microphone or camera shows the rationale,
     * and otherwise makeVideoCall runs.
     */
    private void onAvPermissionResult(Map<String, Boolean> isGranted) {
        if (isGranted.containsValue(false)) {
            PermissionDialogs.showPermissionRationale(requireContext(),
                    getString(R.string.permission_camera_video_call), null);
        } else {
            makeVideoCall();
        }
    }

    /**
     * On success it syncs the follow box and block/unblock items with the server relation. A toast
     * and the local "syncLiking" broadcast go out only when the relation flags a like or block
     * event, and a like event takes precedence because of the else-if.
     */
    private void onRelationChanged(Resource<Relation> resource) {
        if (resource.isSuccess()) {
            Relation item = resource.data;
            cb_follow.setChecked(item.isLike());
            toolbar.getMenu().findItem(R.id.action_block).setVisible(!item.isBlock());
            toolbar.getMenu().findItem(R.id.action_unblock).setVisible(item.isBlock());
            if (item.showLikeEvent()) {
                Toast.makeText(requireContext(),
                        item.isLike() ? "已關注" : "取消關注",
                        Toast.LENGTH_SHORT).show();
                Intent intent = new Intent("com.miralio.project.girlchat.syncLiking");
                LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(intent);
            } else if (item.showBlockEvent()) {
                Toast.makeText(requireContext(),
                        item.isBlock() ? "已封鎖" : "解除封鎖",
                        Toast.LENGTH_SHORT).show();
                Intent intent = new Intent("com.miralio.project.girlchat.syncLiking");
                LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(intent);
            }
        }
    }

    /**
     * Loading and error resources are ignored. Each successful emission, including those after
     * every onResume reload, runs bindUser again.
     */
    private void onUserLoaded(Resource<User> resource) {
        if (resource.isSuccess()) {
            bindUser(resource.data);
        }
    }

    /**
     * The menu id passes through to handleBanConfirm on the positive button; the negative button
     * has no handler.
     */
    public final void showBanConfirmDialog(int dialogActionId, @StringRes int messageResId) {
        new MaterialDialog.Builder(requireContext())
                .content(messageResId)
                .positiveText(R.string.dialog_positive)
                .negativeText(R.string.dialog_negative)
                .onPositive((dialog, which) -> {
                    handleBanConfirm(dialogActionId, dialog, which);
                })
                .show();
    }

    /**
     * The view models are scoped to the activity, so they are shared with its other fragments.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments userId stays null and isMe stays false.
        if (getArguments() != null) {
            userId = getArguments().getString("user_id");
            isMe = getArguments().getBoolean("is_me");
        }
        userViewModel = new ViewModelProvider(requireActivity()).get(UserInfoViewModel.class);
        relationViewModel = new ViewModelProvider(requireActivity()).get(RelationViewModel.class);
        // These observers use the fragment as owner, so they outlive view recreation, unlike the
        // view-lifecycle observers in onCreateView.
        relationViewModel.relation.observe(this, this::onRelationChanged);
        userViewModel.getUserResource().observe(this, this::onUserLoaded);
        relationViewModel.reportResult.observe(this, this::showSuccessToast);
    }

    @Nullable
    @Override
    public View onCreateView(@androidx.annotation.NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.profile_fragment, container, false);
        // Binding must come before any view field is touched below.
        unbinder = ButterKnife.bind(this, view);

        iv_share.setVisibility(View.GONE);

        // Own profile is found by comparing with the stored "user_id". Only other users' profiles
        // load relation and admin status and get the toolbar menu that their observers later
        // adjust.
        String myId = (String) PrefsUtil.get(requireContext(), "user_id", "");
        if (userId != null && userId.equals(myId)) {
            cb_follow.setVisibility(View.GONE);
            profile_call_nav.setVisibility(View.GONE);
        } else {
            relationViewModel.getRelation(userId);
            userViewModel.loadAdminStatus();
            toolbar.inflateMenu(R.menu.profile_toolbar);
        }

        Intent intent = requireActivity().getIntent();
        String action = intent.getAction();
        // When the host was opened with the "guardian_page" action, the guard dialog opens at
        // once.
        if ("guardian_page".equals(action)) {
            showGuard();
        }

        setupToolbar();
        // This subscribes navigationSubject, so call-bar taps are handled only after it runs.
        setupCallNav();
        setupTabs();

        // Tied to the view lifecycle, so these stop at onDestroyView along with the views they
        // touch.
        userViewModel.getAdminStatus().observe(getViewLifecycleOwner(), this::updateModerationMenu);
        userViewModel.getCompleteEvent().observe(getViewLifecycleOwner(), this::showBanAvatarMessage);
        userViewModel.getSuccessEvent().observe(getViewLifecycleOwner(), this::showBanUserMessage);
        userViewModel.getCallPointsEvent().observe(getViewLifecycleOwner(), this::handleRateCheck);
        userViewModel.errorMessage.observe(getViewLifecycleOwner(), this::showToast);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        // Disposing ends the throttled subscription, so no pending tap reaches
        // handleNavigationItem after the views are unbound.
        if (navigationDisposable != null) {
            navigationDisposable.dispose();
        }
        if (audioPlayer != null) {
            audioPlayer.release();
        }
    }

    public final void setupToolbar() {
        // The drawable is mutated before tinting, so the white tint doesn't spread to other uses
        // of the same resource.
        ic_navigate_before_24dp.mutate();
        ic_navigate_before_24dp.setTint(Color.WHITE);
        toolbar.setNavigationIcon(ic_navigate_before_24dp);

        toolbar.setNavigationOnClickListener(this::onNavigationClick);
        toolbar.setOnMenuItemClickListener(this::onToolbarMenuItem);

    }

    @Override
    public boolean onNavigationItemSelected(@androidx.annotation.NonNull MenuItem item) {
        // Taps before the user loads are consumed but dropped, because handleNavigationItem reads
        // user fields.
        if (user == null) {
            return true;
        }
        navigationSubject.onNext(item.getItemId());
        return true;
    }

    public final void setupTabs() {
        // This expects at least three tabs with icons. Tab 0 starts selected in white, and the
        // others use the 50% white that onTabUnselected restores.
        tabLayout.getTabAt(0).getIcon().setTint(Color.WHITE);
        tabLayout.getTabAt(1).getIcon().setTint(transparent_white_percent_50);
        tabLayout.getTabAt(2).getIcon().setTint(transparent_white_percent_50);

        // The TabLayout's first child is its tab strip; when it is a LinearLayout, a 1dp white
        // square is drawn as the divider between tabs.
        View root = tabLayout.getChildAt(0);
        if (root instanceof LinearLayout) {
            ((LinearLayout) root).setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);

            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(Color.WHITE);
            int thick = (int) AppInfo.dpToPx(requireContext(), 1);
            drawable.setSize(thick, thick);
            ((LinearLayout) root).setDividerDrawable(drawable);
        }
        tabLayout.addOnTabSelectedListener(this);
    }

    @SuppressLint("CheckResult")
    public final void setupCallNav() {
        // Fixed, non-shifting, icon-only items 56dp tall with 16dp icons.
        profile_call_nav.enableAnimation(false);
        profile_call_nav.enableShiftingMode(false);
        profile_call_nav.enableItemShiftingMode(false);
        profile_call_nav.setTextVisibility(false);
        profile_call_nav.setItemHeight((int) AppInfo.dpToPx(requireContext(), 56));
        profile_call_nav.setIconSize((int) AppInfo.dpToPx(requireContext(), 16));
        profile_call_nav.setOnNavigationItemSelectedListener(this);
        // Ignore repeated taps within one second
        navigationDisposable = navigationSubject.throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(DependencyProvider.provideSchedulers().mainThread())
                .subscribe(this::handleNavigationItem);
    }

    /**
     * If the fresh price equals the cache, it goes straight to permissions. Otherwise it asks the
     * user to confirm the new price. Example: cached 30, server 40, so the dialog shows 40 and the
     * cache becomes 40, and a later tap at 40 skips the dialog. Unknown types do nothing.
     */
    public final void checkRateBeforeCalling(String type, int newPrice) {
        switch (type) {
            case "call":
                if (callRatePoints == newPrice) {
                    audioPermissionLauncher.launch(new String[]{
                            Manifest.permission.RECORD_AUDIO
                    });
                } else {
                    showRateChangedDialog(type, newPrice);
                    callRatePoints = newPrice;
                }
                break;
            case "call_video":
                if (videoCallRatePoints == newPrice) {
                    avPermissionLauncher.launch(new String[]{
                            Manifest.permission.RECORD_AUDIO,
                            Manifest.permission.CAMERA
                    });
                } else {
                    showRateChangedDialog(type, newPrice);
                    videoCallRatePoints = newPrice;
                }
                break;
        }
    }

    /**
     * Price is the cached rate for a female target, or the stored "call_rate" (default 0)
     * otherwise. The final Call flag is false here and true in makeVideoCall.
     */
    public void makeCall() {
        String myId = (String) PrefsUtil.get(requireContext(), "user_id", "");
        int price;
        if ("female".equals(user.getGender())) {
            price = callRatePoints;
        } else {
            price = (int) PrefsUtil.get(requireContext(), "call_rate", 0);
        }
        Call call = new Call(myId, userId, user.getNickname(), user.getProfile_picture_thumbnail(),
                true, false, price);
        CallLauncher.launch(requireActivity(), "ACTION_OUTGOING_CALL", call);
    }

    /**
     * The icon follows the player state after the toggle. onPause also calls this to stop
     * playback.
     */
    @OnClick(R.id.fl_play)
    public void clickVoiceIntro() {
        if (audioPlayer.isPlaying()) {
            audioPlayer.pause();
        } else {
            audioPlayer.play();
        }
        iv_play.setImageDrawable(audioPlayer.isPlaying() ? ic_volume_up : ic_volume_mute);
    }

    /**
     * Runs on every successful load, so the cached rates are reset to the server values each time.
     * A deactivated account shows the blocking dialog, but binding still goes on.
     */
    public final void bindUser(User user) {
        this.user = user;
        this.callRatePoints = user.getCall_points_per_minute();
        this.videoCallRatePoints = user.getCall_video_points_per_minute();
        if ("deactivated".equals(user.getAccount_status())) {
            showAccountDeactivatedDialog();
        }
        if ("female".equals(user.getGender())) {
            ViewModelFactory factory = ViewModelFactory.getInstance();
            GuardViewModel guardViewModel = new ViewModelProvider(requireActivity(), factory)
                    .get(GuardViewModel.class);
            guardViewModel.setUserId(userId);
            // Old observers are removed first, so repeated bindUser calls don't stack several
            // guard-avatar observers.
            guardViewModel.getCurrentGuard().removeObservers(getViewLifecycleOwner());
            guardViewModel.getCurrentGuard()
                    .observe(getViewLifecycleOwner(), this::loadGuardAvatar);
        }
        toolbar_title.setText(user.getNickname());
        // The play icon shows only when an intro voice URL is present.
        if (!TextUtils.isEmpty(user.getIntro_voice())) {
            audioPlayer.setDataSource(user.getIntro_voice());
            iv_play.setVisibility(View.VISIBLE);
        }

        //守護
        switch (user.getGender()) {
            case "male":
                group_guard.setVisibility(View.GONE);
                group_call_rate.setVisibility(View.GONE);
                break;
            case "female":
                group_guard.setVisibility(View.VISIBLE);
                group_call_rate.setVisibility(View.VISIBLE);
                break;
            default:
                throw new RuntimeException("Unknown Gender");
        }
        //費率
        int size = (int) AppInfo.dpToPx(requireContext(), 18);
        Rect bounds = new Rect(0, 0, size, size);
        ic_phone.setBounds(bounds);
        ic_phone.setTint(Color.parseColor("#70d51f"));
        ic_message.setBounds(bounds);
        ic_message.mutate();
        ic_message.setTint(Color.parseColor("#70d51f"));
        ic_facetime.setBounds(bounds);
        tv_call_voice_rate.setText(getString(R.string.call_rates, user.getCall_points_per_minute()));
        tv_call_voice_rate.setCompoundDrawables(ic_phone, null, null, null);
        tv_message_rate.setText(getString(R.string.message_rates, user.getMessageRate()));
        tv_message_rate.setCompoundDrawables(ic_message, null, null, null);
        // Video is offered only when the flag is exactly 1. Otherwise the label reads
        // not-available, the icon tint is -1 (opaque white as an ARGB int), and the first call-bar
        // item is greyed and made unclickable.
        if (user.getIs_call_video() == 1) {
            tv_call_video_rate.setText(getString(R.string.call_rates, user.getCall_video_points_per_minute()));
            ic_facetime.setTint(Color.parseColor("#70d51f"));
        } else {
            tv_call_video_rate.setText(R.string.not_available);
            ic_facetime.setTint(-1);
            profile_call_nav.getIconAt(0).setImageTintList(greyish);
            profile_call_nav.getBottomNavigationItemView(0).setClickable(false);
        }
        tv_call_video_rate.setCompoundDrawables(ic_facetime, null, null, null);

        // The header uses the same thumbnail, blurred with radius 25 and sampling 5.
        GlideProvider.with(this)
                .load(user.getProfile_picture_thumbnail())
                .transform(new jp.wasabeef.glide.transformations.BlurTransformation(25, 5))
                .into(iv_header_background);

        GlideProvider.with(this)
                .load(user.getProfile_picture_thumbnail())
                .placeholder(R.drawable.placeholder_avatar)
                .circleCrop()
                .into(iv_avatar);
        // The galleries get the user only at creation, so later reloads keep the first instances.
        // Only the info fragment is shown, matching the initially selected tab 0.
        if (photoGalleryFragment == null) {
            photoGalleryFragment = ProfileGalleryFragment.newInstance("image/jpeg", user, isMe);
        }
        if (videoGalleryFragment == null) {
            videoGalleryFragment = ProfileGalleryFragment.newInstance("video/mp4", user, isMe);
        }
        if (profileInfoFragment == null) {
            profileInfoFragment = ProfileInfoFragment.newInstance(user);
            FragmentUtils.replaceFragment(getChildFragmentManager(), profileInfoFragment, R.id.contentFrame);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The user is reloaded on every resume, and the resulting emission runs bindUser.
        userViewModel.loadUserResource(userId);
        // The listener is set here because onPause clears it. Preparation reveals the play icon,
        // and the end of playback resets it to muted.
        audioPlayer.setListener(new AudioPlayer.PlaybackListener() {
            @Override
            public void onPrepared() {
                iv_play.setVisibility(View.VISIBLE);
            }

            @Override
            public void onEnded() {
                iv_play.setImageDrawable(ic_volume_mute);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping through clickVoiceIntro also updates the icon; the listener is cleared only
        // when playback was running.
        if (audioPlayer != null && audioPlayer.isPlaying()) {
            clickVoiceIntro();
            audioPlayer.setListener(null);
        }
    }

    @OnClick(R.id.cb_follow)
    public void like(View view) {
        // Only clicks made while the view is pressed call likeUser. The checked state shown
        // afterwards comes from the server relation in onRelationChanged.
        if (!(view.isPressed())) {
            return;
        }

        relationViewModel.likeUser(userId);
    }

    @OnClick(R.id.iv_share)
    public void onShare() {
        if (user == null) {
            return;
        }
        // The non-cancelable progress dialog stays up until the short-link task completes.
        if (progressDialog == null) {
            progressDialog = new MaterialDialog.Builder(requireContext())
                    .progress(true, 0)
                    .content("請稍等")
                    .cancelable(false)
                    .build();
        }
        progressDialog.show();
        userViewModel.trackUser(userId);
        Uri link = Uri.parse(String.format("https://www.app.example/share/index.html?user_id=%s&gender=%s", user.getId(), user.getGender()));
        // The social title uses the same share text with an empty link part; the preview image is
        // the full-size profile picture.
        String socialTitle = getString(R.string.share_extra_text, user.getNickname(), "");
        String description = getString(R.string.share_description);
        Uri imageUrl = Uri.parse(user.getProfile_picture());
        // Because the completion listener is tied to the activity, it is dropped when that
        // activity stops.
        DynamicLinkBuilder.createShortLink(link, socialTitle, description, imageUrl)
                .addOnCompleteListener(requireActivity(), this::onShareLinkReady);
    }

    public final void shareLink(String shortLink) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // The share text is the nickname together with the finished short link.
        shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_extra_text, user.getNickname(), shortLink));
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_chooser_title)));
    }

    @OnClick(R.id.iv_guard_avatar)
    public void showFullscreenImage() {
        // Bound to the guard avatar click, but it shows the profiled user's full profile picture
        // fullscreen.
        Dialog builder = new Dialog(requireContext(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        builder.setContentView(R.layout.gallery_edit_image_fragment);
        ImageView imageView = builder.findViewById(R.id.iv_image);

        // On Android P and above the window extends into the display cutout on short edges.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams params = builder.getWindow().getAttributes();
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            builder.getWindow().setAttributes(params);
        }

        // With no user or picture, the dialog still opens with an empty image.
        if (user != null && user.getProfile_picture() != null) {
            GlideProvider.with(this)
                    .load(user.getProfile_picture())
                    .into(imageView);
        }
        builder.show();
    }

    /**
     * Stores the new price and shows it on the label before asking. 是 goes on to the permission
     * request, and 否 just closes the dialog. Unknown types do nothing.
     */
    public final void showRateChangedDialog(String priceType, int price) {
        switch (priceType) {
            case "call":
                callRatePoints = price;
                tv_call_voice_rate.setText(getString(R.string.call_rates, price));
                new MaterialDialog.Builder(requireContext())
                        .positiveText("是")
                        .negativeText("否")
                        .onPositive((dialog, which) -> {
                            requestAudioPermission(dialog, which);
                        })
                        .content(R.string.call_rate_changed, price)
                        .build()
                        .show();
                break;
            case "call_video":
                this.videoCallRatePoints = price;
                tv_call_video_rate.setText(getString(R.string.call_rates, price));
                new MaterialDialog.Builder(requireContext())
                        .positiveText("是")
                        .negativeText("否")
                        .onPositive((dialog, which) -> {
                            requestAvPermission(dialog, which);
                        })
                        .content(R.string.call_rate_changed, price)
                        .build()
                        .show();
                break;
        }
    }

    /**
     * Rate is the cached video price for a female target, or the stored "call_video_rate" (default
     * 0) otherwise.
     */
    public final void makeVideoCall() {
        int rate;
        if ("female".equals(user.getGender())) {
            rate = videoCallRatePoints;
        } else {
            rate = (int) PrefsUtil.get(requireContext(), "call_video_rate", 0);
        }
        String myId = (String) PrefsUtil.get(requireContext(), "user_id", "");
        Call call = new Call(myId, userId, user.getNickname(), user.getProfile_picture_thumbnail(), true, true, rate);
        CallLauncher.launch(requireActivity(), "ACTION_OUTGOING_CALL", call);
    }

    public final void showReportDialog() {
        // Empty input isn't allowed, so a reason must be typed before onReportSubmitted can run.
        new MaterialDialog.Builder(requireContext())
                .title(R.string.report_title)
                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE)
                .input(R.string.report_hint, 0, false, this::onReportSubmitted)
                .show();
    }

    @OnClick(R.id.ivGuard)
    public void showGuard() {
        // GuardFragment opens as a dialog in the child fragment manager, tagged with this class's
        // simple name.
        GuardFragment.newInstance(userId)
                .show(getChildFragmentManager(), ProfileFragment.class.getSimpleName());
    }

    public final void showAccountDeactivatedDialog() {
        // Non-cancelable, so leaving through finishHostActivity is the only way out.
        new MaterialDialog.Builder(requireContext())
                .content(R.string.profile_deactivated)
                .positiveText(R.string.chat_room_exit)
                .cancelable(false)
                .onPositive(this::finishHostActivity)
                .show();
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        tab.getIcon().setTint(Color.WHITE);
        switch (tab.getPosition()) {
            case 0:
                // Before the first bindUser the fragments are null, and selecting a tab only
                // changes its tint.
                if (profileInfoFragment == null) break;
                FragmentUtils.replaceFragment(getChildFragmentManager(),
                        profileInfoFragment, R.id.contentFrame);
                break;
            case 1:
                if (photoGalleryFragment == null) break;
                FragmentUtils.replaceFragment(getChildFragmentManager(),
                        photoGalleryFragment, R.id.contentFrame);
                break;
            case 2:
                if (videoGalleryFragment == null) break;
                FragmentUtils.replaceFragment(getChildFragmentManager(),
                        videoGalleryFragment, R.id.contentFrame);
                break;
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        tab.getIcon().setTint(transparent_white_percent_50);
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        // Reselecting a gallery tab scrolls it to the top; reselecting tab 0 does nothing.
        switch (tab.getPosition()) {
            case 1:
                if (photoGalleryFragment == null) break;
                ((ProfileGalleryFragment) photoGalleryFragment).scrollToTop();
                break;
            case 2:
                if (videoGalleryFragment == null) break;
                ((ProfileGalleryFragment) videoGalleryFragment).scrollToTop();
                break;
        }
    }

}
