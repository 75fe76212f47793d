package app.media;

import android.media.MediaRecorder;

/**
 * Records AAC audio of at most MAX_DURATION_MS into a file. Each startRecording builds a fresh
 * MediaRecorder; resetRecorder stops and releases it. Reaching the limit and failures are
 * reported to the listeners.
 */
public class MediaRecorderWrapper implements MediaRecorder.OnInfoListener, MediaRecorder.OnErrorListener {

    public interface MaxDurationListener {
        void onMaxDurationReached();
    }

    public interface ErrorListener {
        void onError(String message);
    }

    public static final int MAX_DURATION_MS = 10000;

    public MediaRecorder recorder;
    public MaxDurationListener maxDurationListener;
    public ErrorListener errorListener;

    public void setMaxDurationListener(MaxDurationListener listener) {
        this.maxDurationListener = listener;
    }

    public void setErrorListener(ErrorListener listener) {
        this.errorListener = listener;
    }

    public void startRecording(String path) {
        // A recorder left from an earlier take is dropped first.
        resetRecorder();
        recorder = new MediaRecorder();
        recorder.setOnInfoListener(this);
        recorder.setOnErrorListener(this);
        try {
            // MediaRecorder requires this order: source, format, encoder, file, then prepare.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setAudioSamplingRate(44100);
            recorder.setAudioEncodingBitRate(128000);
            recorder.setMaxDuration(MAX_DURATION_MS);
            recorder.setOutputFile(path);
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            releaseRecorder();
            if (errorListener != null) {
                errorListener.onError(String.valueOf(e.getMessage()));
            }
        }
    }

    /**
     * Stops a running take (keeping what was written) and releases the recorder. Safe to call when
     * nothing is recording.
     */
    public void resetRecorder() {
        if (recorder == null) {
            return;
        }
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stop() throws when nothing was recorded or the recorder had already stopped.
        }
        releaseRecorder();
    }

    private void releaseRecorder() {
        if (recorder != null) {
            recorder.reset();
            recorder.release();
            recorder = null;
        }
    }

    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED && maxDurationListener != null) {
            maxDurationListener.onMaxDurationReached();
        }
    }

    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
        releaseRecorder();
        if (errorListener != null) {
            errorListener.onError("MediaRecorder error " + what + " (" + extra + ")");
        }
    }
}
