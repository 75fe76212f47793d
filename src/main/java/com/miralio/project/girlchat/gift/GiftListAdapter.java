/*
 * Shows a list of gifts, each row with a name, a points value, an image read from assets and a
 * progress bar that can be run on demand. Full binds go through bindGift. notifyProgress posts a
 * non-empty payload, so the partial bind path only restarts that row's five-second progress
 * animation and leaves its text and image as they are. replaceData swaps the whole list and
 * redraws every row.
 */
package com.miralio.project.girlchat.gift;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.miralio.project.girlchat.bean.Gift;
import com.google.gson.internal.$Gson$Preconditions;
import com.lovesun.whistalk.R;

import app.util.AppInfo;

import java.util.List;

public class GiftListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;

    /**
     * Read by getItemCount and both bind methods, and replaced as a whole by setList.
     */
    private List<Gift> data;

    public GiftListAdapter(Context context, List<Gift> data) {
        this.context = context;
        this.data = data;
    }

    /**
     * Rejects null with an exception before assigning, so a null list passed here fails at once
     * instead of at the next getItemCount call.
     */
    private void setList(List<Gift> data) {
        this.data = $Gson$Preconditions.checkNotNull(data);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public void notifyProgress(int position) {
        // The payload makes the bound item restart its progress animation
        notifyItemChanged(position, 0);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((ItemHolder) holder).bindGift(data.get(position));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The parent is used for the layout params, but the row is not attached, because
        // RecyclerView attaches rows itself.
        final View view = LayoutInflater.from(context).inflate(R.layout.gift_list_item, parent, false);
        view.setLayoutParams(new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT
        ));
        return new ItemHolder(view);
    }

    public void replaceData(List<Gift> data) {
        setList(data);
        notifyDataSetChanged();
    }

    /**
     * With no payload this falls back to the full bind above. Any payload, such as the 0 sent by
     * notifyProgress, only restarts the progress animation.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
            return;
        }
        ((ItemHolder) holder).startProgressAnimation();
    }

    public static class ItemHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_gift_name)
        public TextView tv_gift_name;

        @BindView(R.id.tv_gift_points)
        public TextView tv_gift_points;

        @BindView(R.id.iv_gift)
        public ImageView iv_gift;

        @BindView(R.id.progress_bar)
        public ProgressBar progress_bar;

        @BindView(R.id.group_progress)
        public Group group_progress;

        /**
         * Kept so that a repeated start can cancel the running animation; it is null until the
         * first start.
         */
        public ObjectAnimator progressAnimator = null;

        public ItemHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bindGift(Gift gift) {
            tv_gift_name.setText(gift.getGiftName());
            tv_gift_points.setText(String.valueOf(gift.getGiftPoints()));
            // The asset path comes from the gift id, so id 12 loads gift/12.png.
            iv_gift.setImageDrawable(AppInfo.loadAssetDrawable(iv_gift.getContext(), String.format("gift/%s.png", gift.getGiftId())));
        }

        public void startProgressAnimation() {
            if (progressAnimator != null) {
                // Drop the listener first so the cancelled run does not hide the progress group
                progressAnimator.removeAllListeners();
                progressAnimator.cancel();
            }
            // Animates the bar's progress property from 0 to 100 at a constant rate over 5000 ms,
            // so 2.5 s in, the bar reads 50.
            progressAnimator = ObjectAnimator.ofInt(progress_bar, "progress", 0, 100);
            progressAnimator.setDuration(5000);
            progressAnimator.setInterpolator(new LinearInterpolator());
            progressAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    group_progress.setVisibility(View.GONE);
                }
            });
            // The group is shown before the start and hidden again by the end listener when a run
            // completes.
            group_progress.setVisibility(View.VISIBLE);
            progressAnimator.start();
        }
    }
}
