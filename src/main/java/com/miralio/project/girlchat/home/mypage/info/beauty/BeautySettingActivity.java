/*
 * Full-screen camera preview screen for tuning beauty settings. onCreate creates a BeautyViewModel
 * scoped to this activity, places BeautySettingFragment and the BeautyFragment sheet, then checks
 * the camera permission. Once the permission is granted, startCameraPreview calls loadBeauty, and
 * each beautyLiveData emission reaches startLiveSession. That method opens a camera and feeds its
 * frames through the proxy into the on-screen renderer. The RTC client is resumed in onStart and
 * paused in onStop, and onDestroy releases the renderer, the client and the EGL context.
 */
package com.miralio.project.girlchat.home.mypage.info.beauty;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import androidx.appcompat.app.AppCompatActivity;

import androidx.lifecycle.ViewModelProvider;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.miralio.project.girlchat.bean.Beauty;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lovesun.whistalk.R;

import app.util.FragmentUtils;
import app.util.dialog.PermissionDialogs;
import app.chat.client.core.home.mypage.info.beauty.BeautySettingActivityPermissionsDispatcher;
import app.profile.beauty.BeautyViewModel;
import app.profile.beauty.BeautyViewModelFactory;
import app.core.DependencyProvider;
import app.webrtc.PeerEventListener;
import app.webrtc.RtcClient;
import app.webrtc.RtcConfig;
import app.webrtc.VideoSinkProxy;

