/*
 * Shows one video content item as a gallery page that plays only while visible. On becoming
 * visible, the page plays the content URL through a proxy. Once prepared, it hides the thumbnail,
 * picks a plain or blurred texture renderer by lock state, loops playback, mutes locked items and
 * shows a no-audio hint when the video has no audio track. Becoming invisible stops playback. A
 * long press likes the item through the activity-scoped ContentFeedViewModel.
 */
package com.miralio.project.girlchat.gallery;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.miralio.project.girlchat.bean.Content;
import com.miralio.project.girlchat.bean.LikeResults;
import com.miralio.project.girlchat.util.LogUtil;
import com.miralio.project.girlchat.views.foretree.media.SimpleGLTextureView;
import com.lovesun.whistalk.R;

import app.util.ServiceProvider;
import app.util.PrefsUtil;
import app.common.ui.LazyLoadFragment;
import com.bumptech.glide.request.target.Target;
import jp.wasabeef.glide.transformations.BlurTransformation;
import app.feed.ContentFeedViewModel;
import app.core.GlideProvider;

import java.util.Objects;

import com.miralio.project.girlchat.views.foretree.media.TextureRendererDrawOrigin;
import com.miralio.project.girlchat.views.foretree.media.TextureRendererBlur;

public class VideoPagerFragment extends LazyLoadFragment {
    public Content content;
    /**
     * Set when the player reports prepared. setContent touches the renderer and the player only
     * after this.
     */
    public boolean isPrepared = false;

    @BindView(R.id.iv_no_audio)
    public ImageView iv_no_audio;

    @BindView(R.id.iv_thumbnail)
    public ImageView iv_thumbnail;

    @BindView(R.id.pb_loading)
    public ProgressBar pb_loading;

    @BindView(R.id.play_view)
    public SimpleGLTextureView playerView;

    @BindView(R.id.tv_no_audio)
    public TextView tv_no_audio;
    public ContentFeedViewModel viewModel;

    public static VideoPagerFragment newInstance(Content content) {
        VideoPagerFragment videoPagerFragment = new VideoPagerFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("content", content);
        videoPagerFragment.setArguments(bundle);
        return videoPagerFragment;
    }

