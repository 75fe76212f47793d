/*
 * Drives the full-screen voice or video call screen, bound to a running CallService whose binder
 * is null until onServiceConnected. Once connected, the service's call-state LiveData routes
 * incoming or outgoing states to setupCallUi, the active state to onCallConnecting and the
 * connected state to onCallConnected, while its event LiveData reports running out of points.
 * Accepting a call asks for microphone permission, then camera permission for video calls, and
 * only then calls acceptCall. Gifts are checked against an estimate of the remaining points before
 * being sent through GiftViewModel. Any new server balance is pushed back into the service. Video
 * calls inflate a VideoCallView from a ViewStub once, and voice calls use the proximity sensor and
 * a one-second timer.
 */
package com.miralio.project.girlchat.call;

import android.Manifest;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.ColorInt;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.lifecycle.ViewModelProvider;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.miralio.project.girlchat.bean.Gift;
import com.miralio.project.girlchat.bean.GiftType;
import com.miralio.project.girlchat.bean.Relation;
import com.miralio.project.girlchat.bean.User;
import com.miralio.project.girlchat.domain.Resource;
import com.miralio.project.girlchat.gift.GiftBottomSheetDialogFragment;
import com.miralio.project.girlchat.home.mypage.info.InfoActivity;
import com.miralio.project.girlchat.quickbilling.QuickBillingFragment;
import com.miralio.project.girlchat.util.Event;
import com.miralio.project.girlchat.views.GiftBubbleView;
import com.lovesun.whistalk.R;

import app.core.AppDialogs;
import app.core.DependencyProvider;
import app.core.GlideProvider;
import app.core.ViewModelFactory;
import app.bluetooth.permission.BluetoothPermissionActivity;
import app.call.CallController;
import app.call.state.CallState;
import app.call.state.ConnectedState;
import app.call.state.ActiveState;
import app.call.state.IncomingState;
import app.call.state.OutgoingState;
import app.profile.beauty.BeautyViewModel;
import app.profile.beauty.BeautyViewModelFactory;
import app.billing.purchase.PurchaseViewModel;
import app.gift.GiftViewModel;
import app.headset.HeadsetReceiver;
import app.relation2.RelationViewModel;
import app.util.PrefsUtil;
import app.util.dialog.PermissionDialogs;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.threeten.bp.Duration;
import org.threeten.bp.Instant;
import org.webrtc.SurfaceViewRenderer;

