/*
 * Records a voice clip of up to 20 seconds from the microphone into a temporary AAC file, lets the
 * user play it back, and hands the file to the parent fragment through RecordFileListener. Tapping
 * the progress bar switches between startRecording and stopRecording. startRecording builds a
 * fresh MediaRecorder through prepareRecorder, and stopRecording finalizes the file, loads it into
 * the AudioPlayer and shows the play and submit areas. The recorder, output file, timer, progress
 * animator and recording flag are shared state that these methods keep in step. Destroying the
 * view releases the player and recorder and deletes the current file.
 */
package com.miralio.project.girlchat.editprofile;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import butterknife.BindDrawable;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.miralio.project.girlchat.util.AudioPlayer;
import com.lovesun.whistalk.R;

import app.util.MediaFileUtils;
import app.util.PrefsUtil;

import java.io.File;

public class RecordAudioDialogFragment extends DialogFragment implements MediaRecorder.OnInfoListener {

    public static RecordAudioDialogFragment newInstance(){
        return new RecordAudioDialogFragment();
    }

    /**
     * Implemented by the parent fragment, which receives the finished recording when the user
     * submits.
     */
    public interface RecordFileListener{
        void onFileReady(File file);
    }

    @BindDrawable(R.drawable.ic_profile_sound_stop_normal)
    public Drawable ic_profile_sound_stop_normal;
    @BindDrawable(R.drawable.ic_profile_sound_mic_normal)
    public Drawable ic_profile_sound_mic_normal;
    @BindDrawable(R.drawable.ic_play_circle_filled_black_24dp)
    public Drawable ic_play_circle_filled_black_24dp;
    @BindDrawable(R.drawable.ic_pause_circle_filled_black_24dp)
    public Drawable ic_pause_circle_filled_black_24dp;
    @BindView(R.id.layout_play) public View layout_play;
    @BindView(R.id.layout_update) public View layout_update;
    @BindView(R.id.iv_play) public ImageView iv_play;
    @BindView(R.id.tv_play) public TextView tv_play;
    @BindView(R.id.timer) public Chronometer timer;
    @BindView(R.id.progressBar) public ProgressBar progressBar;
    @BindView(R.id.iv_status_icon) public ImageView iv_status_icon;

    public AudioPlayer audioPlayer;
    public Unbinder unbinder;
    /**
     * Holds the current take. It is replaced and the old file deleted in prepareRecorder, and it
     * is deleted again in onDestroyView, so a receiver must finish with the file before this view
     * goes away.
     */
    public File outputFile;
    public RecordFileListener listener;

