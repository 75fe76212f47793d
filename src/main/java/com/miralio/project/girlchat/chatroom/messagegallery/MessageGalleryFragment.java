/*
 * Shows one chat message attachment full screen, either as an image loaded through Glide or as a
 * looping video in a GL texture view, with the sender's avatar and nickname and, for locked
 * content, a points price and an unlock button. newInstance packs the arguments, onCreate reads
 * them back and unlocks media owned by the current user, and onCreateView binds the views and
 * subscribes to the ChatViewModel. onResume loads the sender and, for videos, builds a new player,
 * which onPause releases again. Confirming the unlock dialog calls payForMessage, and the
 * completion event then runs applyUnlock, which shows the clear media and sets RESULT_OK with the
 * position on the host activity.
 */
package com.miralio.project.girlchat.chatroom.messagegallery;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import butterknife.BindColor;
import butterknife.BindDrawable;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.miralio.project.girlchat.bean.Content;
import com.miralio.project.girlchat.bean.User;
import com.miralio.project.girlchat.profile.ProfileActivity;
import com.miralio.project.girlchat.quickbilling.QuickBillingFragment;
import com.miralio.project.girlchat.views.foretree.media.SimpleGLTextureView;
import com.bumptech.glide.request.target.Target;
import com.lovesun.whistalk.R;

import app.chat.viewmodel.ChatViewModel;
import app.util.MediaFileUtils;
import app.util.ServiceProvider;
import app.util.PrefsUtil;
import jp.wasabeef.glide.transformations.BlurTransformation;
import app.core.GlideProvider;

import kotlin.Unit;

import org.parceler.Parcels;

import com.miralio.project.girlchat.views.foretree.media.TextureRendererDrawOrigin;
import com.miralio.project.girlchat.views.foretree.media.TextureRendererBlur;

public class MessageGalleryFragment extends DialogFragment {
    @BindView(R.id.container_gallery_item_info)
    public View container_gallery_item_info;
    @BindView(R.id.iv_back)
    public ImageView iv_back;
    @BindView(R.id.gp_lock)
    public Group gp_lock;
    @BindView(R.id.tv_points)
    public TextView tv_points;
    @BindView(R.id.btn_unlock)
    public Button btn_unlock;
    @BindView(R.id.tv_nickname)
    public TextView tv_nickname;
    @BindView(R.id.iv_photo)
    public ImageView iv_photo;
    @BindView(R.id.iv_image)
    public ImageView iv_image;
    @BindView(R.id.play_view)
    public SimpleGLTextureView play_view;
    @BindView(R.id.pb_loading)
    public ProgressBar pb_loading;
    @BindView(R.id.tv_no_audio)
    public TextView tv_no_audio;
    @BindView(R.id.iv_no_audio)
    public ImageView iv_no_audio;

    @BindColor(R.color.transparent_white_percent_20)
    public ColorStateList transparent_white_percent_20;
    @BindColor(R.color.transparent_black_percent_30)
    public ColorStateList transparent_black_percent_30;

    @BindDrawable(R.drawable.ic_lock)
    public Drawable ic_lock;

    /**
     * Holds the binding made in onCreateView; onDestroyView releases it, after which the bound
     * view fields are null.
     */
    public Unbinder unbinder;
    /**
     * Set once in onCreate from the MIME type prefix, so "video/mp4" gives true and "image/jpeg"
     * gives false; it chooses between the player path and the Glide-only path throughout the
     * class.
     */
    public boolean isVideo;
    public String userId;
    public String messageId;
    public Content content;
    public int position;
    public ChatViewModel viewModel;

    /**
     * Boxed so that it stays null until the sender has loaded; navigateToProfile ignores taps
     * while it is null.
     */
    public Boolean customer;


    /**
     * Content is wrapped with Parcels because it is stored as a Parceler bean; onCreate reads the
     * same four keys back.
     */
    public static MessageGalleryFragment newInstance(Content content, int position, String userId, String messageId) {
        Bundle arg = new Bundle();
        MessageGalleryFragment fragment = new MessageGalleryFragment();
        arg.putParcelable("arg_content", Parcels.wrap(content));
        arg.putString("arg_user_id", userId);
        arg.putString("arg_message_id", messageId);
        arg.putInt("arg_position", position);
        fragment.setArguments(arg);
        return fragment;
    }