public class WebRtcCallActivity extends BluetoothPermissionActivity implements ServiceConnection,
        SensorEventListener, CallController {

    @BindView(R.id.tv_nickname)
    public TextView tv_nickname;
    @BindViews({R.id.tv_favorite_first, R.id.tv_favorite_second, R.id.tv_favorite_third})
    public List<TextView> tv_tags_list;
    @BindView(R.id.tv_call_rate)
    public TextView tv_call_rate;
    @BindView(R.id.tv_call_status_label)
    public TextView tv_call_status_label;
    @BindView(R.id.iv_photo)
    public ImageView iv_photo;
    @BindView(R.id.iv_dialing)
    public ImageView iv_dialing;
    @BindView(R.id.layout_gift_hint)
    public View layout_gift_hint;
    @BindView(R.id.ib_accept)
    public ImageButton ib_accept;
    @BindView(R.id.ib_hang_up)
    public ImageButton ib_hang_up;
    @BindView(R.id.ib_gift)
    public ImageButton ib_gift;
    @BindView(R.id.video_call_view)
    public ViewStub video_call_view;
    @BindView(R.id.cb_speaker)
    public CheckBox cb_speaker;
    @BindView(R.id.ib_switch_camera)
    public ImageButton ib_switch_camera;
    @BindView(R.id.ib_open_camera)
    public ImageButton ib_open_camera;

    /**
     * loadBeauty() is called on it each time setupVideoView runs.
     */
    public BeautyViewModel callViewModel;
    /**
     * Null until the first video-call state arrives, and stays null for voice calls.
     * showGiftOnVideo and onGiftReceived use it without a check.
     */
    public VideoCallView videoCallView;
    public AudioManager audioManager;
    public SensorManager sensorManager;
    public Sensor proximitySensor;
    public PowerManager.WakeLock wakeLock;
    /**
     * Null until onServiceConnected. Some handlers check it, but onAudioPermissionResult,
     * showPurchaseDialog, setupCallUi and the control clicks expect it to be set.
     */
    public CallService.CallBinder callService;
    /**
     * Set only when the connection is delivered, so onDestroy unbinds only if a connection
     * actually arrived.
     */
    public boolean serviceBound = false;
    /**
     * Starts false, so the first camera-button tap turns it on.
     */
    public boolean cameraOn = false;
    public boolean micOn = true;
    /**
     * Read from preferences under "gender_int", defaulting to 0. A value of 0 shows the
     * switch-camera button, and any other value shows the open-camera button.
     */
    public int genderType;
    /**
     * Drives the voice-call timer. It is disposed when points run out and in onDestroy.
     */
    public Disposable rateSubscription;
    public final HeadsetReceiver headsetReceiver = new HeadsetReceiver();
    public Unbinder unbinder;
    /**
     * Registered as a field initializer because activity-result launchers have to be registered
     * before the activity reaches STARTED.
     */
    public ActivityResultLauncher<String[]> audioPermissionLauncher  = registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions(),
            result -> onAudioPermissionResult(result));

    public ActivityResultLauncher<String[]> cameraPermissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions(),
            result -> onCameraPermissionResult(result));

    /**
     * Any denied entry shows a rationale, worded for video or voice depending on the call. A video
     * call then asks for the camera in turn, so accepting it needs two grants in sequence.
     */
    private void onAudioPermissionResult(Map<String, Boolean> result) {
        if (result.containsValue(false)) {
            PermissionDialogs.showPermissionRationale(this, callService.getCall().isVideoCall ? getString(R.string.permission_audio_video_call) : getString(R.string.permission_audio_call),null);
        } else if (callService.getCall().isVideoCall) {
            requestCameraPermission();
        } else  {
            startCall();
        }
    }

    /**
     * Reached only from the video-call branch above, so a grant here completes the chain and
     * accepts the call.
     */
    private void onCameraPermissionResult(Map<String, Boolean> result) {
        if (result.containsValue(false)) {
            PermissionDialogs.showPermissionRationale(this, getString(R.string.permission_camera_video_call), null);
        } else {
            startCall();
        }
    }

    /**
     * Used only after the needed permissions are granted, so the service never accepts without
     * microphone access.
     */
    public final void startCall() {
        callService.acceptCall();
    }

    public void requestCameraPermission() {
        cameraPermissionLauncher.launch(new String[]{Manifest.permission.CAMERA});
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, which follows further down.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // show over the lock screen, turn the screen on and keep it on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        // Whenever the system bars come back (FULLSCREEN bit cleared), the same immersive flags
        // are applied again, so the call stays full screen.
        decorView.setOnSystemUiVisibilityChangeListener(
                visibility -> {
                    if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                        decorView.setSystemUiVisibility(
                                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                    }
                });

        setContentView(R.layout.web_rtc_call_activity);
        // Makes the hardware volume keys adjust the voice-call stream instead of media.
        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);

        // Must run after setContentView and before any @BindView field is touched.
        unbinder = ButterKnife.bind(this);
        // Flags 0 means the bind does not create CallService. onServiceConnected is delivered only
        // once that service exists.
        bindService(new Intent(this, CallService.class), this, 0);

        BeautyViewModelFactory viewModelFactory = new BeautyViewModelFactory(this.getApplication(),
                DependencyProvider.provideBeautyRepository(this),
                DependencyProvider.provideSchedulers());

        callViewModel = new ViewModelProvider(this, viewModelFactory).get(BeautyViewModel.class);

        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // While held, a proximity wake lock turns the screen off when something is near the
        // sensor. onSensorChanged acquires and releases it.
        wakeLock =
                powerManager.newWakeLock(
                        PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK,
                        "GirlChat:CallScreenWakeLock");

        // Stored as an Integer preference and unboxed. A missing key gives 0.
        genderType = (Integer) PrefsUtil.get(this, "gender_int", 0);

        GiftViewModel giftViewModel = new ViewModelProvider(this).get(GiftViewModel.class);
        // selectedGift goes through the affordability check. giftSent shows the gift and relays it
        // to the peer. points carries the server balance after a gift.
        giftViewModel.selectedGift.observe(this, gift -> sendGiftIfAffordable(giftViewModel, gift));
        giftViewModel.giftSent.observe(this, gift -> showGiftOnVideo(gift));
        giftViewModel.points.observe(this, this::onRemotePointsSent);
        // A completed top-up reports the new balance, which is settled into the running call in
        // the same way.
        new ViewModelProvider(this, ViewModelFactory.getInstance()).get(PurchaseViewModel.class).pointsEvent.observe(this, this::onPointsSaved);

        cb_speaker.setOnCheckedChangeListener(this::onSpeakerToggled);
        headsetReceiver.getHeadsetState().observe(this, this::onHeadsetStateChanged);
    }

    /**
     * Estimates the balance left after the call so far and the gift, and requires at least one
     * more minute of calling to remain. Example: 500 points, rate 60, 90 s elapsed gives
     * ceil(90*60/60)=90 used and 410 left; a 300-point gift leaves 110, which is at least 60, so
     * it is sent. A 400-point gift would leave 10 and open billing instead. Nothing happens before
     * the service is bound.
     */
    private void sendGiftIfAffordable(GiftViewModel giftViewModel, Gift gift) {
        if (callService != null) {
            Call call = callService.getCall();
            // 舊有剩餘點數
            int oldPoints = call.getMalePoints();
            // 每分鐘計費方式
            int rate = call.callRate;

            int giftPrice = gift.getGiftPoints();
            // 取得通話經過秒數
            Long callDuration = Duration.between(callService.getCallStartTime(), Instant.now()).getSeconds();
            // 算出使用者通話花費的點數
            int usedPointsForCalling = (int)Math.ceil((callDuration * rate) / 60.0f);
            // 通話計費 = 原有點數 - 使用者通話花的點數
            int pointsAfterCalling = oldPoints - usedPointsForCalling;
            // 使用者之後的剩餘點數 = 通話計費 - 點數禮物費用
            int pointsLeft = pointsAfterCalling - giftPrice;
            // 剩餘點數需至少足夠再通話一分鐘
            boolean canAfford = !(pointsLeft < rate);

            Log.d("CallFeature", String.format(Locale.getDefault(), "觸發送禮 - 遠端: %d, 通話消耗(%d 秒): %d, 禮物: %d, 結果剩餘: %d(每分鐘 %d)",
                    oldPoints, callDuration, usedPointsForCalling, giftPrice, pointsLeft, rate));
            // Too few points opens quick billing instead of sending.
            if (canAfford)
                giftViewModel.sendGift(call.remoteUserId, gift);
            else
                showBillingDialog();
        }

    }

    /**
     * Shows the gift bubble locally before telling the service to pass the gift on to the peer.
     */
    private void showGiftOnVideo(Gift gift) {
        videoCallView.showGiftMessage(gift);
        if (callService != null)
            callService.sendGift(gift);
    }

    /**
     * Overwrites the call's balance with the server figure, so later affordability checks start
     * from it.
     */
    private void onRemotePointsSent(Integer serverSidePoints) {
        Log.d("CallFeature", "已送出禮物，Server 端剩餘點數：" + serverSidePoints);
        // 更新通話中的剩餘點數
        if (callService != null)
            callService.settlePoints(serverSidePoints);
    }

    private void onPointsSaved(Integer localSidePoints) {
        Log.d("CallFeature", "已儲值，Server 端剩餘點數：" + localSidePoints);
        // 更新通話中的剩餘點數
        if (callService != null)
            callService.settlePoints(localSidePoints);
    }

    /**
     * Both branches set the same audio mode. Only the speakerphone flag differs.
     */
    private void onSpeakerToggled(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            audioManager.setSpeakerphoneOn(true);
        } else {
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            audioManager.setSpeakerphoneOn(false);
        }
    }

    /**
     * Plugging in a headset turns the speaker off through the checkbox listener. Unplugging turns
     * it back on only for video calls, so voice calls keep their current route.
     */
    private void onHeadsetStateChanged(Boolean headsetState) {
        if (headsetState)
            cb_speaker.setChecked(false);
        else {
            if (callService != null && callService.getCall() != null) {
                if (callService.getCall().isVideoCall)
                    cb_speaker.setChecked(true);
            }
        }
    }

    @Override
    public void showCallRejectedDialog() {
        new MaterialDialog.Builder(this)
                .content(R.string.reject_call)
                .positiveText(R.string.dialog_positive)
                .cancelable(false)
                .onPositive((dialog, which) -> onEndCallConfirmed(dialog, which))
                .show();
    }

    private void onEndCallConfirmed(MaterialDialog dialog, DialogAction which) {
        // The service flag is cleared before finishing, as in closeCall.
        CallService.serviceRunning = false;
        finish();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
        // No-op
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("CallFeature", "Call Activity onDestroy()");

        if (wakeLock != null) {
            // Releasing a wake lock that isn't held throws, hence the isHeld check.
            if (wakeLock.isHeld())
                wakeLock.release();
            wakeLock = null;
        }

        if (serviceBound) {
            unbindService(this);
            serviceBound = false;
        }

        // Stops the timer from touching views once the activity is gone.
        if (rateSubscription != null)
            rateSubscription.dispose();

        // Runs last, after every step that could still reach bound views.
        unbinder.unbind();
    }

    @Override
    public void closeCall() {
        CallService.serviceRunning = false;
        // Unlike finish(), this also removes the task from the recent-apps list.
        finishAndRemoveTask();
    }

    @Override
    public void showPurchaseDialog(int giftPrice) {
        // The gift price picks one of two product ids: 100 or less gives the first, 101 and up
        // gives the second.
        String productId = giftPrice <= 100 ? "whistalk_iab590" : "whistalk_iab1490";
        AppDialogs.create()
                .showBillingDialog(this, productId, callService.getCall().isVideoCall);
    }

    @OnClick(R.id.ib_accept)
    public void onAcceptClick() {
        // Ignored until the service is bound. Otherwise it starts the permission chain that ends
        // in acceptCall.
        if (callService != null)
            audioPermissionLauncher.launch(new String[]{Manifest.permission.RECORD_AUDIO});
    }

    @OnClick(R.id.ib_hang_up)
    public void onHangUpClick() {
        // The screen closes even when no service is bound.
        if (callService != null)
            callService.hangUp();
        closeCall();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume. The sensor listener itself is registered only
        // from the call-state handlers.
        sensorManager.unregisterListener(this);
        unregisterReceiver(headsetReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Clears the notification with id 410 each time the screen comes to the front.
        notificationManager.cancel(410);

        registerReceiver(headsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // A reading equal to the maximum range counts as far, which frees the screen. Any smaller
        // reading counts as near and turns the screen off.
        if (event.values[0] == proximitySensor.getMaximumRange()) {
            releaseProximityLock();
        } else {
            acquireProximityLock();
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        serviceBound = true;

        // The binder is used directly as the service API. setCallController lets the service call
        // back into this activity for rejection, closing, purchases, gifts, points and camera
        // state.
        callService = (CallService.CallBinder) service;
        callService.setCallController(this);

        // Both observers are tied to this activity's lifecycle, so they stop when it is destroyed.
        callService.getCallStateLiveData().observe(this, this::onCallStateChanged);
        callService.getCallEvents().observe(this, this::onCallEvent);

    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // No-op
    }

    @Override
    public void onGiftReceived(Gift gift) {
        videoCallView.showGiftMessage(gift);
    }

    @Override
    public void onOutOfPoints() {
        // Service callback that closes at once, unlike the OUT_OF_POINTS event, which offers a
        // dialog.
        Toast.makeText(this, "點數不足", Toast.LENGTH_SHORT).show();
        closeCall();
    }

    @Override
    public void onCameraStateChanged(boolean enabled) {
        // Voice calls never create the video view, hence the check.
        if (videoCallView != null) {
            videoCallView.setLocalVideoPaused(enabled);
        }
    }

    /**
     * States other than these four are ignored.
     */
    private void onCallStateChanged(CallState callState) {
        if (callState instanceof IncomingState || callState instanceof OutgoingState) {
            setupCallUi(callService.getCall());
        } else if (callState instanceof ActiveState) {
            onCallConnecting(callService.getCall());
        } else if (callState instanceof ConnectedState) {
            onCallConnected(callService.getCall());
        }
    }

    private void onCallEvent(Event<Call.Event> callEventEvent) {
        // A null content, or any other event, does nothing.
        Call.Event callEvent = callEventEvent.getContentIfNotHandled();
        if (callEvent == Call.Event.OUT_OF_POINTS) {
            showOutOfPointsDialog();
            // Stops the voice timer while the out-of-points dialog is up.
            if (rateSubscription != null)
                rateSubscription.dispose();
        }
    }

    /**
     * Each call adds another observer on the remote-user LiveData. The screen is blanked by
     * proximity only for outgoing voice calls. Incoming calls show the accept button, and outgoing
     * calls hide it.
     */
    public final void setupCallUi(Call call) {
        callService.getRemoteUserLiveData().observe(this ,result -> bindCallInfo(call, result));

        // Use proximity sensor to turn off screen to save power when not video call.
        if (call.isInitiator && !call.isVideoCall) {
            sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
        }

        GlideProvider
                .with(this)
                .load(R.raw.dialing)
                .into(iv_dialing);

        if (call.isInitiator) {
            tv_call_status_label.setText(getText(R.string.waiting_call));
            ib_accept.setVisibility(View.GONE);
        } else {
            tv_call_status_label.setText(getString(R.string.incoming_call, call.isVideoCall ? "視訊" : "語音"));
            ib_accept.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A video call inflates its view only once, because a ViewStub can be inflated a single time.
     * A voice call swaps the dialing UI for a connecting label.
     */
    public final void onCallConnecting(Call call) {
        ib_accept.setVisibility(View.GONE);

        if (call.isVideoCall) {
            if (videoCallView == null) {
                setupVideoView(call);
            }
            showCallControls();
        } else {
            callService.getRemoteUserLiveData().observe(this ,result -> bindUserInfo(result));
            iv_dialing.setVisibility(View.GONE);
            tv_call_rate.setVisibility(View.GONE);
            tv_call_status_label.setText(R.string.call_connecting);
        }
    }

    /**
     * The thumbnail request is shown while the full picture loads. The placeholder covers the time
     * before either arrives.
     */
    public final void bindUserInfo(User user) {
        GlideProvider
                .with(this)
                .load(user.getProfile_picture())
                .thumbnail(GlideProvider.with(this).load(user.getProfile_picture_thumbnail()))
                .placeholder(R.drawable.bg_placehold)
                .centerCrop()
                .into(iv_photo);

        tv_nickname.setText(user.getNickname());
    }

    /**
     * The per-minute rate text is shown only when the remote user's gender is "female". For
     * example, a video call with rate 30 puts 30 into the message. Any other gender hides it.
     */
    private void bindCallInfo(Call call, User user) {
        bindUserInfo(user);
        if ("female".equals(user.getGender())) {
            String callStr = call.isVideoCall ? "視訊" : "語音";
            tv_call_rate.setText(String.format(Locale.TAIWAN, "%s每分鐘須付出%d顆鑽石", callStr, call.callRate));
        } else {
            tv_call_rate.setVisibility(View.GONE);
        }
    }

    /**
     * The video branch shows the connected video and controls, and shows the gift hint only when
     * genderType is not 0. The voice branch listens to the proximity sensor for every voice call,
     * not only outgoing ones, and starts the call timer.
     */
    public final void onCallConnected(Call call) {

        if (call.isVideoCall) {
            if (videoCallView == null) {
                setupVideoView(call);
            }
            videoCallView.showVideoConnected();
            showCallControls();

            if (genderType == 0) {
                layout_gift_hint.setVisibility(View.GONE);
            } else {
                layout_gift_hint.setVisibility(View.VISIBLE);
            }
        } else {
            sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
            callService.getRemoteUserLiveData().observe(this ,result -> bindUserInfo(result));

            TypedValue typedValue = new TypedValue();
            Resources.Theme theme = WebRtcCallActivity.this.getTheme();
            // The theme attribute resolves to a color resource id, which is then turned into a
            // color.
            theme.resolveAttribute(R.attr.colorOnSecondary, typedValue, true);
            @ColorInt int color = ContextCompat.getColor(this, typedValue.resourceId);
            tv_call_status_label.setTextColor(color);
            cb_speaker.setVisibility(View.VISIBLE);

            // Elapsed time since the service's start time, so a recreated activity resumes the
            // count. For a call that started 70 s ago, the first tick shows 1:10.
            Long chatTime = Duration.between(callService.getCallStartTime(), Instant.now()).getSeconds();

            // interval emits 0 at once and then every second on a background scheduler. observeOn
            // moves each update to the main thread for the TextView.
            rateSubscription = Observable.interval(0, 1, TimeUnit.SECONDS)
                    .map(delta -> chatTime + delta)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::updateCallTimer);


        }

        // Enable camera and gift controls after call connected.
        bindControlClicks();
    }

    /**
     * Splits seconds into minutes and seconds, for example 125 into 2 and 5. The null check covers
     * ticks arriving after the views are unbound.
     */
    private void updateCallTimer(Long seconds) throws Exception {
        if (tv_call_status_label != null) {
            tv_call_status_label.setText(getString(R.string.match_calling_timer, seconds / 60, seconds % 60));
        }
    }

    public final void acquireProximityLock() {
        if (wakeLock != null) {
            // Acquired without a timeout, so it stays held until releaseProximityLock or
            // onDestroy.
            wakeLock.acquire();
        }
    }

    public final void releaseProximityLock() {
        if (wakeLock != null) {
            // Repeated near readings call acquire several times. Turning off reference counting
            // lets this single release free all of them.
            wakeLock.setReferenceCounted(false);
            wakeLock.release();
        }
    }

    /**
     * Exactly one camera button is shown, chosen by genderType as described on the field.
     */
    public final void showCallControls() {
        ib_gift.setVisibility(View.VISIBLE);
        if (genderType == 0) {
            ib_open_camera.setVisibility(View.GONE);
            ib_switch_camera.setVisibility(View.VISIBLE);
        } else {
            ib_open_camera.setVisibility(View.VISIBLE);
            ib_switch_camera.setVisibility(View.GONE);
        }
    }

    /**
     * Called only after connection, so these buttons do nothing before the call is connected.
     */
    public final void bindControlClicks() {
        ib_switch_camera.setOnClickListener(this::onSwitchCameraClick);
        ib_open_camera.setOnClickListener(this::onOpenCameraClick);
        ib_gift.setOnClickListener(this::onGiftClick);
    }

    private void onSwitchCameraClick(View view) {
        // micOn starts true, so the first tap passes false and the next passes true.
        callService.switchCamera(micOn^=true);
    }

    private void onOpenCameraClick(View view) {
        // Example: the first tap sets cameraOn to true, enables the camera, shows the on icon and
        // hides the facetime indicator.
        cameraOn^=true;
        callService.setCameraEnabled(cameraOn);

        ib_open_camera.setImageResource(cameraOn ? R.drawable.ic_facetime_on : R.drawable.ic_facetime_off);
        videoCallView.setLocalVideoPaused(cameraOn);
    }

    private void onGiftClick(View view) {
        showGiftDialog();
    }

    public final void showGiftDialog() {
        // Opening the gift sheet also dismisses the gift hint.
        layout_gift_hint.setVisibility(View.GONE);
        GiftBottomSheetDialogFragment.newInstance(GiftType.DEFAULT).show(getSupportFragmentManager(), "GiftDialog");
    }

    /**
     * Cannot be dismissed. Both buttons hang up, and the positive one also opens the store.
     */
    public final void showOutOfPointsDialog() {
        new MaterialDialog.Builder(this)
                .content("點數不足")
                .positiveText("前往儲值")
                .negativeText("結束")
                .onPositive((dialog, which) -> onGoToStoreClick(dialog, which))
                .onNegative((dialog, which) -> onStayAndHangUpClick(dialog, which))
                .cancelable(false)
                .show();
    }

    public final void showBillingDialog() {
        QuickBillingFragment.newInstance("in_app_purchase_video_gift").show(getSupportFragmentManager(), "QuickBillingFragment");
    }

    /**
     * Opens the info screen on its store page, passing the string resource id as the extra, then
     * hangs up, which also closes this screen.
     */
    private void onGoToStoreClick(MaterialDialog dialog, DialogAction which) {
        Intent intent = new Intent(this, InfoActivity.class);
        intent.putExtra("extra_info", R.string.mypage_store);
        startActivity(intent);
        onHangUpClick();
    }

    private void onStayAndHangUpClick(MaterialDialog dialog, DialogAction which) {
        onHangUpClick();
    }

    /**
     * Inflates the stub and moves the service's renderers into it. It also loads beauty settings
     * and fetches the follow relation for the remote user, which drives the like checkbox.
     */
    public final void setupVideoView(Call call) {

        videoCallView = new VideoCallView(video_call_view.inflate());
        videoCallView.bindCall(call, callService.getVideoViews());

        callViewModel.loadBeauty();

        RelationViewModel relationViewModel = new ViewModelProvider(this).get(RelationViewModel.class);
        relationViewModel.relation.observe(this, result -> onLikeResult(result));
        relationViewModel.getRelation(call.remoteUserId);

        videoCallView.cb_like.setOnClickListener(v -> {
            // Acts only when the checkbox reports being pressed at the time of the click.
            if(!v.isPressed())
                return;

            relationViewModel.likeUser(call.remoteUserId);
        });
    }

    private void onLikeResult(Resource<Relation> result) {
        // Failed results leave the checkbox untouched.
        if (result.isSuccess()) {
            Relation relation = result.data;
            videoCallView.cb_like.setChecked(relation.isLike());

            // Only results flagged to show a like event give feedback. They show a toast and send
            // a local broadcast so other screens can refresh their liking state.
            if (relation.showLikeEvent()) {
                Toast.makeText(this, relation.isLike() ? "已關注" : "取消關注", Toast.LENGTH_SHORT).show();
                Intent localIntent = new Intent("com.miralio.project.girlchat.syncLiking");
                androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
            }
        }
    }

    /**
     * An inner (non-static) class, so it can reach the activity's buttons, layout_gift_hint and
     * genderType as well as its own bound views.
     */
    public class VideoCallView {
        @BindView(R.id.group_hud)
        public Group group_hud;
        @BindView(R.id.tv_nickname)
        public TextView tv_nickname;
        @BindView(R.id.cb_like)
        public CheckBox cb_like;
        @BindView(R.id.iv_photo)
        public ImageView iv_photo;
        @BindView(R.id.tv_connect_status)
        public TextView tv_connect_status;
        @BindView(R.id.layout_gift_msg)
        public GiftBubbleView layout_gift_msg;
        @BindView(R.id.iv_facetime)
        public ImageView iv_facetime;
        @BindView(R.id.fullscreen_layout)
        public FrameLayout fullscreen_layout;
        @BindView(R.id.pip_layout)
        public FrameLayout pip_layout;

        /**
         * The second renderer of the pair, the one placed in pip_layout. onScreenClick shows and
         * hides it.
         */
        public SurfaceViewRenderer remoteRenderer;
        /**
         * Toggled by screen taps. Together with localVideoPaused, it decides whether the facetime
         * indicator is visible.
         */
        public boolean controlsHidden = false;
        public boolean localVideoPaused = false;

        public VideoCallView(View view) {
            // The returned Unbinder is not kept, so these bindings are never cleared.
            ButterKnife.bind(this, view);
        }

        public void bindCall(Call call, Pair<SurfaceViewRenderer, SurfaceViewRenderer> videoViews) {
            // Must be set before the renderers are added, because later toggles use it.
            remoteRenderer = videoViews.second;
            tv_nickname.setText(call.nickname);
            GlideProvider
                    .with(WebRtcCallActivity.this)
                    .load(call.thumbnail)
                    .circleCrop()
                    .into(iv_photo);

            // Detach the renderers from a previous parent before adding them here.
            if ((videoViews.second != null) && (videoViews.second.getParent() != null)) {
                ((ViewGroup) videoViews.first.getParent()).removeView(videoViews.first);
                ((ViewGroup) videoViews.second.getParent()).removeView(videoViews.second);
            }

            // The second renderer goes into the small picture-in-picture frame, and the first
            // fills the screen.
            pip_layout.addView(videoViews.second);
            fullscreen_layout.addView(videoViews.first);


            remoteRenderer.setVisibility(View.VISIBLE);

        }

        /**
         * Passing true hides the facetime indicator, and false shows it.
         */
        public void setLocalVideoPaused(boolean localVideoPaused) {
            this.localVideoPaused = localVideoPaused;
            iv_facetime.setVisibility(localVideoPaused ? View.GONE : View.VISIBLE);
        }

        public void showVideoConnected() {
            iv_facetime.setVisibility(View.VISIBLE);
            tv_connect_status.setVisibility(View.GONE);
        }

        public void showGiftMessage(Gift gift) {
            // Reads the gender preference again instead of using the activity field. A value of 1
            // uses the sent label, and any other value uses the received label.
            int genderType = (Integer) PrefsUtil.get(WebRtcCallActivity.this, "gender_int", 0);
            String actionLabel = genderType == 1? getString(R.string.video_call_gift_sent) : getString(R.string.video_call_gift_received);
            layout_gift_msg.show(gift, String.format("%s %s", actionLabel, gift.getGiftName()));
        }

        @OnClick(R.id.fullscreen_layout)
        public void onScreenClick() {
            // Each tap flips between showing and hiding the controls. The gift hint is dismissed
            // either way.
            controlsHidden ^= true;
            layout_gift_hint.setVisibility(View.GONE);
            // The indicator stays hidden while local video is paused, even when the controls are
            // shown.
            iv_facetime.setVisibility(controlsHidden || localVideoPaused ? View.GONE : View.VISIBLE);
            if (controlsHidden) {
                remoteRenderer.setVisibility(View.GONE);
                group_hud.setVisibility(View.GONE);
                ib_hang_up.setVisibility(View.GONE);
                ib_gift.setVisibility(View.GONE);
                // Hides or shows the camera button for the current genderType, mirroring the
                // choice made in showCallControls.
                if (genderType == 1) {
                    ib_open_camera.setVisibility(View.GONE);
                } else {
                    ib_switch_camera.setVisibility(View.GONE);
                }
            } else {
                remoteRenderer.setVisibility(View.VISIBLE);
                group_hud.setVisibility(View.VISIBLE);
                ib_hang_up.setVisibility(View.VISIBLE);
                ib_gift.setVisibility(View.VISIBLE);
                if (genderType == 1) {
                    ib_open_camera.setVisibility(View.VISIBLE);
                } else {
                    ib_switch_camera.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
