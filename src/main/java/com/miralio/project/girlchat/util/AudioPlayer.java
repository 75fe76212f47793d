package com.miralio.project.girlchat.util;

import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

/**
 * Tracks playback in its own state field. play() and pause() decide from that field and the
 * prepared flag, not from the player.
 */
public class AudioPlayer {
    public static final String TAG = AudioPlayer.class.getName();

    public MediaPlayer player;

    public boolean dataSourceSet;

    public boolean prepared;

    public PlaybackListener listener;

    public AudioPlayer() {
        reset();
    }

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    /**
     * Simply calls {@link MediaPlayer#reset()} (or creates the player) and sets the state to uninitialized.
     */
    public final void reset() {
        // The first call creates the player and later calls reuse it. After release() the player
        // is null, so this creates a fresh one.
        if (player == null)
            player = new MediaPlayer();
        else
            player.reset();
        prepared = false;
        state = State.UNINITIALIZED;
    }

    /**
     * Prepares the player for playback, asynchronously.
     */
    public final void prepare() {
        try {
            player.setOnCompletionListener(this::onCompletion);
            player.prepareAsync();
            player.setOnPreparedListener(this::onPrepared);
        } catch (IllegalArgumentException | SecurityException e) {
            Log.e(TAG, e.getMessage());
        } catch (IllegalStateException e) {
            Log.e(TAG, e.toString());
        }
    }

    public State state;

    public enum State {
        UNINITIALIZED, PLAY, STOP, PAUSE, END
    }

    private void onPrepared(MediaPlayer mp) {
        prepared = true;
        if (listener != null)
            listener.onPrepared();
    }

    /**
     * END makes the next play() seek to 0 and start over instead of resuming.
     */
    private void onCompletion(MediaPlayer mp) {
        state = State.END;
        log("Video has ended.");
        if (listener != null)
            listener.onEnded();
    }

    public interface PlaybackListener {
        void onPrepared();

        void onEnded();
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    /**
     * Returns early until a source is set and onPrepared has fired. A call made during preparation
     * is dropped, not replayed when preparation completes.
     */
    public void play() {
        // doing nothing if state was not correctly initiated
        if (!dataSourceSet) {
            log("play() was called but data source was not set.");
            return;
        }
        if (!prepared) {
            log("play() was called but video is not prepared yet, waiting.");
            return;
        }

        // decide how to proceed based on previous playback state
        if (state == State.PLAY) {
            log("play() was called but video is already playing.");
        } else if (state == State.PAUSE) {
            log("play() was called but video is paused, resuming.");
            state = State.PLAY;
            player.start();
        } else if (state == State.END || state == State.STOP) {
            log("play() was called but video already ended, starting over.");
            state = State.PLAY;
            player.seekTo(0);
            player.start();
        } else {
            state = State.PLAY;
            player.start();
        }
    }

    public void pause() {
        if (state == State.PAUSE) {
            log("pause() was called but video already paused.");
        } else if (state == State.STOP) {
            log("pause() was called but video already stopped.");
        } else if (state == State.END) {
            log("pause() was called but video already ended.");
        } else {
            // PAUSE is set even if the player was not playing. The next play() then calls start()
            // without seeking to 0.
            state = State.PAUSE;
            if (player.isPlaying()) {
                player.pause();
            }
        }
    }

    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    public void setDataSource(String source) {
        // reset() clears prepared and sets UNINITIALIZED, so every new source goes through a fresh
        // async preparation.
        reset();
        try {
            player.setDataSource(source);
            dataSourceSet = true;
            prepare();
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Registers a callback to be invoked when the media is prepared for
     * playback and when playback has ended.
     *
     * @param listener the callback that will be run
     */
    public void setListener(final PlaybackListener listener) {
        this.listener = listener;
    }
}
