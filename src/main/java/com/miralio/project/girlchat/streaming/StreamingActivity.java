/*
 * Full-screen host for a live stream, used by both the streamer and a viewer. onCreate reads the
 * role and target user from the intent and binds StreamingService. When the connection arrives,
 * the service is handed to StreamingViewModel, its LiveData events are observed, and the first
 * fragment is chosen: the streamer fragment behind a camera and microphone permission check, or
 * the audience fragment directly. Later service events swap fragments in frame_layout (host, end
 * result, offline HUD), show error or ban dialogs that close the activity, or finish it when the
 * task is removed.
 */
package com.miralio.project.girlchat.streaming;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.ButterKnife;

import androidx.appcompat.app.AppCompatActivity;

import androidx.lifecycle.ViewModelProvider;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.miralio.project.girlchat.bean.StreamingEndResult;
import com.lovesun.whistalk.R;

import app.core.common.base.streaming.StreamingActivityPermissionsDispatcher;
import app.streaming.StreamingViewModel;
import app.util.FragmentUtils;
import app.util.dialog.PermissionDialogs;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions public class StreamingActivity extends AppCompatActivity
        implements ServiceConnection
{

    public static final String TAG = StreamingActivity.class.getSimpleName();

    @BindView(R.id.container_preview) public FrameLayout container_preview;
    @BindView(R.id.container_hud) public View container_hud;

    /**
     * Used to dim container_hud when the stream ends or goes offline.
     */
    @BindColor(R.color.grayTransparentColor) public int grayTransparentColor;

    public StreamingViewModel viewModel;
    public String userId;
    public String nickname;
    public String thumbnailUrl;
    public boolean isStreamer;
    /**
     * Guards onServiceConnected so the observers and the first fragment are set up only once per
     * connection.
     */
    public boolean serviceBound = false;

    /**
     * Kept in a field because it is attached with observeForever and must be removed through the
     * same reference in onDestroy.
     */
    public Observer finishObserver = isFinished -> this.onStreamFinished(isFinished);

    @Override public void onCreate(Bundle savedInstanceState) {
        // These window flags are set before super.onCreate so they are in place before the content
        // is attached; the screen stays on for the whole stream.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setNavigationBarColor(Color.BLACK);
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            // On Android 9 and later, content extends into the display cutout along the short
            // edges.
            layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(layoutParams);
        }
        setContentView(R.layout.streaming_activity);

        ButterKnife.bind(this);

        Intent intent = new Intent(this, StreamingService.class);
        // The connection callback comes later on the main thread, after onCreate has returned, so
        // the extras and viewModel set below are ready when onServiceConnected runs.
        bindService(intent, this, Context.BIND_AUTO_CREATE);

        KeyboardVisibilityEvent.setEventListener(
                StreamingActivity.this,
                this::onSystemUiChanged
        );

        userId = getIntent().getStringExtra("user_id");
        isStreamer = getIntent().getBooleanExtra("is_streamer", false);
        // Only a viewer reads the streamer's nickname and thumbnail; for the streamer both stay
        // null.
        if (!isStreamer) {
            nickname = getIntent().getStringExtra("nickname");
            thumbnailUrl = getIntent().getStringExtra("thumbnail_url");
        }

        viewModel = new ViewModelProvider(StreamingActivity.this).get(StreamingViewModel.class);
    }

    @Override public void onDestroy() {
        super.onDestroy();
        // Only the observeForever observer needs manual removal; the others are tied to this
        // activity's lifecycle and end with it.
        if (viewModel.getService() != null) {
            viewModel.getService().taskRemovedEvent.removeObserver(finishObserver);
        }
        unbindService(this);
    }

    @Override public void onRequestPermissionsResult(
            int requestCode,
            @NonNull
                    String[] permissions,
            @NonNull
                    int[] grantResults
    ) {
        super.onRequestPermissionsResult(
                requestCode,
                permissions,
                grantResults
        );
        // Forwards the outcome to the generated dispatcher, which calls showStreamerFragment,
        // onCameraMicDenied or onCameraMicNeverAskAgain.
        StreamingActivityPermissionsDispatcher.onRequestPermissionsResult(
                this,
                requestCode,
                grantResults
        );
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder iBinder) {
        if(serviceBound) {
            // The service is already bound.
            return;
        }

        serviceBound = true;
        StreamingService.LocalBinder binder = (StreamingService.LocalBinder) iBinder;
        // The service must be set on the ViewModel before observeViewModel runs, because that
        // method reads it through getService.
        viewModel.setService(binder.getService());
        this.observeViewModel();

        if (isStreamer) {
            StreamingActivityPermissionsDispatcher.showStreamerFragmentWithPermissionCheck(this);
        } else {
            this.showAudienceFragment();
        }
    }

    @Override public void onServiceDisconnected(ComponentName componentName) {
        // Clearing the flag lets a later reconnection run the setup again.
        serviceBound = false;
    }

    @Override public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            // Fullscreen is reapplied each time the window regains focus, since dialogs and other
            // windows can bring the system bars back.
            this.hideSystemUi();
        }
    }

    public final void hideSystemUi() {
        this.getWindow()
                .getDecorView()
                .setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                                View.SYSTEM_UI_FLAG_FULLSCREEN
                );
    }

    /**
     * Each service event maps to one reaction here; all of them except taskRemovedEvent follow
     * this activity's lifecycle.
     */
    public final void observeViewModel() {
        viewModel.getService().remoteViewLiveData.observe(this, this::attachPreview);
        viewModel.getService().watchStartedEvent.observe(this, this::showHostFragment);
        viewModel.getService().streamEndResultEvent.observe(this, this::showEndFragment);
        viewModel.getService().offlineEvent.observe(this, this::showAudienceFragmentHud);
        viewModel.getService().taskRemovedEvent.observeForever(finishObserver);
        viewModel.getService().errorEvent.observe(this, this::showErrorDialog);
        viewModel.getService().operationErrorEvent.observe(this, this::showToast);
        viewModel.getService().banEvent.observe(this, this::onBannedAudience);
    }

    private void onStreamFinished(Object isFinished) {
        this.finish();
    }

    private void attachPreview(SurfaceView surfaceView) {
        // insert the SurfaceView into the preview container if it is not attached yet
        if ((surfaceView != null) && (surfaceView.getParent() == null)) {
            // addView throws for a view that already has a parent, so repeated emissions of the
            // same surface are skipped.
            container_preview.addView(surfaceView);
        }
    }

    public final void stopStreaming() {
        // Clears the service's static on-air flag before closing.
        StreamingService.isOnAir = false;
        this.finish();
    }

    @NeedsPermission({ Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO })
    public void showStreamerFragment() {
        StreamingStreamerFragment fragment = StreamingStreamerFragment.newInstance(userId);
        FragmentUtils.replaceFragment(getSupportFragmentManager(), fragment, R.id.frame_layout);
    }

    private void showHostFragment(Void aVoid) {
        StreamingHostFragment fragment = StreamingHostFragment.newInstance(
                userId,
                isStreamer
        );
        FragmentUtils.replaceFragment(getSupportFragmentManager(), fragment, R.id.frame_layout);
    }

    private void showEndFragment(StreamingEndResult endResult) {
        // The end screen and the offline screen both dim the HUD layer before replacing the
        // fragment.
        container_hud.setBackgroundColor(grayTransparentColor);
        StreamingEndFragment fragment = StreamingEndFragment.newInstance(endResult);
        FragmentUtils.replaceFragment(getSupportFragmentManager(), fragment, R.id.frame_layout);
    }

    public final void showAudienceFragment() {
        // The last argument is false here and true in showAudienceFragmentHud, the variant shown
        // after offlineEvent.
        StreamingAudienceFragment fragment = StreamingAudienceFragment.newInstance(
                userId,
                nickname,
                thumbnailUrl,
                false
        );
        FragmentUtils.replaceFragment(getSupportFragmentManager(), fragment, R.id.frame_layout);
    }

    private void showAudienceFragmentHud(Void aVoid) {
        container_hud.setBackgroundColor(grayTransparentColor);
        StreamingAudienceFragment fragment = StreamingAudienceFragment.newInstance(
                userId,
                nickname,
                thumbnailUrl,
                true
        );
        FragmentUtils.replaceFragment(getSupportFragmentManager(), fragment, R.id.frame_layout);
    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public final void showBannedDialog() {
        // Not cancelable, so the confirm button, which finishes the activity, is the only way out;
        // nickname is null here if the activity was opened as the streamer.
        new MaterialDialog.Builder(this).cancelable(false)
                .content(getString(
                        R.string.streaming_banned_audience_content,
                        nickname
                ))
                .positiveText(R.string.dialog_positive)
                .onPositive(this::onBannedDialogConfirm)
                .show();
    }

    public final void showErrorDialog(String message) {
        // The service's message fills the error string, and confirming finishes the activity.
        new MaterialDialog.Builder(this).content(R.string.streaming_error, message)
                .positiveText(R.string.dialog_positive)
                .onPositive(this::onErrorDialogConfirm)
                .cancelable(false)
                .show();
    }

    @OnNeverAskAgain({ Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO })
    public void onCameraMicNeverAskAgain() {
        // After "never ask again" no retry callback is passed, and the other callback ends the
        // stream through stopStreaming.
        PermissionDialogs.showPermissionRationaleWithNegative(
                this,
                getString(R.string.streaming_permission_denied),
                null,
                this::onDeniedDialogPositive
        );
    }

    @OnPermissionDenied({ Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO })
    public void onCameraMicDenied() {
        // After a plain denial, the retry callback runs the permission check again, and the other
        // callback ends the stream.
        PermissionDialogs.showPermissionRationaleWithNegative(
                this,
                getString(R.string.streaming_permission_denied),
                this::onDeniedDialogRetry,
                this::onDeniedDialogNegative
        );
    }

    private void onDeniedDialogPositive(
            MaterialDialog dialog,
            @NonNull
                    DialogAction which
    ) {
        stopStreaming();
    }

    private void onDeniedDialogNegative(
            MaterialDialog dialog,
            @NonNull
                    DialogAction which
    ) {
        stopStreaming();
    }

    private void onDeniedDialogRetry(
            MaterialDialog dialog,
            @NonNull
                    DialogAction which
    ) {
        StreamingActivityPermissionsDispatcher.showStreamerFragmentWithPermissionCheck(this);
    }

    private void onBannedAudience(Void aVoid) {
        showBannedDialog();
    }

    private void onErrorDialogConfirm(
            MaterialDialog dialog,
            @NonNull
                    DialogAction which
    ) {
        this.finish();
    }

    private void onBannedDialogConfirm(
            MaterialDialog dialog,
            @NonNull
                    DialogAction which
    ) {
        this.finish();
    }

    private void onSystemUiChanged(boolean visible) {
        // When the soft keyboard closes, fullscreen is restored.
        if (!visible) hideSystemUi();
    }
}
