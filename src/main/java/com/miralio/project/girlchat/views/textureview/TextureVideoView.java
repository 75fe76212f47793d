/*
 * Plays a video path through a MediaPlayer onto this TextureView, scaling the frames so the whole
 * video fits inside the view. setVideoPath and onSurfaceTextureAvailable both call openVideo,
 * which builds a player only once a path and a surface both exist, so either can come first. The
 * prepared flag is set by the player's prepared callback and cleared by stopPlayback. It gates
 * every playback control, which before preparation do nothing or return 0. The mute state is kept
 * in the view and applied to each new player.
 */
package com.miralio.project.girlchat.views.textureview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

/**
 * A TextureView that plays a local video file with a MediaPlayer, keeping the video's aspect
 * ratio inside the view. The file is opened as soon as both the path and the surface are there.
 */
public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener {

    private static final String TAG = "TextureVideoView";

    private MediaPlayer player;
    private Surface surface;
    private String path;
    private boolean prepared;
    /**
     * Stored here so that a player created later starts with the same volume.
     */
    private boolean muted;
    private MediaPlayer.OnPreparedListener preparedListener;
    private MediaPlayer.OnCompletionListener completionListener;
    private int videoWidth, videoHeight;

    public TextureVideoView(Context context) {
        this(context, null);
    }

    public TextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        this.preparedListener = listener;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        this.completionListener = listener;
    }

    public void setVideoPath(String path) {
        // Releasing the old player first clears the player != null guard in openVideo, so the new
        // path can open.
        stopPlayback();
        this.path = path;
        openVideo();
    }

    public void start() {
        // A start before preparation is dropped, not remembered.
        if (prepared) player.start();
    }

    public void pause() {
        if (prepared && player.isPlaying()) player.pause();
    }

    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    public void seekTo(int msec) {
        if (prepared) player.seekTo(msec);
    }

    public int getCurrentPosition() {
        // Returns 0 while there is no prepared player.
        return prepared ? player.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return prepared ? player.getDuration() : 0;
    }

    public void setMute(boolean muted) {
        this.muted = muted;
        // With no player the state is only stored, and openVideo applies it later.
        if (player != null) {
            float volume = muted ? 0f : 1f;
            player.setVolume(volume, volume);
        }
    }

    public boolean isMute() {
        return muted;
    }

    public void stopPlayback() {
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
    }

    private void openVideo() {
        if (path == null || surface == null || player != null) {
            return;
        }
        player = new MediaPlayer();
        try {
            player.setSurface(surface);
            player.setDataSource(path);
            // Applies the stored mute state to the new player.
            setMute(muted);
            player.setOnVideoSizeChangedListener((mp, width, height) -> {
                videoWidth = width;
                videoHeight = height;
                updateTransform();
            });
            // Once this fires, start, seekTo and the position queries reach the player.
            player.setOnPreparedListener(mp -> {
                prepared = true;
                if (preparedListener != null) preparedListener.onPrepared(mp);
            });
            player.setOnCompletionListener(mp -> {
                if (completionListener != null) completionListener.onCompletion(mp);
            });
            // Preparation runs in the background, and the prepared and size callbacks arrive
            // later.
            player.prepareAsync();
        } catch (Exception e) {
            Log.e(TAG, "Cannot open " + path, e);
            // Releases the partly configured player, for example after a bad path, so that a later
            // openVideo can try again.
            stopPlayback();
        }
    }

    /**
     * Undoes the stretch of the TextureView so the whole video fits inside the view.
     */
    private void updateTransform() {
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        // The sizes are 0 before layout or before the video reports its size. Returning early
        // avoids dividing by zero.
        if (viewWidth == 0 || viewHeight == 0 || videoWidth == 0 || videoHeight == 0) return;
        float videoRatio = videoWidth / (float) videoHeight;
        float viewRatio = viewWidth / (float) viewHeight;
        Matrix matrix = new Matrix();
        // A 16:9 video (1.78) in a square view (1.0) gets a y scale of 1 / 1.78 ≈ 0.56: it keeps
        // the full width, with bars above and below. A 9:16 video instead gets an x scale of
        // 0.5625.
        if (videoRatio > viewRatio) {
            matrix.setScale(1f, viewRatio / videoRatio, viewWidth / 2f, viewHeight / 2f);
        } else {
            matrix.setScale(videoRatio / viewRatio, 1f, viewWidth / 2f, viewHeight / 2f);
        }
        setTransform(matrix);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateTransform();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        surface = new Surface(surfaceTexture);
        openVideo();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        updateTransform();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // The player is released before its surface so that it never holds a released surface.
        stopPlayback();
        if (surface != null) {
            surface.release();
            surface = null;
        }
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
