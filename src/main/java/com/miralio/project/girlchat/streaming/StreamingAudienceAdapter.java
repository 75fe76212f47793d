/*
 * RecyclerView adapter that lists a stream's viewers as round avatar thumbnails. addAll and
 * removeByUserId change the backing list and then ask for a full redraw, and AudienceViewHolder
 * binds each row.
 */
package com.miralio.project.girlchat.streaming;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.miralio.project.girlchat.bean.Audience;

import app.core.common.base.binding.ItemAudienceBinding;
import app.core.GlideProvider;

import java.util.LinkedList;
import java.util.List;

public class StreamingAudienceAdapter
        extends RecyclerView.Adapter<StreamingAudienceAdapter.AudienceViewHolder>
{

    private List<Audience> audiences;

    public StreamingAudienceAdapter() {
        audiences = new LinkedList<>();
    }

    @NonNull @Override public AudienceViewHolder onCreateViewHolder(
            @NonNull
                    ViewGroup parent,
            int viewType
    ) {
        ItemAudienceBinding itemBinding = ItemAudienceBinding.inflate(
                LayoutInflater.from(parent.getContext()),
                parent,
                false
        );
        return new AudienceViewHolder(itemBinding);
    }

    @Override
    public void onBindViewHolder(
            @NonNull
                    AudienceViewHolder holder,
            int position
    ) {
        holder.bind(audiences.get(position));
    }

    @Override public int getItemCount() {
        return audiences.size();
    }

    /**
     * Returns the backing list itself, not a copy.
     */
    public List<Audience> getAudiences() {
        return audiences;
    }

    public void addAll(List<Audience> added) {
        // Duplicates are skipped through contains, which relies on Audience.equals; an item
        // already present is not updated.
        for (Audience audience : added) {
            if (!audiences.contains(audience)) {
                audiences.add(audience);
            }
        }
        notifyDataSetChanged();
    }

    public void removeByUserId(String userId) {
        // Only the first audience with a matching user id is removed; the break also ends the loop
        // right after the removal shifts the later indices.
        for (int i = 0; i < audiences.size(); i++) {
            if (audiences.get(i).getUserId().equals(userId)) {
                audiences.remove(i);
                notifyDataSetChanged();
                break;
            }
        }
    }

    public static class AudienceViewHolder extends RecyclerView.ViewHolder {
        public final ItemAudienceBinding binding;

        public AudienceViewHolder(ItemAudienceBinding itemBinding) {
            super(itemBinding.getRoot());
            this.binding = itemBinding;
        }

        /**
         * Only the avatar is bound, loaded through GlideProvider and circle-cropped.
         */
        public void bind(Audience audience) {
            GlideProvider.with(binding.getRoot().getContext())
                    .load(audience.getAvatarThumbnail())
                    .circleCrop()
                    .into(binding.ivAvatar);
        }
    }
}
