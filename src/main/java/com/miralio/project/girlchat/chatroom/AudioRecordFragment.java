/*
 * Records a voice clip while the record button is held and offers it for sending on release. A
 * press creates a temporary .aac file, starts the recorder, and starts an 11-second countdown that
 * ticks each second. A release, the recorder's max-duration callback or the destruction of the
 * view ends the take. The countdown doubles as a length check: the time left at the last tick
 * decides whether the take is discarded as too short or a send dialog appears. That dialog posts
 * the file through the activity-scoped view model or deletes it. A null outputFile means no take
 * is kept.
 */
package com.miralio.project.girlchat.chatroom;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnTouch;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.miralio.project.girlchat.util.LogUtil;
import com.lovesun.whistalk.R;

import app.media.MediaRecorderWrapper;
import app.media.MediaUploadViewModel;
import app.util.MediaFileUtils;

import java.io.File;
import java.util.Locale;

public class AudioRecordFragment extends Fragment
        implements MediaRecorderWrapper.MaxDurationListener,
        MediaRecorderWrapper.ErrorListener {
    public MediaRecorderWrapper recorder = new MediaRecorderWrapper();
    public File outputFile;

    public MediaUploadViewModel viewModel;

    /**
     * Time left at the latest tick; 0 means no tick since the last send dialog, for example when
     * the timer never started.
     */
    public long remainingMillis;

    @BindView(R.id.ib_recorder)
    public ImageButton ib_recorder;

    @BindView(R.id.gp_record_time)
    public Group gp_record_time;

    @BindView(R.id.tv_count_down_timer)
    public TextView tv_count_down_timer;

    /**
     * Runs 11000 ms with 1000 ms ticks; the first tick comes right after start, so the display
     * counts down from about 10 seconds.
     */
    public CountDownTimer countDownTimer = new CountDownTimer(11000L, 1000L) {
        @Override
        public void onTick(long millisUntilFinished) {
            remainingMillis = millisUntilFinished;
            long seconds = millisUntilFinished / 1000;
            tv_count_down_timer.setText(String.format(Locale.getDefault(), "00:%02d", seconds));
        }

        @Override
        public void onFinish() {
            // Example: released about two seconds in, the last tick left roughly 9000 ms, which is
            // above 8000, so the take is discarded. Released after five seconds, about 6000 ms
            // remain and the dialog opens.
            if (0 == remainingMillis || remainingMillis > 8000L) {
                viewModel.postMessage("錄製時間過短");
                deleteOutputFile();
            } else {
                showSendConfirmDialog();
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Scoped to the activity, so this fragment shares the view model instance with anything
        // else in the same activity that requests it.
        ViewModelProvider provider = new ViewModelProvider(requireActivity());
        viewModel = provider.get(MediaUploadViewModel.class);

        recorder.setMaxDurationListener(this);
        recorder.setErrorListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.audio_record_fragment, container, false);
    }

    @OnTouch(R.id.ib_recorder)
    public boolean onRecordPress(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            LogUtil.d("按下錄音按鈕");
            ib_recorder.setPressed(true);
            startRecording();
        } else if (MotionEvent.ACTION_UP == event.getAction()
                || MotionEvent.ACTION_CANCEL == event.getAction()) {
            // onMaxDurationReached and onError unpress the button themselves, and this guard keeps
            // the release that follows from stopping or prompting a second time.
            if (!view.isPressed()) {
                // 按鈕已非按壓狀態時略過
                return true;
            }
            LogUtil.d("釋放錄音按鈕");
            ib_recorder.setPressed(false);
            stopRecording();
        }
        // Consuming ACTION_DOWN makes the view deliver the later UP or CANCEL of the same gesture
        // to this handler.
        return true;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        ButterKnife.bind(this, view);
    }

    @Override
    public void onDestroyView() {
        // A pressed button here means a take is still running, so it is aborted and its file
        // deleted with no dialog, since the view is going away.
        if (ib_recorder != null && ib_recorder.isPressed()) {
            ib_recorder.setPressed(false);
            countDownTimer.cancel();
            recorder.resetRecorder();
            deleteOutputFile();
        }
        super.onDestroyView();
    }

    public final void startRecording() {
        LogUtil.d("開始錄音");
        // A new temp file is created for every press, so each take has its own file.
        outputFile = MediaFileUtils.createTempFile(".aac", MediaFileUtils.getUploadsDir(requireContext()));
        if (null == outputFile) {
            LogUtil.e("outputFile is null");
            return;
        }
        recorder.startRecording(outputFile.getPath());
        // onError has already dropped the take when the recorder failed to start.
        if (null == outputFile) {
            return;
        }
        gp_record_time.setVisibility(View.VISIBLE);
        countDownTimer.start();
    }

    public final void stopRecording() {
        LogUtil.d("結束錄音");
        recorder.resetRecorder();
        gp_record_time.setVisibility(View.GONE);
        countDownTimer.cancel();
        // CountDownTimer.cancel does not invoke onFinish, so it is called directly to run the
        // length check on every stop.
        countDownTimer.onFinish(); // 手動執行
    }

    @Override
    public void onMaxDurationReached() {
        ib_recorder.setPressed(false); // 解除按鈕按壓狀態
        // Set by hand because stopping cancels the timer before it can tick down to zero.
        tv_count_down_timer.setText("00:00");
        viewModel.postMessage("錄製時間過長");
        stopRecording();
    }

    @Override
    public void onError(String message) {
        LogUtil.e(message);
        // Unpressing the button makes the gesture's coming release a no-op, so no length check or
        // dialog follows the failure.
        ib_recorder.setPressed(false);
        recorder.resetRecorder();
        gp_record_time.setVisibility(View.GONE);
        countDownTimer.cancel();
        deleteOutputFile();
    }

    public void deleteOutputFile() {
        // The null guard makes repeat calls harmless, and clearing the field marks the take as
        // dropped.
        if (null != outputFile) {
            //noinspection ResultOfMethodCallIgnored
            outputFile.delete();
            outputFile = null;
        }
    }

    public void showSendConfirmDialog() {
        new MaterialDialog.Builder(requireActivity())
                .content("確定傳送嗎？")
                .positiveText(R.string.dialog_positive)
                .negativeText(R.string.dialog_negative)
                .onPositive(this::onSendConfirmed)
                .onNegative(this::onSendCancelled).show();
        // Resetting here means a later stop with no fresh tick is treated as too short.
        remainingMillis = 0;
    }

    private void onSendConfirmed(MaterialDialog dialog, DialogAction which) {
        // Posts the current outputFile; this path neither deletes the file nor clears the field.
        viewModel.postFile(outputFile);
    }

    private void onSendCancelled(MaterialDialog dialog, DialogAction which) {
        deleteOutputFile();
    }
}
