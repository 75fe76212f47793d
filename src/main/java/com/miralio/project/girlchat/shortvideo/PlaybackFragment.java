/*
 * Plays a recorded clip in a TextureVideoView with a seek bar, elapsed and total time. The path
 * comes from the arguments. Preparing the video sets the seek bar range in milliseconds and starts
 * playback, and a main-thread handler moves the seek bar every 200 ms while playing. play,
 * enableAudio, submit and reset are the user actions. submit returns a file Uri through Callback,
 * stripping the audio on an RxJava io thread when sound is off; reset deletes the clip and asks
 * for the camera again.
 */
package com.miralio.project.girlchat.shortvideo;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.miralio.project.girlchat.util.CameraUtils;
import com.miralio.project.girlchat.views.textureview.TextureVideoView;
import com.lovesun.whistalk.R;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.Locale;

/**
 * Plays back the clip just recorded. The user can play/pause, seek, switch the sound off (the
 * audio track is then removed from the file that is handed back), record again (reset) or use the
 * clip (submit).
 */
public class PlaybackFragment extends Fragment {

    /**
     * Implemented by the host activity and cast in onAttach. showCameraFragment goes back to
     * recording, and returnVideoResult gets the file Uri of the clip to use.
     */
    public interface Callback {
        void showCameraFragment();

        void returnVideoResult(Uri uri);
    }

    /**
     * The clip path is kept in the arguments and read in onCreate.
     */
    public static PlaybackFragment newInstance(String path) {
        PlaybackFragment fragment = new PlaybackFragment();
        Bundle args = new Bundle();
        args.putString("arg_path", path);
        fragment.setArguments(args);
        return fragment;
    }

    public TextureVideoView texture_video_view;
    public SeekBar seekBar;
    public ImageView iv_play;
    public ImageView iv_sound;
    public TextView tv_elapsed_time;
    public TextView tv_enable_audio;
    public TextView tv_duration;
    public TextView tv_submit;

    public Drawable ic_play_arrow_black_24dp;
    public Drawable ic_pause_black_24dp;
    public Drawable ic_facetime;
    public Drawable ic_volume;
    public Drawable ic_volume_mute;

    public Unbinder unbinder;
    public Callback callback;
    public String path;
    /**
     * Sound state shared by the mute toggle, the audio views and submit; it starts on.
     */
    public boolean audioEnabled = true;
    /**
     * The pending audio-strip job from submit, disposed in onDestroyView.
     */
    public Disposable subscription;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            // Stops updating once the video view field is null.
            if (texture_video_view == null) return;
            int position = texture_video_view.getCurrentPosition();
            seekBar.setProgress(position);
            tv_elapsed_time.setText(formatTime(position));
            // Reposts itself every 200 ms until paused, completed or destroyed.
            handler.postDelayed(this, 200);
        }
    };

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host does not implement Callback.
        callback = (Callback) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        path = requireArguments().getString("arg_path");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.playback_fragment, container, false);
        // The Unbinder is kept so onDestroyView can release the binding.
        unbinder = ButterKnife.bind(this, view);

        texture_video_view.setOnPreparedListener(mp -> {
            // The duration in milliseconds becomes the seek bar maximum, so seek bar progress and
            // seekTo use the same units.
            int duration = texture_video_view.getDuration();
            seekBar.setMax(duration);
            tv_duration.setText(formatTime(duration));
            // Nothing is playing yet, so the toggle starts playback and the progress updates.
            play();
        });
        texture_video_view.setOnCompletionListener(mp -> {
            // Stops the updater and fills the bar, so the last 200 ms step does not leave it short
            // of the end.
            handler.removeCallbacks(progressTask);
            seekBar.setProgress(seekBar.getMax());
            iv_play.setImageDrawable(ic_play_arrow_black_24dp);
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only user drags seek the video. The updater's own setProgress calls arrive with
                // fromUser false and are ignored, which avoids a seek loop.
                if (fromUser) {
                    texture_video_view.seekTo(progress);
                    tv_elapsed_time.setText(formatTime(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        // Applied before the path is set, so the mute state, icon and label hold from the first
        // frame.
        updateAudioViews();
        // Loading starts here; playback waits for the prepared listener.
        texture_video_view.setVideoPath(path);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (texture_video_view.isPlaying()) {
            texture_video_view.pause();
            iv_play.setImageDrawable(ic_play_arrow_black_24dp);
        }
        handler.removeCallbacks(progressTask);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops updates and playback, and disposes a pending strip job, before unbinding, so its
        // callbacks do not reach a destroyed view.
        handler.removeCallbacks(progressTask);
        texture_video_view.stopPlayback();
        if (subscription != null) subscription.dispose();
        unbinder.unbind();
    }

    /**
     * Toggles between playing and paused.
     */
    public void play() {
        // The same method starts and pauses. Removing the task before posting it keeps a single
        // updater running.
        if (texture_video_view.isPlaying()) {
            texture_video_view.pause();
            handler.removeCallbacks(progressTask);
            iv_play.setImageDrawable(ic_play_arrow_black_24dp);
        } else {
            texture_video_view.start();
            handler.removeCallbacks(progressTask);
            handler.post(progressTask);
            iv_play.setImageDrawable(ic_pause_black_24dp);
        }
    }

    /**
     * Toggles the clip's sound, both for playback and for the file that submit hands back.
     */
    public void enableAudio() {
        // Flips the flag and reapplies it to the player and views; submit reads the flag later.
        audioEnabled = !audioEnabled;
        updateAudioViews();
    }

    private void updateAudioViews() {
        texture_video_view.setMute(!audioEnabled);
        iv_sound.setImageDrawable(audioEnabled ? ic_volume : ic_volume_mute);
        tv_enable_audio.setText(audioEnabled ? "聲音已開啟" : "聲音已關閉");
    }

    public void submit() {
        // With sound on, the original file is returned as is.
        if (audioEnabled) {
            callback.returnVideoResult(Uri.fromFile(new File(path)));
            return;
        }
        // Without sound, a copy of the clip without its audio track is handed back.
        tv_submit.setEnabled(false);
        File input = new File(path);
        // The output sits beside the input with a "silent_" prefix, e.g. VID_123.mp4 becomes
        // silent_VID_123.mp4.
        File output = new File(input.getParentFile(), "silent_" + input.getName());
        // The strip runs on an io thread, and the result arrives on the main thread, where the
        // callback and views can be used.
        subscription = Single.fromCallable(() -> {
                    CameraUtils.stripAudioTracks(input.getPath(), output.getPath());
                    return output;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(file -> callback.returnVideoResult(Uri.fromFile(file)),
                        throwable -> {
                            // On failure the button is enabled again so the user can retry.
                            tv_submit.setEnabled(true);
                            Toast.makeText(requireContext(), "影片處理失敗", Toast.LENGTH_SHORT).show();
                        });
    }

    /**
     * Drops this clip and goes back to the camera.
     */
    public void reset() {
        // Playback stops before the file is deleted.
        texture_video_view.stopPlayback();
        //noinspection ResultOfMethodCallIgnored
        new File(path).delete();
        callback.showCameraFragment();
    }

    /**
     * Builds minutes and seconds from milliseconds, e.g. 75500 ms is 75 s, shown as "01:15";
     * anything under a second is dropped.
     */
    private static String formatTime(int millis) {
        int seconds = millis / 1000;
        return String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60);
    }
}
