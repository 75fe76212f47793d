/*
 * Runs the main screen, reacting to the signed-in user's account state and to taps on
 * notifications. onCreate creates MainViewModel and observes its config, user and promotion
 * streams, schedules the heartbeat, sends the launch intent through onNewIntent, listens for error
 * events on the event bus and, from Android 13, asks for notification permission. Each incoming
 * intent goes first through handleIntent for push keys, then through click_action and chat-room
 * routing. onResume checks again whether a call or live stream is running to show or hide the
 * matching blocking dialog, reports daily activity at most once per calendar day, and refreshes
 * the config and push token.
 */
package com.miralio.project.girlchat.main;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Pair;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import androidx.navigation.Navigation;

import com.afollestad.materialdialogs.MaterialDialog;
import com.miralio.project.girlchat.bean.ChatRoom;
import com.miralio.project.girlchat.bean.Message;
import com.miralio.project.girlchat.bean.User;
import com.miralio.project.girlchat.call.CallService;
import com.miralio.project.girlchat.call.WebRtcCallActivity;
import com.miralio.project.girlchat.chatroom.ChatRoomActivity;
import com.miralio.project.girlchat.errorhandle.ServerException;
import com.miralio.project.girlchat.receiver.HeartbeatReceiver;
import com.miralio.project.girlchat.start.StartActivity;
import com.miralio.project.girlchat.start.introduction.IntroductionActivity;
import com.miralio.project.girlchat.streaming.StreamingActivity;
import com.miralio.project.girlchat.streaming.StreamingService;
import com.miralio.project.girlchat.util.LogUtil;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.lovesun.whistalk.R;

import app.core.AppDialogs;
import app.bluetooth.permission.BluetoothPermissionActivity;
import app.util.AppInfo;
import app.util.GsonHelper;
import app.util.HomeDialogs;
import app.util.PrefsUtil;
import app.util.UserSession;
import app.util.dialog.PermissionDialogs;

import java.time.LocalDate;

import java.util.Collections;
import java.util.Objects;

import retrofit2.HttpException;

/**
 * The class is limited to API 26 and up, the level from which java.time.LocalDate, used in
 * onResume, is available.
 */
@RequiresApi(api = Build.VERSION_CODES.O)
public class MainActivity extends BluetoothPermissionActivity {

    private MaterialDialog dialog;
    public MainViewModel viewModel;
    private MaterialDialog onCallWarningDialog;
    private MaterialDialog streamingWarningDialog;
    /**
     * Registered as a field initializer because activity result launchers must be registered
     * before the activity reaches STARTED. If permission is denied, a rationale dialog appears
     * whose positive button opens this app's notification settings page.
     */
    private ActivityResultLauncher<String> requestPermissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(), isGranted -> {
                if (!isGranted) {
                    PermissionDialogs.showPermissionRationale(MainActivity.this,
                            getString(R.string.permission_notification), (dialog, which) -> {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                                intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                    );
                }
            });

    @RequiresApi(api = Build.VERSION_CODES.TIRAMISU)
    private void checkNotificationPermission() {
        requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
    }

    private void handleError(Throwable throwable) {
        // Only HTTP 403 is handled, with a local banned message; other HTTP errors and other
        // exception types are ignored.
        if (throwable instanceof HttpException) {
            if (((HttpException) throwable).code() == 403) {
                showAccountBannedDialog(getString(R.string.account_banned));
            }
        } else if (throwable instanceof ServerException) {
            ServerException exception = (ServerException) throwable;
            // Server codes map to dialogs: 1001 shows the ban dialog with the server's text, and
            // 101 and 102 show the rejection dialog with type 1 and 2; any other code does
            // nothing.
            switch (exception.getErrorCode()) {
                case 1001:
                    showAccountBannedDialog(exception.getErrorMessage());
                    break;
                case 101:
                    showRejectedDialog(exception.getErrorMessage(), 1);
                    break;
                case 102:
                    showRejectedDialog(exception.getErrorMessage(), 2);
                    break;
            }
        }
    }

    private void handleUser(User user) {

        if (user.isVip() && Objects.equals(user.getGender(), "male")) {
            HomeDialogs.showVipPopup(this);
        }

        HomeDialogs.showEmpty(this, getSupportFragmentManager());

        // The welcome dialog and introduction appear only for an intent flagged isNewUser 1, and
        // only once, because showWelcomeDialog stores the "welcome" preference; "female" maps to
        // type 0 and any other gender to 1.
        if (getIntent().getIntExtra("isNewUser", 0) == 1 && !(Boolean) PrefsUtil.get(this, "welcome", false)) {
            showWelcomeDialog(user.getGender().equals("female") ? 0 : 1);
            showIntroduction();
        }

        FirebaseCrashlytics.getInstance().setUserId(user.getId());

        // Per-minute call rates are saved only for female users, and only while no "call_rate" key
        // exists, so later server values never overwrite them.
        if (!PrefsUtil.contains(this, "call_rate") && "female".equals(user.getGender())) {
            PrefsUtil.put(this, "call_rate", user.getCall_points_per_minute());
            PrefsUtil.put(this, "call_video_rate", user.getCall_video_points_per_minute());
        }

        subscribeToTopic(user.getGender());
    }

