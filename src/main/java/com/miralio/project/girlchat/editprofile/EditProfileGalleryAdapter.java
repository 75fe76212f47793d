/*
 * Renders a profile gallery of Content items in a RecyclerView, with a browse mode and an edit
 * mode in which rows show a check icon and are selected by id. An upload is shown as a null entry
 * at index 0 that binds as a grey tile with a progress bar. setProgress creates and updates that
 * entry, and addData replaces it with the finished item. Partial rebinds carry integer payloads,
 * so selection and progress changes touch only the affected views and do not reload images.
 */
package com.miralio.project.girlchat.editprofile;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.miralio.project.girlchat.bean.Content;
import com.lovesun.whistalk.R;

import app.core.GlideProvider;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class EditProfileGalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The payload codes are read back from the payload list, while the two modes are compared only
     * against the mode field.
     */
    private static final int PROGRESS_PAYLOAD = 0;
    private static final int TOGGLE_PAYLOAD = 1;
    public static final int MODE_BROWSE = 2;
    public static final int MODE_EDIT = 3;
    private Context context;
    private List<Content> data;
    private List<String> selectedDataIds;
    /**
     * Holds -1 until the first setProgress, and the progress payload resets it to -1 once a bound
     * value reaches 100.
     */
    private int progress = -1;
    /**
     * True while data.get(0) is the null upload slot; setProgress sets it and addData clears it.
     */
    private boolean progressPlaceholder = false;
    private int mode = MODE_BROWSE;

    public EditProfileGalleryAdapter(Context context, List<Content> data) {
        this.context = context;
        this.data = data;
        this.selectedDataIds = new LinkedList<>();
    }

    public void setData(List<Content> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    /**
     * Flips whether the row's id is selected. An unselected id is added, so in edit mode the row
     * redraws with ic_check, and a second call removes it. The position must hold a real item
     * rather than the upload slot.
     */
    public void toggleSelection(int position) {
        String id = data.get(position).getId();
        if (selectedDataIds.contains(id)) {
            selectedDataIds.remove(id);
        } else {
            selectedDataIds.add(id);
        }
        notifyItemChanged(position, TOGGLE_PAYLOAD);
    }

    /**
     * Only empties the id list, so visible check icons keep their look until those rows are
     * rebound.
     */
    public void clearSelections() {
        selectedDataIds.clear();
    }

    /**
     * Uses the iterator so items can be removed during the walk, and drops each matched id from
     * the selection; selected ids with no matching item stay in the list.
     */
    public void removeSelectedData() {
        Iterator<Content> it = data.iterator();

        while(it.hasNext()) {
            Content content = it.next();
            if (selectedDataIds.contains(content.getId())) {
                selectedDataIds.remove(content.getId());
                it.remove();
            }
        }

        notifyDataSetChanged();
    }

    public void addData(Content content) {
        if (progressPlaceholder) {
            data.set(0, content);
            notifyItemChanged(0);
        } else {
            data.add(0, content);
            notifyItemInserted(0);
        }
        progressPlaceholder = false;
    }

    public void removeData(int position) {
        data.remove(position);
        notifyItemRemoved(position);
        // Rows after the removed one shift up and are rebound. For example, removing position 2
        // from five items leaves four and rebinds positions 2 and 3; removing the last row skips
        // this because position then equals size.
        if (position != data.size()) {
            notifyItemRangeChanged(position, data.size() - position);
        }
    }

    /**
     * Returns the live list the adapter renders, including the null upload slot while one is
     * showing.
     */
    public List<Content> getContents() {
        return data;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
        // Rebinds every row with TOGGLE_PAYLOAD, so only check icons change with the mode.
        notifyItemRangeChanged(0, data.size(), TOGGLE_PAYLOAD);
    }

    public List<String> getSelectedDataIds() {
        return selectedDataIds;
    }

    /**
     * The first call inserts the null slot, whose full bind shows the bar; later calls only rebind
     * row 0 with PROGRESS_PAYLOAD.
     */
    public void setProgress(int progress) {
        this.progress = progress;

        if (progressPlaceholder) {
            notifyItemChanged(0, PROGRESS_PAYLOAD);
        } else {
            data.add(0, null);
            notifyItemInserted(0);
            progressPlaceholder = true;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view is inflated without a parent, so the layout params are set here: full row width
        // and content height.
        View view = LayoutInflater.from(context).inflate(R.layout.profile_gallery_item, null);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new EditProfileGalleryAdapter.ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        EditProfileGalleryAdapter.ItemHolder holder = (EditProfileGalleryAdapter.ItemHolder) viewHolder;
        Content item = data.get(position);

        if (item == null) {
            holder.iv_action_select.setVisibility(View.GONE);
            holder.iv_image.setImageDrawable(new ColorDrawable(Color.parseColor("#f1f1f2")));
            holder.iv_video.setVisibility(View.GONE);
            holder.pb_upload.setProgress(progress);
            holder.pb_upload.setVisibility(View.VISIBLE);
        }
        else {
            String thumbnailUrl = item.getThumbnailUrl();

            // Falls back to the full url when the thumbnail url is null or empty.
            GlideProvider.with(context)
                    .load(TextUtils.isEmpty(thumbnailUrl) ? item.getUrl() : thumbnailUrl)
                    .placeholder(R.drawable.bg_placehold)
                    .centerCrop()
                    .into(holder.iv_image);

            holder.pb_upload.setVisibility(View.GONE);

            if ("video/mp4".equals(item.getType())) {
                holder.iv_video.setVisibility(View.VISIBLE);
            } else {
                holder.iv_video.setVisibility(View.GONE);
            }

            // For any other mode value, the selection icon keeps whatever visibility the recycled
            // holder last had.
            switch (mode) {
                case MODE_BROWSE:
                    holder.iv_action_select.setVisibility(View.GONE);
                    break;
                case MODE_EDIT:
                    holder.iv_action_select.setVisibility(View.VISIBLE);
                    if (selectedDataIds.contains(item.getId())) {
                        holder.iv_action_select.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_check));
                    } else {
                        holder.iv_action_select.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_hollow_check));
                    }
                    break;
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position, @NonNull List<Object> payloads) {
        // With no payload this does a full bind; otherwise only the first payload is read, and it
        // must be one of the two integer codes.
        if (payloads.isEmpty()) {
            onBindViewHolder(viewHolder, position);
        } else {
            EditProfileGalleryAdapter.ItemHolder holder = (EditProfileGalleryAdapter.ItemHolder) viewHolder;
            Content item = data.get(position);
            int payload = (int) payloads.get(0);

            switch (payload) {
                case TOGGLE_PAYLOAD:
                    // The upload slot has no selection icon, so a mode change leaves it untouched.
                    if (item == null) {
                        break;
                    }
                    switch (mode) {
                        case MODE_BROWSE:
                            holder.iv_action_select.setVisibility(View.GONE);
                            break;
                        case MODE_EDIT:
                            holder.iv_action_select.setVisibility(View.VISIBLE);
                            if (selectedDataIds.contains(item.getId())) {
                                holder.iv_action_select.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_check));
                            } else {
                                holder.iv_action_select.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_hollow_check));
                            }
                            break;
                    }
                    break;
                case PROGRESS_PAYLOAD:
                    holder.iv_action_select.setVisibility(View.GONE);
                    holder.pb_upload.setProgress(progress);
                    // Once a value of 100 or more has been shown, the field falls back to -1. For
                    // example, 100 sets the bar to 100 and the field to -1, while 57 stays 57.
                    progress = progress < 100 ? progress : -1;
                    break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * ButterKnife.bind fills the four fields through the generated binding and fails at
     * construction if the row layout lacks any of them.
     */
    public static class ItemHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_image) public ImageView iv_image;

        @BindView(R.id.iv_action_select) public ImageView iv_action_select;

        @BindView(R.id.iv_video) public ImageView iv_video;

        @BindView(R.id.pb_upload) public ProgressBar pb_upload;

        public ItemHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