    private boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
        // Buffering start shows the spinner and buffering end hides it. Every other info code is
        // ignored, and each case returns false, marking the info as not handled.
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            this.pb_loading.setVisibility(View.VISIBLE);
            return false;
        }
        if (what != MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            return false;
        }
        this.pb_loading.setVisibility(View.GONE);
        return false;
    }

    private void attachInfoListener(MediaPlayer mediaPlayer) {
        mediaPlayer.setOnInfoListener((player, what, extra) -> onInfo(player, what, extra));
    }

    private void onPrepared(MediaPlayer mediaPlayer) {
        this.isPrepared = true;
        this.pb_loading.setVisibility(View.GONE);
        // The thumbnail is faded to transparent instead of being removed from the layout.
        this.iv_thumbnail.animate().alpha(0.0f);
        // The renderer is chosen on every prepare, so any change in lock state since the last play
        // is applied.
        setupRenderer();
        mediaPlayer.setLooping(true);
        mediaPlayer.start();
        // Locked items play muted, and unlocked items play at full volume on both channels.
        if (this.content.isLocked()) {
            mediaPlayer.setVolume(0.0f, 0.0f);
        } else {
            mediaPlayer.setVolume(1.0f, 1.0f);
        }
        // The no-audio icon and text are made visible only here, and this class never hides them
        // again.
        if (hasAudioTrack(mediaPlayer)) {
            return;
        }
        this.iv_no_audio.setVisibility(View.VISIBLE);
        this.tv_no_audio.setVisibility(View.VISIBLE);
    }

    private void onLikeResult(LikeResults likeResults) {
        Content liked = likeResults.getContent();
        // A result for another item is skipped but still logged. A matching result ends
        // observation and replaces the local content.
        if (liked != null && Objects.equals(liked.getId(), this.content.getId())) {
            // Only the first observer gets each result, so this page stops observing once it has its own.
            this.viewModel.getLikeResults().removeObservers(getViewLifecycleOwner());
            this.content = liked;
        }
        LogUtil.d("getLikeSuccessEvent()" + likeResults.getContent());
    }

    private boolean onThumbnailLongClick(View view) {
        likeIfNeeded(this.content);
        return false;
    }

    private boolean onPlayerLongClick(View view) {
        likeIfNeeded(this.content);
        return false;
    }

    private void setupTextureRenderer() {
        TextureRendererDrawOrigin renderer;
        // Locked content uses a blur renderer with sampler radius 16, and unlocked content draws
        // the frame as it is.
        if (this.content.isLocked()) {
            TextureRendererBlur lockedRenderer = TextureRendererBlur.create(true);
            if (lockedRenderer != null) {
                lockedRenderer.setSamplerRadius(16);
            }
            renderer = lockedRenderer;
        } else {
            renderer = TextureRendererDrawOrigin.create(true);
        }
        this.playerView.setTextureRenderer(renderer);
    }

    public final void likeIfNeeded(Content content) {
        // Own content, where the stored user_id equals the owner id, and content whose isLiked
        // value is not 0 are not liked.
        if (!Objects.equals(PrefsUtil.get(requireContext(), "user_id", ""), content.getUserId()) && content.isLiked().intValue() == 0) {
            this.viewModel.likeContent(content.getId());
            // Any earlier observer from this view lifecycle is removed first, so repeated long
            // presses keep a single observer.
            this.viewModel.getLikeResults().removeObservers(getViewLifecycleOwner());
            this.viewModel.getLikeResults().observe(getViewLifecycleOwner(), likeResults -> onLikeResult(likeResults));
        }
    }

    public final void setupRenderer() {
        // The renderer is created on the view's GL thread via queueEvent, not on the calling
        // thread.
        this.playerView.queueEvent(() -> setupTextureRenderer());
    }

    public void setContent(Content content) {
        this.content = content;
        // Before preparation only the field changes, and onPrepared reads it later. After
        // preparation the renderer is rebuilt for the new lock state and the volume is set to
        // full.
        if (this.isPrepared) {
            setupRenderer();
            this.playerView.getPlayer().setVolume(1.0f, 1.0f);
        }
    }

    @Override
    public void onInvisible() {
        // Playback is stopped, not paused, so the next onVisible starts the video again with a
        // fresh playVideo call.
        this.playerView.stopPlayback();
        this.playerView.onPause();
    }

    @Override
    public void onVisible() {
        initPlayer();
        this.playerView.onResume();
    }

    public final boolean hasAudioTrack(MediaPlayer mediaPlayer) {
        // Scans the media's track list and returns true at the first audio track, or false if
        // there is none.
        for (MediaPlayer.TrackInfo trackInfo : mediaPlayer.getTrackInfo()) {
            if (trackInfo.getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                return true;
            }
        }
        return false;
    }

    public final void initPlayer() {
        // The initialize callback is registered before playVideo, so it is in place when the
        // player is created.
        this.playerView.setFitFullView(true);
        this.playerView.setPlayerInitializeCallback(mediaPlayer -> attachInfoListener(mediaPlayer));
        // The content URL is rewritten through the ServiceProvider proxy before playback.
        this.playerView.playVideo(ServiceProvider.getInstance(requireContext()).getProxyUrl(this.content.getUrl()), mediaPlayer -> onPrepared(mediaPlayer));
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.viewModel = new ViewModelProvider(requireActivity()).get(ContentFeedViewModel.class);
        if (getArguments() != null) {
            this.content = (Content) getArguments().getSerializable("content");
        }
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, Bundle bundle) {
        View root = layoutInflater.inflate(R.layout.gallery_video_fragment, viewGroup, false);
        ButterKnife.bind(this, root);
        String thumbnailUrl = this.content.getThumbnailUrl();
        if (this.content.isLocked()) {
            // When the thumbnail URL is empty, the video URL itself is loaded as the still image.
            // Locked items get a full-size blur.
            GlideProvider.with(requireContext()).load(TextUtils.isEmpty(thumbnailUrl) ? this.content.getUrl() : thumbnailUrl).override(Target.SIZE_ORIGINAL).transform(new BlurTransformation(9, 7)).into(this.iv_thumbnail);
        } else {
            GlideProvider.with(requireContext()).load(TextUtils.isEmpty(thumbnailUrl) ? this.content.getUrl() : thumbnailUrl).centerCrop().into(this.iv_thumbnail);
        }
        this.iv_thumbnail.setOnLongClickListener(view -> onThumbnailLongClick(view));
        this.playerView.setOnLongClickListener(view -> onPlayerLongClick(view));
        return root;
    }
}