    private void showAccountBannedDialog(String message) {
        // One banned dialog is created lazily and reused; if it is showing, it is dismissed and
        // shown again. It can't be cancelled, so its button, which logs the user out, is the only
        // way out.
        if (dialog == null) {
            dialog = new MaterialDialog.Builder(this).content(message).cancelable(false).positiveText("確定")
                    .onPositive((dialog, which) -> UserSession.logout(MainActivity.this))
                    .show();
        } else {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog.show();
        }
    }

    private void showIntroduction() {
        Intent intent = new Intent(this, IntroductionActivity.class);
        intent.putExtra("isNewUser", 1);
        startActivity(intent);
    }

    private void showOnCallWarningDialog() {
        // Reuses one dialog that can't be cancelled; confirming opens the call screen.
        if (onCallWarningDialog != null) {
            onCallWarningDialog.show();
            return;
        }
        onCallWarningDialog = new MaterialDialog.Builder(this).content(R.string.on_call_warning).cancelable(false).positiveText(R.string.dialog_positive)
                .onPositive((dialog, which) -> startActivity(new Intent(MainActivity.this, WebRtcCallActivity.class)))
                .show();
    }

    private void showRejectedDialog(String message, int type) {
        // A new dialog is built on each call; confirming restarts StartActivity in a cleared task
        // and passes type (1 or 2 from handleError) as PROFILE_REJECTED.
        new MaterialDialog.Builder(this).content(message).positiveText(R.string.dialog_positive).cancelable(false).onPositive((dialog, which) -> {
            Intent intent = new Intent(this, StartActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("PROFILE_REJECTED", type);
            startActivity(intent);
        }).show();
    }

    private void showStreamingWarningDialog() {
        if (streamingWarningDialog != null) {
            streamingWarningDialog.show();
            return;
        }
        streamingWarningDialog = new MaterialDialog.Builder(this).content(R.string.streaming_warning).cancelable(false).positiveText(R.string.dialog_positive)
                .onPositive((dialog, which) -> startActivity(new Intent(MainActivity.this, StreamingActivity.class)))
                .show();
    }

    private void showWelcomeDialog(int gender) {
        if (gender == 0) {
            new MaterialDialog.Builder(this).customView(R.layout.dialog_welcome, false).positiveText("確定").build().show();
        } else if (gender == 1) {
            // The male variant has no positive button; tapping the iv_get_diamond view dismisses
            // it.
            MaterialDialog welcomeDialog = new MaterialDialog.Builder(this).customView(R.layout.dialog_welcome_male, false).build();
            View view = welcomeDialog.getCustomView();
            view.findViewById(R.id.iv_get_diamond).setOnClickListener(v -> welcomeDialog.dismiss());
            welcomeDialog.show();
        }
        PrefsUtil.put(this, "welcome", true);
    }

    private void subscribeToTopic(String gender) {
        // For gender "female" this gives "girlchat_system_female", so the user joins the shared
        // system topic plus the gender topic.
        String topic = "girlchat_system_" + gender;

        FirebaseMessaging firebaseMessaging = FirebaseMessaging.getInstance();
        // Leave the development topics before joining the regular ones
        firebaseMessaging.unsubscribeFromTopic("girlchat_system" + "-dev");
        firebaseMessaging.unsubscribeFromTopic(topic + "-dev");

        firebaseMessaging.subscribeToTopic("girlchat_system");
        firebaseMessaging.subscribeToTopic(topic);
    }

    private void navigateToChatRoom(Bundle extras) {
        String messageInfo = extras.getString("message_info");
        String memberInfos = extras.getString("member_infos");
        String roomName = extras.getString("room_name");
        String roomId = extras.getString("room_id");

        // Both extras are JSON strings parsed with GsonHelper; member_infos must hold at least one
        // entry, since only members[0] is read.
        Message message = GsonHelper.fromJson(messageInfo, Message.class);
        ChatRoom.Member[] members = GsonHelper.fromJson(memberInfos, ChatRoom.Member[].class);
        ChatRoom room = new ChatRoom(roomId, roomName, message, Collections.singletonList(members[0]));

        Intent intent = new Intent(MainActivity.this, ChatRoomActivity.class);
        intent.putExtra("room_id", roomId);
        intent.putExtra("member", room.getMembers().get(0));
        intent.putExtra("room_title", roomName);
        intent.putExtra("notify_click", true);
        startActivity(intent);
        // After the chat room opens, the main screen underneath also switches to the message tab.
        viewModel.navigateTo(R.id.message_fragment);
    }

    public void getEvent() {
        com.jeremyliao.liveeventbus.LiveEventBus.get("error_event", Pair.class).observe(this, p -> {
            // The event's first value is an Integer error code; only 1001 is acted on, showing the
            // ban dialog with the second value's text.
            if (1001 == ((Integer) p.first).intValue()) {
                showAccountBannedDialog(p.second.toString());
            }
        });
    }

    /**
     * Returns true only for follow_content, which makes onNewIntent skip click_action and
     * chat-room routing; every other path returns false.
     */
    public boolean handleIntent(@Nullable Intent intent) {
        // While the call service runs, the warning dialog is shown and push-key routing is
        // skipped, but onNewIntent still processes click_action afterwards.
        if (CallService.serviceRunning) {
            showOnCallWarningDialog();
            return false;
        }

        if (onCallWarningDialog != null && onCallWarningDialog.isShowing()) {
            onCallWarningDialog.dismiss();
        }

        if (intent != null && intent.getExtras() != null) {
            String key = intent.getExtras().getString("push_key");
            LogUtil.d("pushKey : " + key);
            if (key == null) {
                return false;
            }
            switch (key) {
                // This case switches tab and then reaches return false, so the rest of onNewIntent
                // still runs.
                case "system_bonus_gain":
                    viewModel.navigateTo(R.id.board_fragment);
                    break;
                case "follow_content":
                    viewModel.navigateTo(R.id.board_fragment);
                    viewModel.forwardIntent(intent);
                    return true;
            }
        } else {
            LogUtil.d("intent null");
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);

        // viewModel must be set before onNewIntent runs below, since the intent handlers navigate
        // through it.
        viewModel = new androidx.lifecycle.ViewModelProvider(this).get(MainViewModel.class);
        viewModel.configLiveData.observe(this, config -> {
            // An update prompt appears when the installed version code is below the config's
            // minimum; for example, installed 50 against minimum 52 prompts, and 52 against 52
            // does not.
            if (AppInfo.getVersionCode(this) < config.getAndroidMinVersionCode()) {
                AppDialogs.create().checkForUpdate(this);
            }
        });
        viewModel.userLiveData.observe(this, resource -> {
            if (resource.isSuccess()) {
                handleUser(resource.data);
            } else if (resource.isError()) {
                handleError(resource.throwable);
            }
        });
        viewModel.promotionEvent.observe(this, ad -> HomeDialogs.showAdPopup(this, ad));

        FirebaseAnalytics.getInstance(this).logEvent("app_open", null);

        HeartbeatReceiver hbReceiver = new HeartbeatReceiver();
        hbReceiver.scheduleHeartbeat(this);

        // The launch intent takes the same path as later intents, so a notification that
        // cold-starts the app is routed like one that arrives while it runs.
        onNewIntent(getIntent());
        getEvent();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            checkNotificationPermission();
        }
    }

