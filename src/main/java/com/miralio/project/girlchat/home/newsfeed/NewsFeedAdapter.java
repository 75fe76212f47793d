/*
 * Binds feed Content items into list rows for the page fragments. convert fills the text, the lock
 * icon and the round avatar, and registers child clicks on the nickname, avatar and report views;
 * the hosting fragment's child-click listener receives those clicks. The large preview image is
 * loaded only when a row is attached to the window and is cleared when the row detaches, so rows
 * scrolled off screen stop their preview loads.
 */
package com.miralio.project.girlchat.home.newsfeed;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.miralio.project.girlchat.bean.Content;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.target.Target;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lovesun.whistalk.R;

import jp.wasabeef.glide.transformations.BlurTransformation;
import app.core.GlideProvider;
import app.util.ServiceProvider;
import com.bumptech.glide.Glide;

public class NewsFeedAdapter extends BaseQuickAdapter<Content, BaseViewHolder> {

    public NewsFeedAdapter() {
        super(R.layout.news_feed_list_item, null);
    }

    public Content getContent(int position) {
        return getItem(position);
    }

    /**
     * The page fragment's child-click handler uses this to pick the profile to open or the user to
     * report.
     */
    public String getUserId(int position) {
        return getItem(position).getUserId();
    }

    @Override
    public void convert(BaseViewHolder helper, Content item) {
        helper.setText(R.id.tv_unlock_points, String.valueOf(item.getPoints()))
                .setText(R.id.tv_nickname, item.getNickname())
                .setText(R.id.tv_title, item.getTitle())
                .setGone(R.id.iv_lock, item.isLocked())
                .addOnClickListener(R.id.tv_nickname)
                .addOnClickListener(R.id.iv_photo)
                .addOnClickListener(R.id.iv_action_report);
        // The avatar uses LOW priority while the preview below uses HIGH, so Glide serves preview
        // requests ahead of avatars.
        GlideProvider.with(mContext)
                .load(item.getUserThumbnailUrl())
                .placeholder(R.drawable.placeholder_avatar)
                .priority(Priority.LOW)
                .circleCrop()
                .into((ImageView) helper.getView(R.id.iv_photo));
    }

    @Override
    public void onViewAttachedToWindow(BaseViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        ImageView previewView = holder.getView(R.id.iv_preview);
        // Holders whose layout has no iv_preview view stop here.
        if (previewView == null) return;

        // getAdapterPosition can be NO_POSITION (-1) while the adapter is changing; the null check
        // below covers a position that has no item.
        Content content = getItem(holder.getAdapterPosition());
        if (content == null) return;

        ImageView reportView = holder.getView(R.id.iv_action_report);
        if (reportView == null) return;

        String previewUrl = content.getThumbnailUrl();
        // A video with no thumbnail URL falls back to its own media URL, routed through the proxy
        // service, so the preview is loaded from the video itself.
        if (content.getType().startsWith("video/") && TextUtils.isEmpty(content.getThumbnailUrl())) {
            previewUrl = ServiceProvider.getInstance(mContext).getProxyUrl(content.getUrl());
        }

        // Locked items are loaded at full size and passed through BlurTransformation(9, 7).
        // Unlocked items are center-cropped.
        if (content.isLocked()) {
            GlideProvider.with(mContext).load(previewUrl)
                    .priority(Priority.HIGH)
                    .override(Target.SIZE_ORIGINAL)
                    .transform(new BlurTransformation(9, 7))
                    .placeholder(R.drawable.bg_placehold)
                    .into(previewView);
        } else {
            GlideProvider.with(mContext).load(previewUrl)
                    .placeholder(R.drawable.bg_placehold)
                    .priority(Priority.HIGH)
                    .centerCrop()
                    .into(previewView);
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull BaseViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        View view = holder.getView(R.id.iv_preview);
        if (view == null) return;

        // Clearing the view cancels any pending preview load, so a recycled holder doesn't receive
        // an image meant for its earlier item.
        Glide.with(mContext).clear(view);
    }
}
