/*
 * Plays one video path through a MediaPlayer onto this TextureView's surface, rescaling the frames
 * to keep the video's aspect ratio. openPlayer builds the player only once
 * onSurfaceTextureAvailable has supplied a surface and playVideo has supplied a path, so either
 * can arrive first. Each new path releases the previous player. The prepared flag, set in the
 * player's prepared callback and cleared by releasePlayer, gates stopping, pausing and resuming.
 * The renderer is only read in setTextureRenderer, where it picks a view-level blur or hides the
 * view.
 */
package com.miralio.project.girlchat.views.foretree.media;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RenderEffect;
import android.graphics.Shader;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

/**
 * A TextureView that plays one video with a MediaPlayer. The player is created once both the
 * surface and a video path are there; the renderer decides whether the frames are shown as they
 * are or blurred. queueEvent runs work on the UI thread, after pending layout.
 */
public class SimpleGLTextureView extends TextureView implements TextureView.SurfaceTextureListener {

    public interface PlayPreparedCallback {
        void playPrepared(MediaPlayer player);
    }

    public interface PlayerInitializeCallback {
        void initPlayer(MediaPlayer player);
    }

    private static final String TAG = "SimpleGLTextureView";

    private MediaPlayer player;
    private Surface surface;
    private String videoPath;
    private PlayPreparedCallback preparedCallback;
    private PlayerInitializeCallback initializeCallback;
    private TextureRendererDrawOrigin renderer;
    private boolean fitFullView;
    /**
     * MediaPlayer calls made in the wrong state throw, so stop, pause and resume are only tried
     * after the prepared callback has fired.
     */
    private boolean prepared;
    /**
     * This flag lets onResume restart only a video that onPause itself paused, and not one the
     * caller had already paused.
     */
    private boolean pausedByLifecycle;
    private int videoWidth, videoHeight;

    public SimpleGLTextureView(Context context) {
        this(context, null);
    }

    public SimpleGLTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    /**
     * Posting to the view's handler runs the work on the UI thread after the messages already
     * queued there.
     */
    public void queueEvent(Runnable runnable) {
        post(runnable);
    }

    /**
     * Blur renderers blur the view (Android 12+). Before Android 12 a blurred frame cannot be made
     * here, so the frames are hidden instead of being shown unblurred.
     */
    public void setTextureRenderer(TextureRendererDrawOrigin renderer) {
        this.renderer = renderer;
        if (renderer instanceof TextureRendererBlur) {
            // The same radius in pixels is used for both axes of the blur.
            float radius = ((TextureRendererBlur) renderer).samplerRadius;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                setRenderEffect(RenderEffect.createBlurEffect(radius, radius, Shader.TileMode.CLAMP));
                setAlpha(1f);
            } else {
                setAlpha(0f);
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                setRenderEffect(null);
            }
            setAlpha(1f);
        }
    }

    public void setFitFullView(boolean fitFullView) {
        this.fitFullView = fitFullView;
        updateTransform();
    }

    /**
     * A callback set while a player already exists is applied to it at once. Otherwise openPlayer
     * applies it to the next player before the surface and data source are set.
     */
    public void setPlayerInitializeCallback(PlayerInitializeCallback callback) {
        this.initializeCallback = callback;
        if (player != null && callback != null) {
            callback.initPlayer(player);
        }
    }

    public void setVideoPath(String path, PlayPreparedCallback callback) {
        playVideo(path, callback);
    }

    public void playVideo(String path, PlayPreparedCallback callback) {
        // The old player has to be released first; if it is not, the player != null guard in
        // openPlayer returns and the new path never opens.
        releasePlayer();
        this.videoPath = path;
        this.preparedCallback = callback;
        openPlayer();
    }

    public MediaPlayer getPlayer() {
        return player;
    }

    public void stopPlayback() {
        // Stopping is only tried after preparation. Any remaining illegal state is logged, and the
        // player is released either way.
        if (player != null && prepared) {
            try {
                player.stop();
            } catch (IllegalStateException e) {
                Log.w(TAG, e);
            }
        }
        releasePlayer();
    }

    public void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
    }

    public void onPause() {
        // The isPlaying check keeps a video the user had already paused from being marked for
        // restart.
        if (player != null && prepared && player.isPlaying()) {
            player.pause();
            pausedByLifecycle = true;
        }
    }

    public void onResume() {
        if (player != null && prepared && pausedByLifecycle) {
            player.start();
        }
        // The flag is cleared on every resume, so a later resume can never restart the video a
        // second time.
        pausedByLifecycle = false;
    }

    private void openPlayer() {
        // This returns until both the surface and the path exist. It also returns while a player
        // exists, so no second player is created.
        if (surface == null || videoPath == null || player != null) {
            return;
        }
        player = new MediaPlayer();
        if (initializeCallback != null) {
            initializeCallback.initPlayer(player);
        }
        // Keeps the player built here so the catch releases it only if the field still holds that
        // same player.
        final MediaPlayer current = player;
        try {
            player.setSurface(surface);
            player.setDataSource(videoPath);
            player.setOnVideoSizeChangedListener((mp, width, height) -> {
                videoWidth = width;
                videoHeight = height;
                updateTransform();
            });
            player.setOnPreparedListener(mp -> {
                // Callbacks from a player that has since been replaced are ignored, so they cannot
                // mark the current player prepared.
                if (mp != player) return;
                prepared = true;
                if (preparedCallback != null) {
                    preparedCallback.playPrepared(mp);
                }
            });
            // Preparation runs in the background. The prepared flag and the caller's callback only
            // follow, through the listener above.
            player.prepareAsync();
        } catch (Exception e) {
            Log.e(TAG, "Cannot play " + videoPath, e);
            if (current == player) releasePlayer();
        }
    }

    /**
     * A TextureView stretches the video to its size. This restores the video's aspect ratio,
     * either filling the view and cropping (fit full view) or fitting inside it.
     */
    private void updateTransform() {
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        if (viewWidth == 0 || viewHeight == 0 || videoWidth == 0 || videoHeight == 0) {
            return;
        }
        float videoRatio = videoWidth / (float) videoHeight;
        float viewRatio = viewWidth / (float) viewHeight;
        float sx = 1f, sy = 1f;
        // With fit full view, a 16:9 video (1.78) in a 9:16 view (0.5625) gets sx = 1.78 / 0.5625
        // ≈ 3.16, so it fills the height and the sides are cropped. Without fit full view it gets
        // sy ≈ 0.316, so the whole video fits with bars above and below.
        if (fitFullView == (videoRatio > viewRatio)) {
            sx = videoRatio / viewRatio;
        } else {
            sy = viewRatio / videoRatio;
        }
        Matrix matrix = new Matrix();
        // Scaling about the view's centre keeps the cropping or the bars even on both sides.
        matrix.setScale(sx, sy, viewWidth / 2f, viewHeight / 2f);
        setTransform(matrix);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateTransform();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // Wraps the new texture in a Surface for the player, then opens the player in case a path
        // was already set.
        surface = new Surface(surfaceTexture);
        openPlayer();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        updateTransform();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // The player is released before its surface so that it never holds a released surface.
        releasePlayer();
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