    @Override
    public void onNewIntent(@NonNull Intent intent) {
        super.onNewIntent(intent);
        if (handleIntent(intent)) return;

        AppEventsLogger logger = AppEventsLogger.newLogger(this);
        int actionId = intent.getIntExtra("click_action", -1);
        // click_action 1 opens the message tab and 3 the call history tab, both logging a
        // push-open event; -1 (extra absent) and any other value do nothing.
        switch (actionId) {
            case -1:
                break;
            case 1:
                viewModel.navigateTo(R.id.message_fragment);
                logger.logEvent("mobile_opened_from_push_notification");
                break;
            case 3:
                viewModel.navigateTo(R.id.call_history_fragment);
                logger.logEvent("mobile_opened_from_push_notification");
                break;
        }

        Bundle extras = intent.getExtras();
        // Chat-room routing needs both extras and this exact action string; it runs after
        // click_action, so one intent can trigger both.
        if (extras != null && intent.getAction() != null && intent.getAction().equals(".main.MainActivity")) {
            navigateToChatRoom(extras);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Checked on every resume, so the blocking warning appears while a call is active and is
        // dismissed once it ends; the streaming check below works the same way.
        if (CallService.serviceRunning) {
            showOnCallWarningDialog();
        } else {
            if (onCallWarningDialog != null && onCallWarningDialog.isShowing()) onCallWarningDialog.dismiss();
        }

        if (StreamingService.isOnAir) {
            showStreamingWarningDialog();
        } else {
            if (streamingWarningDialog != null && streamingWarningDialog.isShowing()) streamingWarningDialog.dismiss();
        }

        String lastSentDate = (String) PrefsUtil.get(this, "sent_dau_last_date", "");

        // The stored value is an ISO date string read by LocalDate.parse; daily activity is
        // reported when nothing is stored or the stored day isn't today, for example a value saved
        // yesterday.
        if (lastSentDate.equals("") || !LocalDate.now().isEqual(LocalDate.parse(lastSentDate))) {
            viewModel.reportDau(getApplication());
        }

        viewModel.loadConfig();
        viewModel.updateFcmToken();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation is delegated to the navigation graph hosted in nav_main_host_fragment.
        return Navigation.findNavController(this, R.id.nav_main_host_fragment).navigateUp();
    }
}
