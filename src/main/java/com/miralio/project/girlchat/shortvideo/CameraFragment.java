/*
 * Records a short clip from the device camera while showing a live preview. onResume opens the
 * camera and adds a preview view, and onPause drops any clip in progress and releases the camera.
 * The record button switches between startRecording and stopRecording, and a non-null recorder
 * marks the recording state. While recording, a main-thread handler updates the progress bar and
 * time label every 100 ms, and MediaRecorder's max-duration info ends the clip. A kept clip's path
 * goes to the host activity through Callback; dropped or failed clips are deleted.
 */
package com.miralio.project.girlchat.shortvideo;

import android.content.Context;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.miralio.project.girlchat.util.CameraUtils;
import com.lovesun.whistalk.R;

import app.camera.view.CameraTextureView;

import java.io.File;
import java.util.List;
import java.util.Locale;

/**
 * Camera preview with a record button. A tap starts recording, a second tap (or reaching
 * maxDuration ms) stops it, and the clip's path goes to the activity through Callback.
 */
public class CameraFragment extends Fragment implements MediaRecorder.OnInfoListener {

    /**
     * Implemented by the host activity, which onAttach casts to this type; it receives the file
     * path of a clip that was kept.
     */
    public interface Callback {
        void showPlaybackFragment(String path);
    }

    private static final String TAG = "CameraFragment";

    /**
     * The limit is stored in milliseconds in the arguments, so it survives fragment recreation and
     * is read back in onCreate.
     */
    public static CameraFragment newInstance(int maxDuration) {
        CameraFragment fragment = new CameraFragment();
        Bundle args = new Bundle();
        args.putInt("arg_max_duration", maxDuration);
        fragment.setArguments(args);
        return fragment;
    }

    public FrameLayout camera_preview;
    public ImageView iv_record;
    public ImageView iv_switch_camera;
    public ProgressBar progress_bar;
    public TextView tv_time;