    private void onUnlocked(Unit r) {
        applyUnlock();
    }

    private void showToast(String message) {
        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show();
    }

    private void onQuickBillingRequested(Void v) {
        showQuickBilling();
    }

    /**
     * Runs once the texture view's player is ready: it fades out the thumbnail, hides the spinner,
     * loops and starts the video, then queues the renderer choice on the GL thread.
     */
    private void onPrepared(MediaPlayer mediaPlayer) {
        btn_unlock.setEnabled(true);
        iv_image.animate().alpha(0f);
        pb_loading.setVisibility(View.GONE);
        mediaPlayer.setLooping(true);
        mediaPlayer.start();
        startPlayback();
        // locked videos play muted
        if (content.isLocked())
            mediaPlayer.setVolume(0f, 0f);
        // When the stream has no audio track, an icon and a label say so.
        if (!hasAudioTrack(mediaPlayer)) {
            iv_no_audio.setVisibility(View.VISIBLE);
            tv_no_audio.setVisibility(View.VISIBLE);
        }
    }

    /**
     * While buffering, the spinner shows and unlocking is disabled until buffering ends; returning
     * false tells MediaPlayer that the info was not consumed.
     */
    private boolean onInfo(MediaPlayer m, int what, int extra) {
        switch (what) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                pb_loading.setVisibility(View.VISIBLE);
                btn_unlock.setEnabled(false);
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                pb_loading.setVisibility(View.GONE);
                btn_unlock.setEnabled(true);
                break;
        }
        return false;
    }

    private void attachInfoListener(MediaPlayer mediaPlayer) {
        // Passed as the player-initialize callback in loadMedia, so every player built after a
        // release in onPause gets this listener again.
        mediaPlayer.setOnInfoListener((MediaPlayer m, int what, int extra) -> onInfo(m, what, extra));
    }

    /**
     * Runs on the GL thread through queueEvent: locked content gets a blur renderer with sampler
     * radius 16, and unlocked content gets the plain renderer. If the matching create call returns
     * null, null is passed to the view.
     */
    private void setupTextureRenderer() {
        TextureRendererDrawOrigin renderer = null;
        if (content.isLocked()) {
            TextureRendererBlur colorAdjustFilter = TextureRendererBlur.create(true);
            if (colorAdjustFilter != null) {
                colorAdjustFilter.setSamplerRadius(16);
                renderer = colorAdjustFilter;
            }
        } else {
            TextureRendererDrawOrigin noFilter = TextureRendererDrawOrigin.create(true);
            if (noFilter != null)
                renderer = noFilter;
        }
        play_view.setTextureRenderer(renderer);
    }

    private void onUnlockConfirmed(MaterialDialog dialog, DialogAction which) {
        // The button stays disabled while the payment runs; success arrives as the completion
        // event observed in onCreateView, and failures arrive as errorMessage toasts.
        btn_unlock.setEnabled(false);
        viewModel.payForMessage(messageId, content.getPoints());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.AppTheme);
        if (getArguments() != null) {
            content = Parcels.unwrap(getArguments().getParcelable("arg_content"));
            isVideo = content.getType().startsWith("video/");
            userId = getArguments().getString("arg_user_id");
            messageId = getArguments().getString("arg_message_id");
            position = getArguments().getInt("arg_position");
            // the current user's own media is always shown unlocked
            String currentUserId = (String) PrefsUtil.get(requireContext(), "user_id", "");
            // PrefsUtil falls back to "" when no user id is stored.
            if (userId.equals(currentUserId))
                content.unlock();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.message_gallery_fragment, container, false);
        unbinder = ButterKnife.bind(this, view);
        // Both calls read content, set in onCreate, and the bound views, so they must run after
        // bind.
        updateLockUi();
        loadImage();
        // The drawable is mutated before tinting so that the white tint stays on this copy and
        // does not spread to other users of the same lock drawable.
        ic_lock.mutate();
        ic_lock.setTint(Color.WHITE);
        btn_unlock.setCompoundDrawablesRelativeWithIntrinsicBounds(ic_lock, null, null, null);
        // The ViewModel is scoped to this fragment, and every observer uses the view lifecycle, so
        // updates stop after onDestroyView.
        viewModel = new ViewModelProvider(this).get(ChatViewModel.class);
        viewModel.getUser().observe(getViewLifecycleOwner(), this::setUserInfo);
        viewModel.getCompletionEvents().observe(getViewLifecycleOwner(), this::onUnlocked);
        viewModel.errorMessage.observe(getViewLifecycleOwner(), this::showToast);
        // A forceLogoutEvent emission opens the quick-billing purchase sheet.
        viewModel.forceLogoutEvent.observe(getViewLifecycleOwner(), this::onQuickBillingRequested);

        // The like row inside the included info container is never shown on this screen.
        container_gallery_item_info.findViewById(R.id.rltLike).setVisibility(View.GONE);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The thumbnail is made opaque again so that it covers the view while the player is
        // released; onResume builds a new player from scratch.
        if (isVideo) {
            iv_image.animate().alpha(1.0f);
            play_view.releasePlayer();
            play_view.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The sender is loaded again on every resume, so avatar and nickname stay current.
        viewModel.loadUser(userId);
        if (isVideo) {
            loadMedia();
            play_view.onResume();
        }
    }

    /**
     * Stores the customer flag for navigateToProfile, loads a circular avatar, and tints the
     * nickname background darker over video and lighter over images.
     */
    public final void setUserInfo(User user) {
        customer = user.isCustomer();
        GlideProvider.with(this)
                .load(user.getProfile_picture_thumbnail())
                .placeholder(R.drawable.placeholder_avatar)
                .circleCrop()
                .into(iv_photo);
        tv_nickname.setText(user.getNickname());
        tv_nickname.setBackgroundTintList(isVideo ? transparent_black_percent_30 : transparent_white_percent_20);
    }


    /**
     * HTTP and HTTPS URLs are rewritten to the ServiceProvider proxy URL, content URIs are turned
     * into a file path, and any other scheme, or a path with no scheme such as a plain file path,
     * is passed on unchanged.
     */
    public final void loadMedia() {
        String videoPath = content.getUrl();
        Uri videoUri = Uri.parse(videoPath);
        if (videoUri.getScheme() != null) {
            switch (videoUri.getScheme()) {
                case "http":
                case "https":
                    videoPath = ServiceProvider.getInstance(requireContext()).getProxyUrl(videoPath);
                    break;
                case "content":
                    videoPath = MediaFileUtils.getPathByUri(videoUri);
                    break;
            }
        }
        play_view.setVideoPath(videoPath, this::onPrepared);
        play_view.setPlayerInitializeCallback(this::attachInfoListener);
    }

    /**
     * Images have no player to wait for, so the spinner is hidden and unlocking is enabled at
     * once; videos wait for onPrepared. Locked media shows only the thumbnail at original size,
     * blurred with radius 9 and sampling 7. Unlocked video shows the thumbnail under the player,
     * and unlocked images load the full URL with the thumbnail as a quick preview.
     */
    public final void loadImage() {
        if (!isVideo) {
            btn_unlock.setEnabled(true);
            pb_loading.setVisibility(View.GONE);
        }
        if (content.isLocked()) {
            GlideProvider.with(this).load(content.getThumbnailUrl())
                    .override(Target.SIZE_ORIGINAL)
                    .transform(new BlurTransformation(9, 7))
                    .into(iv_image);
            return;
        }
        if (isVideo) {
            GlideProvider.with(this).load(content.getThumbnailUrl())
                    .into(iv_image);
        } else {
            GlideProvider.with(this).load(content.getUrl())
                    .thumbnail(GlideProvider.with(this).load(content.getThumbnailUrl()))
                    .into(iv_image);
        }
    }

    /**
     * Shows the lock group with the price and a video- or image-specific button label only while
     * the content is locked.
     */
    public final void updateLockUi() {
        if (!content.isLocked()) {
            gp_lock.setVisibility(View.GONE);
            return;
        }
        gp_lock.setVisibility(View.VISIBLE);
        tv_points.setText(String.valueOf(content.getPoints()));
        btn_unlock.setText(isVideo ? R.string.gallery_unlock_video_button : R.string.gallery_unlock_image_button);
    }

    /**
     * The renderer is chosen on the GL thread; applyUnlock calls this again after unlocking, so
     * the blur renderer is swapped for the plain one.
     */
    public final void startPlayback() {
        play_view.queueEvent(this::setupTextureRenderer);
    }

    /**
     * Hiding fades the views, but showing sets them opaque at once.
     */
    public final void hideInfo() {
        container_gallery_item_info.animate().alpha(0.0f);
        iv_back.animate().alpha(0f);
    }

    public final void showInfo() {
        container_gallery_item_info.setAlpha(1.0f);
        iv_back.setAlpha(1f);
    }

    /**
     * The content is unlocked first, so the renderer queued by startPlayback picks the plain
     * renderer, and full volume replaces the mute set in onPrepared. The result intent carries the
     * position so the caller can refresh that item.
     */
    public final void applyUnlock() {
        content.unlock();
        gp_lock.setVisibility(View.GONE);
        if (isVideo) {
            startPlayback();
            play_view.getPlayer().setVolume(1.0f, 1.0f);
        } else
            GlideProvider.with(this).load(content.getUrl())
                    .thumbnail(GlideProvider.with(this).load(content.getThumbnailUrl()))
                    .into(iv_image);

        Intent res = new Intent();
        res.putExtra("position", position);
        requireActivity().setResult(Activity.RESULT_OK, res);
    }

    public final void showQuickBilling() {
        // The purchase purpose depends on the media type: photos and films get separate keys.
        String purpose = !isVideo ? "in_app_purchase_photo_unlock" : "in_app_purchase_film_unlock";
        QuickBillingFragment quickBillingFragment = QuickBillingFragment.newInstance(purpose);
        quickBillingFragment.show(getChildFragmentManager(), QuickBillingFragment.class.getSimpleName());
    }

    @OnClick(R.id.iv_image)
    public void hideOrShow() {
        // The test is an exact match on 1.0f, so a view partway through a fade-out counts as
        // hidden, and a tap brings it back at once.
        boolean isVisible = container_gallery_item_info.getAlpha() == 1.0f;
        if (isVisible) hideInfo();
        else showInfo();
    }

    @OnClick(R.id.iv_back)
    public void closeGallery() {
        requireActivity().finish();
    }

    @OnClick(R.id.tv_nickname)
    public void navigateToProfile() {
        // Opens the sender's profile only when the sender has loaded and is not a customer, then
        // finishes this activity.
        if (customer != null && !customer) {
            Intent intent = new Intent(requireContext(), ProfileActivity.class);
            intent.putExtra("user_id", userId);
            startActivity(intent);
            requireActivity().finish();
        }
    }

    @OnClick(R.id.btn_unlock)
    public void unlock() {
        // Shows a confirmation with the points price; only the positive button acts, through
        // onUnlockConfirmed.
        new MaterialDialog.Builder(requireContext())
                .content(R.string.gallery_unlock_points_hint, content.getPoints())
                .positiveText(R.string.dialog_positive)
                .negativeText(R.string.dialog_negative)
                .onPositive(this::onUnlockConfirmed)
                .show();
    }

    public final boolean hasAudioTrack(@NonNull MediaPlayer mediaPlayer) {
        // Stops at the first audio track and returns true; an empty track list gives false.
        MediaPlayer.TrackInfo[] trackInfos = mediaPlayer.getTrackInfo();
        for (MediaPlayer.TrackInfo trackInfo : trackInfos)
            if (trackInfo.getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO)
                return true;

        return false;
    }
}
