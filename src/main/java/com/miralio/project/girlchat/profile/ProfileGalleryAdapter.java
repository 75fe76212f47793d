/*
 * Feeds a RecyclerView with a list of Content items, one profile_gallery_item row each. Each row
 * loads the item's thumbnail through Glide, or its full URL when no thumbnail is set. Locked items
 * get a lock icon and a blurred image. Other items are center-cropped. A play badge marks video
 * items, and a like icon is chosen from the isLiked value. setData swaps the whole list, and
 * unlockContent replaces one entry and redraws only that row.
 */
package com.miralio.project.girlchat.profile;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.miralio.project.girlchat.bean.Content;
import com.bumptech.glide.request.target.Target;
import com.lovesun.whistalk.R;

import app.core.GlideProvider;
import jp.wasabeef.glide.transformations.BlurTransformation;

import java.util.List;

public class ProfileGalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used for inflating rows and for the Glide requests.
     */
    private Context context;
    /**
     * Must be non-null because getItemCount reads its size. It is replaced by setData and edited
     * in place by unlockContent.
     */
    private List<Content> data;
    /**
     * Unboxed in onBindViewHolder, so it must not be null.
     */
    private Boolean isMe;

    public ProfileGalleryAdapter(Context context, List<Content> data, Boolean isMe) {
        this.context = context;
        this.data = data;
        this.isMe = isMe;
    }

    public List<Content> getContents() {
        return data;
    }

    @Override
    public int getItemCount() {
        return data.size();

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflated with no parent, so the root's own layout params are lost. The next line sets
        // full width and wrap-content height explicitly.
        View view = LayoutInflater.from(context).inflate(R.layout.profile_gallery_item, null);
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        // Safe to cast because onCreateViewHolder only creates ItemHolder instances.
        final ItemHolder holder = (ItemHolder) viewHolder;
        final Content content = data.get(i);

        // TextUtils.isEmpty treats null and "" alike, so either falls back to content.getUrl().
        String placeholderUrl = content.getThumbnailUrl();

        if (content.isLocked()) {
            holder.iv_lock.setVisibility(View.VISIBLE);

            // Locked items load at original size and go through BlurTransformation(9, 7) instead
            // of centerCrop.
            GlideProvider.with(context)
                    .load(TextUtils.isEmpty(placeholderUrl) ? content.getUrl(): placeholderUrl)
                    .placeholder(R.drawable.bg_placehold)
                    .override(Target.SIZE_ORIGINAL)
                    .transform(new BlurTransformation(9, 7))
                    .into(holder.iv_image);
        } else {
            holder.iv_lock.setVisibility(View.GONE);
            GlideProvider.with(context)
                    .load(TextUtils.isEmpty(placeholderUrl) ? content.getUrl(): placeholderUrl)
                    .placeholder(R.drawable.bg_placehold)
                    .centerCrop()
                    .into(holder.iv_image);
        }

        if (isMe) { //my own profile
            holder.iv_like.setVisibility(View.GONE);
        } else {
            holder.iv_like.setVisibility(View.GONE);
        }
        // isLiked returns an int, and only the value 1 picks the liked icon.
        if (content.isLiked() == 1) {
            holder.iv_like.setImageResource(R.drawable.ic_liked);
        } else {
            holder.iv_like.setImageResource(R.drawable.ic_unliked);
        }

        // Exact MIME match: only "video/mp4" shows the video badge, and any other type hides it.
        if ("video/mp4".equals(content.getType())) {
            holder.iv_video.setVisibility(View.VISIBLE);
        } else {
            holder.iv_video.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the list reference and rebinds every row.
     */
    public void setData(List<Content> data) {
        this.data = data;

        notifyDataSetChanged();
    }

    /**
     * index must be within the current list, and the list must support set. Only that row is
     * rebound, so it picks up the new lock state.
     */
    public void unlockContent(int index, Content content) {
        data.set(index, content);
        notifyItemChanged(index);
    }

    /**
     * Its constructor binds the four image views through
     * ProfileGalleryAdapter$ItemHolder_ViewBinding.
     */
    public static class ItemHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.iv_image)
        public ImageView iv_image;

        @BindView(R.id.iv_lock)
        public ImageView iv_lock;

        @BindView(R.id.iv_video) public ImageView iv_video;

        @BindView(R.id.iv_like)
        public ImageView iv_like;

        public ItemHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