    public Callback callback;
    /**
     * Recording limit in milliseconds. It is also the progress bar's maximum, so progress is set
     * in milliseconds.
     */
    public int maxDuration;
    /**
     * Passed straight to Camera.open and the CamcorderProfile calls as the camera id; switchCamera
     * flips it between the two facing constants.
     */
    public int cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
    public Camera camera;
    public CameraTextureView previewView;
    /**
     * Non-null only while a recording is being set up or running; onRecordClick and switchCamera
     * decide from it.
     */
    public MediaRecorder recorder;
    public File outputFile;
    /**
     * Taken from elapsedRealtime, so the elapsed time is unaffected by wall-clock changes.
     */
    public long recordStart;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            // Progress is capped at maxDuration, and the label shows whole seconds, e.g. 4500 ms
            // gives "00:04".
            long elapsed = SystemClock.elapsedRealtime() - recordStart;
            progress_bar.setProgress((int) Math.min(elapsed, maxDuration));
            tv_time.setText(String.format(Locale.getDefault(), "00:%02d", elapsed / 1000));
            // Reposts itself until stopRecording removes it.
            handler.postDelayed(this, 100);
        }
    };

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host activity does not implement Callback.
        callback = (Callback) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to 10000 ms when the argument is missing.
        maxDuration = requireArguments().getInt("arg_max_duration", 10000);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.camera_fragment, container, false);
        camera_preview = view.findViewById(R.id.camera_preview);
        iv_record = view.findViewById(R.id.iv_record);
        iv_switch_camera = view.findViewById(R.id.iv_switch_camera);
        progress_bar = view.findViewById(R.id.progress_bar);
        tv_time = view.findViewById(R.id.tv_time);

        progress_bar.setMax(maxDuration);
        progress_bar.setProgress(0);
        tv_time.setText("00:00");
        iv_record.setOnClickListener(v -> onRecordClick());
        iv_switch_camera.setOnClickListener(v -> switchCamera());
        // Switching is offered only when the device reports more than one camera.
        iv_switch_camera.setVisibility(Camera.getNumberOfCameras() > 1 ? View.VISIBLE : View.GONE);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The camera is opened here and released in onPause, so it is held only while the fragment
        // is resumed.
        openCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen drops an unfinished clip.
        stopRecording(false);
        // The recorder is released first, while the camera is still open, so releaseRecorder can
        // relock the camera before releaseCamera frees it.
        releaseCamera();
    }

    private void onRecordClick() {
        if (recorder == null) {
            startRecording();
        } else {
            stopRecording(true);
        }
    }

    private void switchCamera() {
        // Ignored while recording, because the recorder holds the unlocked camera.
        if (recorder != null) return;
        // The current camera must be released before another can be opened.
        releaseCamera();
        cameraId = cameraId == Camera.CameraInfo.CAMERA_FACING_BACK
                ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        openCamera();
    }

    /**
     * Converts the display's Surface rotation constant into degrees for the orientation formulas
     * in openCamera and startRecording.
     */
    private int displayDegrees() {
        switch (requireActivity().getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90: return 90;
            case Surface.ROTATION_180: return 180;
            case Surface.ROTATION_270: return 270;
            default: return 0;
        }
    }

    private void openCamera() {
        // Does nothing when a camera is already open, so repeated calls do not stack preview
        // views.
        if (camera != null || !CameraUtils.hasCamera(requireContext())) return;
        try {
            camera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            Log.e(TAG, "Cannot open camera " + cameraId, e);
            Toast.makeText(requireContext(), "無法開啟相機", Toast.LENGTH_SHORT).show();
            return;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees = displayDegrees();
        // Example: a back camera mounted at 90 with the display at 0 gives (90 - 0 + 360) % 360 =
        // 90; a front camera at 270 gives (360 - 270) % 360 = 90, using the mirrored form for
        // front cameras.
        int displayOrientation = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? (360 - (info.orientation + degrees) % 360) % 360
                : (info.orientation - degrees + 360) % 360;
        camera.setDisplayOrientation(displayOrientation);

        CamcorderProfile profile = recordProfile();
        Camera.Parameters parameters = camera.getParameters();
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        // The preview size comes from CameraUtils.findClosestSize, applied to the supported sizes
        // and the recording profile's frame width and height, so the preview follows the recorded
        // frame.
        Camera.Size size = CameraUtils.findClosestSize(sizes, profile.videoFrameWidth, profile.videoFrameHeight);
        parameters.setPreviewSize(size.width, size.height);
        // Continuous video focus is set only when it is supported; otherwise the camera keeps its
        // default focus mode.
        if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        }
        // Tells the camera that the preview is used for video recording.
        parameters.setRecordingHint(true);
        camera.setParameters(parameters);

        // Camera sizes are landscape; a rotated preview swaps them.
        boolean rotated = displayOrientation % 180 != 0;
        // E.g. a 1280x720 preview shown at 90 degrees is passed as 720 wide by 1280 high.
        previewView = new CameraTextureView(requireContext(), camera,
                rotated ? size.height : size.width, rotated ? size.width : size.height);
        // The preview view fills the container; releaseCamera removes it again.
        camera_preview.addView(previewView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void releaseCamera() {
        // The preview view is removed before the camera is released.
        if (previewView != null) {
            camera_preview.removeView(previewView);
            previewView = null;
        }
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * Uses 720p when the camera has a profile for it, otherwise the camera's highest-quality
     * profile. openCamera and startRecording both call this, so preview size and recording agree.
     */
    private CamcorderProfile recordProfile() {
        if (CamcorderProfile.hasProfile(cameraId, CamcorderProfile.QUALITY_720P)) {
            return CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_720P);
        }
        return CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_HIGH);
    }

    private void startRecording() {
        if (camera == null) return;
        // The external cache directory can be null, e.g. when shared storage is unavailable, so
        // the internal cache is the fallback.
        File dir = requireContext().getExternalCacheDir() != null ? requireContext().getExternalCacheDir() : requireContext().getCacheDir();
        // The timestamped name gives each attempt its own file.
        outputFile = new File(dir, "VID_" + System.currentTimeMillis() + ".mp4");

        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees = displayDegrees();
        // Rotation stored in the file so players show it upright; e.g. a front camera at 270 with
        // the display at 90 gives (270 + 90) % 360 = 0, and a back camera at 90 with the display
        // at 0 gives 90.
        int orientationHint = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? (info.orientation + degrees) % 360
                : (info.orientation - degrees + 360) % 360;

        recorder = new MediaRecorder();
        try {
            // The camera must be unlocked so MediaRecorder can take it over; releaseRecorder locks
            // it again.
            camera.unlock();
            recorder.setCamera(camera);
            // Order required by MediaRecorder: sources, profile, output, then prepare.
            recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            recorder.setProfile(recordProfile());
            recorder.setOutputFile(outputFile.getPath());
            // Makes onInfo fire with MAX_DURATION_REACHED when the limit is hit.
            recorder.setMaxDuration(maxDuration);
            recorder.setOrientationHint(orientationHint);
            recorder.setOnInfoListener(this);
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            Log.e(TAG, "Cannot start recording", e);
            // Relocks the camera so the preview stays usable. The partly created file is then
            // deleted, and the UI stays idle.
            releaseRecorder();
            //noinspection ResultOfMethodCallIgnored
            outputFile.delete();
            Toast.makeText(requireContext(), "無法錄影", Toast.LENGTH_SHORT).show();
            return;
        }
        // Set only after start succeeds, so the progress timer begins with the actual recording.
        recordStart = SystemClock.elapsedRealtime();
        iv_record.setSelected(true);
        // Switching is blocked while recording, matching the guard in switchCamera.
        iv_switch_camera.setEnabled(false);
        handler.post(progressTask);
    }

    /**
     * keep hands the clip to the activity; otherwise (or when the clip is too short to be
     * stored) the file is deleted.
     */
    private void stopRecording(boolean keep) {
        // Does nothing when not recording, so onPause can call it unconditionally.
        if (recorder == null) return;
        // Progress updates stop before the recorder is torn down.
        handler.removeCallbacks(progressTask);
        boolean stored = true;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stop() throws when no frame was recorded yet.
            stored = false;
        }
        // Runs whether or not stop succeeded, so the camera is relocked in both cases.
        releaseRecorder();
        iv_record.setSelected(false);
        iv_switch_camera.setEnabled(true);
        progress_bar.setProgress(0);
        tv_time.setText("00:00");

        // The clip is handed on only when the caller asks to keep it and stop succeeded; onPause
        // passes false, so the file is deleted there.
        if (keep && stored) {
            callback.showPlaybackFragment(outputFile.getPath());
        } else {
            //noinspection ResultOfMethodCallIgnored
            outputFile.delete();
            // The short-clip message appears only for a requested stop, not when leaving the
            // screen.
            if (keep) {
                Toast.makeText(requireContext(), "錄製時間過短", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Clears the recorder state and gives this process the camera back; called both after a stop
     * and after a failed start.
     */
    private void releaseRecorder() {
        if (recorder != null) {
            recorder.reset();
            recorder.release();
            recorder = null;
        }
        if (camera != null) {
            // Relocks the camera that startRecording unlocked, so the preview and later recordings
            // can use it.
            camera.lock();
        }
    }

    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        // The recording limit ends the clip the same way a second tap does, keeping the file.
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
            stopRecording(true);
        }
    }
}