    /**
     * Non-null only between a successful prepareRecorder and the next releaseRecorder.
     */
    public MediaRecorder recorder;
    public ObjectAnimator progressAnimator;
    /**
     * True from recorder.start() until a stop succeeds or fails; onRecordClick uses it to choose
     * between starting and stopping.
     */
    public boolean recording = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The parent fragment must implement RecordFileListener, or this cast throws
        // ClassCastException. With no parent fragment, the listener is null.
        this.listener = (RecordFileListener) getParentFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_record_audio, container, false);

        this.unbinder = ButterKnife.bind(this, view);
        this.audioPlayer = new AudioPlayer();
        // Moves progress linearly from 0 to 20000 over 20000 ms, so the bar's progress equals the
        // elapsed recording time in milliseconds, e.g. 3500 after 3.5 seconds. stopRecording
        // relies on this to measure the length of a take.
        this.progressAnimator = ObjectAnimator.ofInt(progressBar, "progress", 0, 20000);
        this.progressAnimator.setDuration(20000);
        this.progressAnimator.setInterpolator(new LinearInterpolator());

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Unbinding nulls the view fields first; the cleanup after it touches no views.
        this.unbinder.unbind();
        this.audioPlayer.release();
        this.releaseRecorder();
        // This removes the recording even when it has already been passed to the listener.
        if (this.outputFile != null)
            this.outputFile.delete();
    }

    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        // Fired when the 20000 ms limit set in prepareRecorder is reached, and ends the take as if
        // the user had tapped stop.
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED){
            stopRecording();
        } //End if.
    }

    @OnClick(R.id.progressBar)
    public void onRecordClick(){
        if (this.recording) {
            this.stopRecording();
        } else{
            this.startRecording();
        }
    }

    @OnClick(R.id.layout_play)
    public void play(){

        if (this.audioPlayer.isPlaying()){
            this.audioPlayer.pause();
            iv_play.setImageDrawable(ic_play_circle_filled_black_24dp);
            tv_play.setText("播放");
        } else{
            this.audioPlayer.play();
            iv_play.setImageDrawable(ic_pause_circle_filled_black_24dp);
            tv_play.setText("暫停");
        }

    }

    @OnClick(R.id.layout_update)
    public void submit(){
        // Gender 1 must confirm in a dialog before the file is delivered. Any other value,
        // including the -1 default, delivers it at once.
        Integer gender = (Integer) PrefsUtil.get(requireContext(), "gender_int", -1);
        if (gender == 1){
            new MaterialDialog.Builder(requireContext())
                    .content(R.string.check_record)
                    .positiveText(R.string.dialog_positive)
                    .negativeText(R.string.dialog_negative)
                    .onPositive((dialog, which) -> confirmRecording(dialog, which) ).show();
        } else{
            this.listener.onFileReady(this.outputFile);
        }
    }

    private void confirmRecording(MaterialDialog dialog, DialogAction which) {
        this.listener.onFileReady(this.outputFile);
    }

    /**
     * Returns false when the temp file cannot be created or prepare() fails. In the second case no
     * recorder is kept. On false the caller must not start recording.
     */
    public final boolean prepareRecorder(){
        this.recorder = new MediaRecorder();
        this.recorder.setOnInfoListener(this);
        this.recorder.setMaxDuration(20000);
        // MediaRecorder needs the audio source, then the output format, then the encoder and its
        // settings, all before prepare(); calling them in another order throws
        // IllegalStateException.
        this.recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        this.recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        this.recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        this.recorder.setAudioSamplingRate(44100);
        this.recorder.setAudioEncodingBitRate(128000);

        // Drops the previous take so that only one recording file exists at a time.
        if (this.outputFile != null)
            this.outputFile.delete();

        this.outputFile = MediaFileUtils.createTempFile(".aac", MediaFileUtils.getUploadsDir(requireContext()));

        // Fail to create file!
        if (this.outputFile == null)
            return false;

        this.recorder.setOutputFile(this.outputFile.getPath());

        try {
            this.recorder.prepare();
        } catch (Exception e) {
            this.releaseRecorder();
            return false;
        }

        return true;
    }

    /**
     * Does nothing when no recorder is held, so it can be called more than once.
     */
    public final void releaseRecorder(){
        if (this.recorder != null) {
            this.recorder.reset();
            this.recorder.release();
            this.recorder = null;
        }
    }

    public final void startRecording(){
        // Init recorder failed. Prevent to recording operation.
        if (!this.prepareRecorder()) {
            this.dismiss();
            Toast.makeText(requireContext(), "初始化發生錯誤！", Toast.LENGTH_SHORT).show();
            return;
        }

        //預設maxDuration = 20 秒.
        this.recording = true;
        this.recorder.start();

        // Setting the base to now makes the chronometer count up from zero for each take.
        this.timer.setBase(SystemClock.elapsedRealtime());
        this.timer.start();

        this.progressAnimator.start();

        this.iv_status_icon.setImageDrawable(ic_profile_sound_stop_normal);
        // Playback and submit stay hidden until a take finishes, so a partial or earlier file
        // cannot be played or sent meanwhile.
        this.layout_play.setVisibility(View.INVISIBLE);
        this.layout_update.setVisibility(View.INVISIBLE);
        this.iv_play.setImageDrawable(ic_play_circle_filled_black_24dp);
    }

    public final void stopRecording(){

        int progress = progressBar.getProgress();
        // A take of 3000 ms or less is refused with a toast and recording goes on. For example, a
        // tap after 2.5 s reads progress 2500 and returns early.
        if (progress <= 3000){
            Toast.makeText(requireContext(), "至少需錄製三秒", Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            // stop() throws when no valid audio was captured. The catch then discards the file and
            // resets the recording controls without showing play or submit.
            this.recorder.stop();
        } catch (Throwable e) {
            this.outputFile.delete();
            this.outputFile = null;
            this.recording = false;
            this.timer.stop();
            this.progressAnimator.cancel();
            this.iv_status_icon.setImageDrawable(ic_profile_sound_mic_normal);
            this.releaseRecorder();
            return;
        }
        this.recording = false;
        this.timer.stop();
        this.progressAnimator.cancel();
        this.iv_status_icon.setImageDrawable(ic_profile_sound_mic_normal);
        this.layout_update.setVisibility(View.VISIBLE);

        // The play area appears only once the player reports onPrepared; onEnded returns the play
        // control to its idle icon and label.
        this.audioPlayer.setDataSource(this.outputFile.getPath());

        // Enable ui components after player open.
        this.audioPlayer.setListener(new AudioPlayer.PlaybackListener() {
            @Override
            public void onPrepared() {
                layout_play.setVisibility(View.VISIBLE);
            }

            @Override
            public void onEnded() {
                iv_play.setImageDrawable(ic_play_circle_filled_black_24dp);
                tv_play.setText("播放");
            }
        });

        // The recorder is released after each take, and the next start builds a new one.
        this.releaseRecorder();
    }
}