import java.util.Arrays;
import java.util.stream.Collectors;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.webrtc.Camera1Enumerator;
import org.webrtc.Camera2Enumerator;
import org.webrtc.CameraEnumerator;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RendererCommon;
import org.webrtc.SessionDescription;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoCapturer;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class BeautySettingActivity extends AppCompatActivity implements PeerEventListener {

    @BindView(R.id.camera_preview)
    public SurfaceViewRenderer camera_preview;
    @BindView(R.id.bottom_sheet)
    public FrameLayout bottom_sheet;

    /**
     * Set by selectCapturer to the camera it opens; null when no camera was found.
     */
    public String selectedCameraName;

    /**
     * camera names grouped by facing: 0 front, 1 back, 2 other
     */
    public Map<Integer, List<String>> camerasByFacing;
    /**
     * Sits between the capturer output and the renderer, so the sink can be detached in onDestroy
     * before the renderer is released.
     */
    public final VideoSinkProxy videoSinkProxy = new VideoSinkProxy();
    /**
     * Null until the first successful startLiveSession; it serves as the started flag checked
     * there and in onStart, onStop and onDestroy.
     */
    @Nullable public RtcClient rtcClient;
    /**
     * One EGL context shared by the renderer and the RTC client, and released last in onDestroy.
     */
    public final EglBase eglBase = EglBase.create();

    public BeautyViewModel viewModel;

    /**
     * Positive action of the rationale dialog: it runs the permission check again, which either
     * starts the preview or asks once more.
     */
    private void onPermissionDialogClick(MaterialDialog dialog, DialogAction which) {
        BeautySettingActivityPermissionsDispatcher.startCameraPreviewWithPermissionCheck(this);
    }

    @OnPermissionDenied(Manifest.permission.CAMERA)
    public void onCameraPermissionDenied() {
        PermissionDialogs.showPermissionRationale(this,
            getString(R.string.streaming_permission_denied),
            this::onPermissionDialogClick);
    }

    @OnNeverAskAgain(Manifest.permission.CAMERA)
    public void onCameraPermissionNeverAskAgain() {
        // Passes no click callback, so unlike the denied case nothing here retries the request.
        PermissionDialogs.showPermissionRationale(this, getString(R.string.streaming_permission_denied), null);
    }

    @NeedsPermission(Manifest.permission.CAMERA)
    public void startCameraPreview() {
        // Only loads the stored beauty; the camera opens later, when beautyLiveData delivers a
        // value to startLiveSession.
        viewModel.loadBeauty();
    }

    /**
     * Runs on every beautyLiveData emission, and starts the preview on the first only, as the
     * renderer can be initialised once. The renderer is initialised on the shared EGL context
     * before the proxy forwards frames to it. Mirroring suits the front camera that selectCapturer
     * prefers.
     */
    public final void startLiveSession(@NonNull Beauty beauty) {
        if (null != rtcClient)
            return;
        VideoCapturer videoCapturer = createCapturer(this);
        // Without a camera, rtcClient stays null, so a later emission tries again.
        if (null == videoCapturer)
            return;
        camera_preview.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
        camera_preview.setEnableHardwareScaler(false);
        camera_preview.init(eglBase.getEglBaseContext(), null);
        videoSinkProxy.setSink(camera_preview);
        camera_preview.setMirror(true);

        RtcConfig rtcConfig = new RtcConfig.Builder()
            .setEnabled(true)
            .build();

        // Assigned before startLocalVideo runs, so any later emission returns at the guard above.
        rtcClient = new RtcClient(getApplicationContext(), eglBase, rtcConfig, this);
        PeerConnectionFactory.Options options = new PeerConnectionFactory.Options();
        rtcClient.setFactoryOptions(options);
        /**
         * 开始摄像预览
         * */
        rtcClient.startLocalVideo(videoSinkProxy, Collections.emptyList(), videoCapturer, Collections.emptyList());
    }

    public final boolean isCamera2Supported(Context context) {
        return Camera2Enumerator.isSupported(context);
    }

    /**
     * Uses the Camera2 API when the device supports it, and otherwise Camera1 with capture to
     * texture. A null result is recorded in Crashlytics as a non-fatal exception and returned, and
     * startLiveSession then stops.
     */
    public final VideoCapturer createCapturer(Context context) {
        VideoCapturer videoCapturer;
        if (isCamera2Supported(context)) {
            videoCapturer = selectCapturer(new Camera2Enumerator(context));
        }
        else {
            videoCapturer = selectCapturer(new Camera1Enumerator(true));
        }
        if (null == videoCapturer) {
            FirebaseCrashlytics
                .getInstance()
                .recordException(new Throwable("Failed to open camera"));
            return null;
        }
        return videoCapturer;
    }

    public final void hideSystemUi() {
        View decorView = getWindow().getDecorView();
        // With the sticky immersive flag, an edge swipe shows the bars briefly and they hide again
        // by themselves; onWindowFocusChanged applies the flags again on each focus gain.
        decorView.setSystemUiVisibility(
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * Writes to logcat and to the Crashlytics log, so the camera search shows up next to any crash
     * report.
     */
    public final void logMessage(String message) {
        Log.d(BeautySettingActivity.class.getSimpleName(), message);
        FirebaseCrashlytics.getInstance().log(message);
    }

    /**
     * Returns null both when no camera has that facing key and when its list is empty.
     */
    public final String getFirstCameraName(int key) {
        List<String> entries = camerasByFacing.get(key);
        return entries != null && !entries.isEmpty() ? entries.get(0) : null;
    }

    /**
     * Groups device names by facing: front first, then back (key 1), then any other (key 2).
     */
    public final VideoCapturer selectCapturer(CameraEnumerator enumerator) {
        // groupingBy only creates keys that have at least one camera. For a device whose cameras
        // are all back-facing, the map holds only key 1, getFirstCameraName(0) is null, and the
        // first back camera is chosen.
        camerasByFacing = Arrays.stream(enumerator.getDeviceNames())
            .collect(Collectors.groupingBy(cameraName -> {
                if (enumerator.isFrontFacing(cameraName))
                    return 0;
                if (enumerator.isBackFacing(cameraName))
                    return 1;
                return 2;
            }));

        logMessage("Looking for front facing cameras.");
        selectedCameraName = getFirstCameraName(0);
        if (null == selectedCameraName) {
            logMessage("Looking for other cameras.");
            selectedCameraName = getFirstCameraName(1);
        }
        if (null == selectedCameraName)
            selectedCameraName = getFirstCameraName(2);
        if (null == selectedCameraName)
            return null;
        return enumerator.createCapturer(selectedCameraName, null);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Keeps the screen on while this preview window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.beauty_setting_activity);
        // Must follow setContentView, because binding looks the views up in the content view.
        ButterKnife.bind(this);

        BeautyViewModelFactory factory = new BeautyViewModelFactory(
            getApplication(),
            DependencyProvider.provideBeautyRepository(this),
            DependencyProvider.provideSchedulers()
        );
        // Scoped to this activity, so BeautyFragment, which asks the activity's provider, receives
        // this same instance.
        viewModel = new ViewModelProvider(this, factory).get(BeautyViewModel.class);
        // Observed with the activity as owner, so emissions arrive only while it is started;
        // startLiveSession ignores every emission after a session is running.
        viewModel.beautyLiveData.observe(this, this::startLiveSession);

        BeautySettingFragment beautySettingFragment = BeautySettingFragment.newInstance();
        FragmentUtils.replaceFragment(getSupportFragmentManager(), beautySettingFragment, R.id.frame_layout);

        BeautyFragment beautyFragment = BeautyFragment.newInstance();
        FragmentUtils.replaceFragment(getSupportFragmentManager(), beautyFragment, R.id.bottom_sheet);

        // Calls startCameraPreview at once if the camera permission is held, and otherwise
        // requests it; the answer comes back through onRequestPermissionsResult.
        BeautySettingActivityPermissionsDispatcher.startCameraPreviewWithPermissionCheck(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The sink is detached first so no frame reaches the renderer after release; the EGL
        // context goes last because the renderer and the client were both created on it.
        videoSinkProxy.setSink(null);
        if (null != camera_preview) {
            camera_preview.release();
            camera_preview = null;
        }
        if (null != rtcClient) {
            rtcClient.release();
            rtcClient = null;
        }
        eglBase.release();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Hands the result to the permission dispatcher, which calls startCameraPreview,
        // onCameraPermissionDenied or onCameraPermissionNeverAskAgain.
        BeautySettingActivityPermissionsDispatcher.onRequestPermissionsResult(
            this, requestCode, grantResults
        );
    }

    @Override
    public void onStart() {
        super.onStart();
        // Before the first session there is no client, and startLiveSession starts the video
        // itself.
        if (null != rtcClient)
            rtcClient.resume();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (null != rtcClient)
            rtcClient.pause();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Hides the bars again whenever focus returns, for example after a dialog closes.
        if (hasFocus) {
            hideSystemUi();
        }
    }

    /**
     * The peer callbacks do nothing here; this screen only uses startLocalVideo.
     */
    @Override
    public void onIceCandidate(IceCandidate iceCandidate) { }

    @Override
    public void onIceCandidatesRemoved(IceCandidate[] iceCandidates) { }

    @Override
    public void onLocalDescription(SessionDescription sessionDescription) { }

    @Override
    public void onSdpError(String message) { }
}
