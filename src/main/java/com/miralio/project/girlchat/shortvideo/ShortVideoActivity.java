/*
 * Full-screen activity that records a short video and returns it to its caller. Each start asks
 * for camera permission and then, once that is granted, for audio permission. Only when both are
 * granted does it show a CameraFragment limited to maxDuration. The camera and playback fragments
 * call back through their Callback interfaces to switch the contents of R.id.contentFrame, and
 * returnVideoResult ends the activity with the clip's URI. A denial shows a rationale dialog, and
 * dismissing that dialog closes the activity.
 */
package com.miralio.project.girlchat.shortvideo;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lovesun.whistalk.R;

import app.util.FragmentUtils;
import app.util.dialog.PermissionDialogs;

import java.util.Map;

/**
 * 短視訊
 *
 * 拍攝影片、丟棄、存檔
 */
public class ShortVideoActivity extends AppCompatActivity implements CameraFragment.Callback, PlaybackFragment.Callback {

    /**
     * Both launchers are registered in the constructor, because registerForActivityResult must run
     * before the activity reaches STARTED.
     */
    public ActivityResultLauncher<String[]> cameraPermissionLauncher;

    public ActivityResultLauncher<String[]> audioPermissionLauncher;

    /**
     * Read from the "maxDuration" intent extra in onCreate and passed to every CameraFragment this
     * activity creates.
     */
    public int maxDuration;

    public ShortVideoActivity() {
        cameraPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(),
                this::onCameraPermissionResult);

        audioPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(),
                this::onAudioPermissionResult);
    }
    //region onPermissionResult
    private void onCameraPermissionResult(Map<String, Boolean> permissions) {
        // One denied permission is enough to take the denial path; an empty result map holds no
        // false value, so it follows the granted path.
        boolean isDeny = permissions.containsValue(false);

        if (isDeny) {
            String msg = getString(R.string.permission_camera_photo);
            PermissionDialogs.showPermissionRationaleWithNegative(this, msg, null,
                    this::onCameraDialogDismissed);
        } else {
            // Permissions are chained: a camera grant starts the audio request, and only an audio
            // grant reaches showCameraFragment.
            requestAudioPermission();
        }
    }

    private void onAudioPermissionResult(Map<String, Boolean> permissions) {
        boolean isDeny = permissions.containsValue(false);

        if (isDeny) {
            String msg = getString(R.string.permission_short_video);
            PermissionDialogs.showPermissionRationaleWithNegative(this, msg, null,
                    this::onAudioDialogDismissed);
        } else {
            showCameraFragment();
        }
    }
    //endregion

    //region onDialogDismissed
    private void onCameraDialogDismissed(MaterialDialog dialog, DialogAction which) {
        // The activity closes whichever dialog action was taken, so a denied camera permission
        // never leads to recording.
        finish();
    }

    private void onAudioDialogDismissed(MaterialDialog dialog, DialogAction which) {
        // Same outcome for a denied audio permission: the activity finishes without setting a
        // result.
        finish();
    }
    //endregion

    //region requestPermission
    public final void requestCameraPermission() {
        // Each launcher asks for one permission, so its result map has at most one entry.
        String[] perm = {Manifest.permission.CAMERA};
        cameraPermissionLauncher.launch(perm);
    }
    
    public final void requestAudioPermission() {
        String[] perm = {Manifest.permission.RECORD_AUDIO};
        audioPermissionLauncher.launch(perm);
    }
    //endregion

    @OnClick(R.id.iv_back)
    public void back() {
        // The on-screen back icon runs the same path as the system back button.
        onBackPressed();
    }

    @Override
    public void returnVideoResult(Uri uri) {
        Intent intent = new Intent();
        intent.putExtra("EXTRA_URI", uri);
        // The caller reads the recorded clip from the "EXTRA_URI" extra.
        setResult(RESULT_OK, intent);
        // RESULT_OK is set before finish so the result is delivered when the activity closes.
        finish();
    }

    /**
     * 短視訊
     *
     * 拍攝影片、丟棄、存檔
     *
     * @param savedInstanceState 中斷恢復資料
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must be called before setContentView, which is why it comes ahead
        // of layout inflation here.
        super.onCreate(savedInstanceState);
        // set full screen
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // These flags let the recorder appear over the lock screen, wake the display and keep it
        // on while the activity is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_FULLSCREEN |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Sticky immersive mode hides the status and navigation bars; a swipe shows them only
        // briefly before they hide again.
        getWindow().getDecorView().setSystemUiVisibility
                ( View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        setContentView(R.layout.short_video_activity);
        // Binds the back icon's click handler through ShortVideoActivity_ViewBinding.
        ButterKnife.bind(this);

        // 10000 is used when the caller supplies no "maxDuration" extra.
        maxDuration = getIntent().getIntExtra("maxDuration", 10000);
    }

    /**
     * Called when the Activity is visible to the user
     */
    @Override
    public void onStart() {
        super.onStart();

        // This runs on every start unless the playback screen is showing, so returning to the
        // activity asks for permissions again and, once both are granted, replaces the content
        // with a fresh CameraFragment.
        if (getSupportFragmentManager().findFragmentById(R.id.contentFrame) instanceof PlaybackFragment) {
            return;
        }
        requestCameraPermission();
    }

    /**
     * Show camera fragment
     */
    @Override
    public void showCameraFragment() {
        // A new CameraFragment replaces whatever occupies contentFrame, including an earlier
        // camera or playback screen.
        Fragment f = CameraFragment.newInstance(maxDuration);
        FragmentUtils.replaceFragmentWithFade(getSupportFragmentManager(), f, R.id.contentFrame );
    }

    /**
     * Show playback fragment
     */
    @Override
    public void showPlaybackFragment(String path) {
        // Once the playback fragment occupies contentFrame, onStart stops asking for permissions
        // again.
        Fragment f = PlaybackFragment.newInstance(path);
        FragmentUtils.replaceFragmentWithFade(getSupportFragmentManager(), f, R.id.contentFrame );
    }

}
