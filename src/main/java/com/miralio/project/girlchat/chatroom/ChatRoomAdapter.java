/*
 * Renders a chat conversation in a RecyclerView, turning each Message into one of eight row types.
 * The row type depends on whether the sender id matches the current user (right side) or not (left
 * side), and on the message's type string. convert fills the row's timestamp, avatar, text, gift,
 * image or audio views. Upload progress and the audio playback countdown live in adapter state and
 * reach visible rows through partial rebinds with payload 1 or 2, which onBindViewHolder routes to
 * convertProgress or convertTimer. Callers report uploads with setProgress and uploadCompleted,
 * and drive playback with startAudioTimer and stopPlayAudio.
 */
package com.miralio.project.girlchat.chatroom;

import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.util.SparseIntArray;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.miralio.project.girlchat.bean.Content;
import com.miralio.project.girlchat.bean.Gift;
import com.miralio.project.girlchat.bean.Message;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.util.MultiTypeDelegate;
import com.lovesun.whistalk.R;

import app.util.AppInfo;
import jp.wasabeef.glide.transformations.BlurTransformation;
import app.core.GlideProvider;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ChatRoomAdapter extends BaseQuickAdapter<Message, BaseViewHolder> {

    /**
     * Codes 0 to 3 are rows for messages from other users.
     */
    private static final int LEFT_TEXT = 0;
    private static final int LEFT_GIFT = 1;
    private static final int LEFT_IMAGE = 2;
    private static final int LEFT_AUDIO = 3;

    /**
     * Codes 4 to 7 are the user's own rows and must stay above LEFT_AUDIO, because isRightSide
     * tests type > LEFT_AUDIO.
     */
    private static final int RIGHT_TEXT = 4;
    private static final int RIGHT_GIFT = 5;
    private static final int RIGHT_IMAGE = 6;
    private static final int RIGHT_AUDIO = 7;

    /**
     * These map a message type string to its row code for each side; they are built once in the
     * static block and wrapped unmodifiable so the shared lookups cannot change.
     */
    private static final Map<String, Integer> MESSAGE_LEFT_TYPES;
    private static final Map<String, Integer> MESSAGE_RIGHT_TYPES;

    /**
     * Upload progress keyed by adapter position; a missing key, read as -1, means the row is not
     * uploading. uploadCompleted removes one entry and clearProgressData removes them all.
     */
    private SparseIntArray progressData = new SparseIntArray();
    @Nullable
    private CountDownTimer countDownTimer;

    /**
     * Position of the row whose audio countdown is running, or -1 when none; startAudioTimer sets
     * it and the timer's onFinish resets it.
     */
    private int currentPlayPosition = -1;

    /**
     * Avatar URL drawn beside every left-side row, the same for all of them.
     */
    private String imageUrl;

    static {
        HashMap<String, Integer> leftTypes = new HashMap<>();
        leftTypes.put("text", LEFT_TEXT);
        leftTypes.put("gift", LEFT_GIFT);
        leftTypes.put("content", LEFT_IMAGE);
        leftTypes.put("audio", LEFT_AUDIO);
        MESSAGE_LEFT_TYPES = Collections.unmodifiableMap(leftTypes);

        HashMap<String, Integer> rightTypes = new HashMap<>();
        rightTypes.put("text", RIGHT_TEXT);
        rightTypes.put("gift", RIGHT_GIFT);
        rightTypes.put("content", RIGHT_IMAGE);
        rightTypes.put("audio", RIGHT_AUDIO);
        MESSAGE_RIGHT_TYPES = Collections.unmodifiableMap(rightTypes);
    }

    /**
     * myUserId decides the side in getItemType and must be non-null, since equals is called on it;
     * photoUrl becomes the left-side avatar. No initial list is passed, so rows are supplied
     * later.
     */
    public ChatRoomAdapter(String myUserId, String photoUrl) {
        super(null);

        imageUrl = photoUrl;

        setMultiTypeDelegate(new MultiTypeDelegate<Message>() {
            @Override
            public int getItemType(Message message) {
                // Messages whose sender id equals the current user go right and all others,
                // including a null sender, go left. For example, type "gift" from the user gives
                // RIGHT_GIFT (5).
                if (myUserId.equals(message.getFromId())) {
                    return MESSAGE_RIGHT_TYPES.get(message.getType());
                }
                return MESSAGE_LEFT_TYPES.get(message.getType());
            }
        });

        // Each of the eight codes gets its own layout, so every view id used in convert must exist
        // in the layouts of the types that reach it.
        getMultiTypeDelegate()
                .registerItemType(LEFT_TEXT, R.layout.chat_message_left_text_item)
                .registerItemType(LEFT_GIFT, R.layout.chat_message_left_gift_item)
                .registerItemType(LEFT_IMAGE, R.layout.chat_message_left_image_item)
                .registerItemType(LEFT_AUDIO, R.layout.chat_message_left_audio_item)
                .registerItemType(RIGHT_TEXT, R.layout.chat_message_right_text_item)
                .registerItemType(RIGHT_GIFT, R.layout.chat_message_right_gift_item)
                .registerItemType(RIGHT_IMAGE, R.layout.chat_message_right_image_item)
                .registerItemType(RIGHT_AUDIO, R.layout.chat_message_right_audio_item);
    }

    @Override
    public void convert(final BaseViewHolder helper, final Message message) {
        // Every row type shows the timestamp as hours and minutes, e.g. 14:05.
        helper.setText(R.id.tv_timestamp, AppInfo.formatDate(message.getTimestamp(), "HH:mm"));

        // Only incoming rows have an avatar; it is made clickable so the host's child-click
        // listener receives iv_photo taps, and the shared imageUrl is loaded with a circle crop.
        if (!isRightSide(helper.getItemViewType())) {
            helper.addOnClickListener(R.id.iv_photo);

            GlideProvider.with(mContext)
                    .load(imageUrl)
                    .circleCrop()
                    .into((ImageView) helper.getView(R.id.iv_photo));
        }

        // The same type string that chose the layout picks the case here, so each case only
        // touches views present in that layout.
        switch (message.getType()) {
            case "text":
                helper.setText(R.id.tv_message, message.getMessageBody());
                break;
            case "gift":
                helper.setText(R.id.tv_message, message.getMessageBody());
                Gift gift = message.getGift();
                Drawable icon = ContextCompat.getDrawable(mContext, R.drawable.ic_diamond_pink_12);
                // The gift picture is read from the app's assets at gift/<giftId>.png, and the
                // point count gets the diamond icon on its left.
                helper.setImageDrawable(R.id.iv_gift, AppInfo.loadAssetDrawable(mContext, String.format("gift/%s.png", gift.getGiftId())))
                        .setText(R.id.tv_gift_points, String.valueOf(gift.getGiftPoints()));
                TextView textView = helper.getView(R.id.tv_gift_points);
                textView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
                break;
            case "content":
                final Content content = message.getContent();
                final ImageView imageView = helper.getView(R.id.iv_image);
                // Clipping to the outline makes the image follow the view's outline shape.
                imageView.setClipToOutline(true);

                helper.addOnClickListener(R.id.iv_image);
                // setGone shows the video badge when the content type starts with "video" (e.g.
                // video/mp4) and hides it otherwise.
                helper.setGone(R.id.iv_video_tag, message.getContent().getType().startsWith("video"));

                // The user's own media shows its plain thumbnail; incoming media is blurred while
                // locked.
                if (isRightSide(helper.getItemViewType())) {
                    GlideProvider.with(mContext)
                            .load(content.getThumbnailUrl())
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e,
                                                            Object model,
                                                            Target<Drawable> target,
                                                            boolean isFirstResource) {
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource,
                                                               Object model,
                                                               Target<Drawable> target,
                                                               DataSource dataSource,
                                                               boolean isFirstResource) {
                                    // Keep the upload bar visible while this item is still uploading
                                    int progress = progressData.get(helper.getAdapterPosition(), -1);
                                    // The bar state is decided when the image is ready, so a row
                                    // shows the bar only if setProgress has stored an entry for
                                    // its position by then.
                                    helper.setGone(R.id.pb_upload, progress != -1);
                                    // Returning false lets Glide still place the image into
                                    // imageView.
                                    return false;
                                }
                            }).into(imageView);
                } else {
                    // Locked content loads at original size with a blur, and the unlock group
                    // appears, carrying the point count from getPoints, only once that image is
                    // ready.
                    if (content.isLocked()) {
                        GlideProvider.with(mContext)
                                .load(content.getThumbnailUrl())
                                .override(Target.SIZE_ORIGINAL)
                                .transform(new BlurTransformation(9, 7))
                                .listener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e,
                                                                Object model,
                                                                Target<Drawable> target,
                                                                boolean isFirstResource) {
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Drawable resource,
                                                                   Object model,
                                                                   Target<Drawable> target,
                                                                   DataSource dataSource,
                                                                   boolean isFirstResource) {
                                        helper.setGone(R.id.gp_unlock, true)
                                                .setText(R.id.tv_points, String.valueOf(content.getPoints()));
                                        return false;
                                    }
                                }).into(imageView);
                    } else {
                        // Unlocked rows hide the unlock group explicitly because a recycled view
                        // may still show it from a locked row.
                        helper.setGone(R.id.gp_unlock, false);
                        GlideProvider.with(mContext)
                                .load(content.getThumbnailUrl())
                                .into(imageView);
                    }
                }
                break;
            case "audio":
                // Audio rows keep their layout defaults until the content has an end value. Then
                // the upload bar is hidden on the user's own rows, duration and player are shown,
                // and the block is made clickable. The duration is formatted as seconds, e.g. end
                // 7 gives "0:07".
                if (message.getContent().getEnd() != null) {
                    if (isRightSide(helper.getItemViewType())) {
                        helper.setGone(R.id.pb_upload, false);
                    }
                    helper.setVisible(R.id.tv_duration, true)
                            .setVisible(R.id.cb_audio_player, true)
                            .setText(R.id.tv_duration, String.format(Locale.getDefault(), "0:%02d", message.getContent().getEnd()))
                            .setChecked(R.id.cb_audio_player, message.getContent().getEnd() != message.getContent().getDuration())
                            .addOnClickListener(R.id.layout_audio_message_block);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position, @NonNull List<Object> payloads) {
        // An empty payload list means a full rebind through convert; otherwise only the first
        // payload is read, and the matching partial update runs while the rest of the row stays as
        // it was.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position);
        } else {
            Message message = getItem(position);
            // Payload 1 refreshes upload progress, payload 2 refreshes the audio countdown
            switch ((int) payloads.get(0)) {
                case 1:
                    convertProgress(holder, message);
                    break;

                case 2:
                    convertTimer(holder, message);
                    break;
            }
        }
    }

    /**
     * With no stored entry (-1) the bar is hidden and zeroed, the state uploadCompleted leaves,
     * and AAC audio rows then get their duration and player shown. Otherwise the bar shows the
     * stored value, e.g. 40 after setProgress(index, 40).
     */
    private void convertProgress(BaseViewHolder holder, Message message) {
        int progress = progressData.get(holder.getAdapterPosition(), -1);
        if (progress == -1) {
            holder.setGone(R.id.pb_upload, false)
                    .setProgress(R.id.pb_upload, 0);

            if (message.getContent().getType().equals("audio/aac")) {
                holder.setVisible(R.id.tv_duration, true)
                        .setVisible(R.id.cb_audio_player, true)
                        .setText(R.id.tv_duration, String.format(Locale.getDefault(), "0:%02d", message.getContent().getEnd()))
                        .setChecked(R.id.cb_audio_player, message.getContent().getEnd() != message.getContent().getDuration())
                        .addOnClickListener(R.id.layout_audio_message_block);
            }
        } else {
            holder.setGone(R.id.pb_upload, true)
                    .setProgress(R.id.pb_upload, progress);
        }
    }

    /**
     * Refreshes only the duration text and player check from the content's current end value,
     * which the countdown in startAudioTimer rewrites every tick.
     */
    private void convertTimer(BaseViewHolder holder, Message message) {
        holder.setText(R.id.tv_duration, String.format(Locale.getDefault(), "0:%02d", message.getContent().getEnd()))
                .setChecked(R.id.cb_audio_player, message.getContent().getEnd() != message.getContent().getDuration());
    }

    // Right-side view types are the current user's own messages
    private static boolean isRightSide(int type) {
        return type > LEFT_AUDIO;
    }

    /**
     * Drops all stored progress; rows keep what they show until they are rebound.
     */
    public void clearProgressData() {
        progressData.clear();
    }

    /**
     * indexOf compares with Message.equals, so a row is found only if that equality matches a
     * message built from the id alone; the result is -1 when nothing matches.
     */
    public int findPositionById(String id) {
        Message message = new Message(id);
        return getData().indexOf(message);
    }

    public int getCurrentPlayPosition() {
        return currentPlayPosition;
    }

    /**
     * index is an adapter position; payload 1 makes convertProgress read the stored value back,
     * and the image listener in convert reads it too.
     */
    public void setProgress(int index, int progress) {
        progressData.put(index, progress);
        notifyItemChanged(index, 1);
    }

    /**
     * Stopping first finishes any running timer, whose onFinish resets its content and sets
     * currentPlayPosition to -1. The new position is assigned only afterwards so that reset does
     * not clear it.
     */
    public void startAudioTimer(int position) {
        stopPlayAudio();

        currentPlayPosition = position;
        final Content content = getItem(position).getContent();

        // Counts the content's end down in seconds, ticking once a second, and each tick writes
        // the value back and rebinds with payload 2. The subtracted millisecond makes integer
        // division drop a second at once: end 5 gives 4999 ms, so the first tick sets end to 4.
        countDownTimer = new CountDownTimer(content.getEnd() * 1000L - 1, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                content.setEnd(millisUntilFinished / 1000);
                notifyItemChanged(position, 2);
            }

            @Override
            public void onFinish() {
                // On finish the content's end is restored through resetEnd, playback is marked
                // idle and the row is redrawn.
                content.resetEnd();
                currentPlayPosition = -1;
                notifyItemChanged(position, 2);
            }
        };

        countDownTimer.start();
    }

    /**
     * cancel alone does not call onFinish, so it is invoked by hand; the content and row are then
     * reset just as when the countdown runs out.
     */
    public void stopPlayAudio() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer.onFinish();
        }
    }

    /**
     * The progress entry is deleted before the notify, so convertProgress reads -1 and hides the
     * bar. The finished message replaces the one at position in the data list.
     */
    public void uploadCompleted(Message message, int position) {
        progressData.delete(position);
        getData().set(position, message);
        notifyItemChanged(position, 1);
    }

}
