/*
 * Shows call log entries as RecyclerView rows, each with a name and repeat count, a time, a
 * circular avatar, a status icon and a block marker. addAll and clearAll change the list passed
 * in, in place, and then notify the RecyclerView so that rows are redrawn. getUserId reads the
 * same list by position. Row views are inflated once per holder and refilled in onBindViewHolder
 * from the entry at that position.
 */
package com.miralio.project.girlchat.home.callhistory;

import android.content.Context;
import android.content.res.Resources;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.miralio.project.girlchat.bean.CallLog;
import com.lovesun.whistalk.R;

import app.util.AppInfo;
import app.core.GlideProvider;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;

import java.util.List;
import java.util.Locale;

public class CallHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * The caller's list is kept by reference, not copied, so any change made to it elsewhere needs
     * a matching notify call on this adapter.
     */
    private List<CallLog> data;

    public CallHistoryAdapter(Context context, List<CallLog> data) {
        this.context = context;
        this.data = data;
    }

    public void addAll(List<CallLog> logList) {
        // The index of the first new row is taken before adding. For example, with 3 rows and 2
        // new logs, positions 3 and 4 are reported as inserted.
        int beginIndex = data.size();
        data.addAll(logList);
        notifyItemRangeInserted(beginIndex, logList.size());
    }

    public void clearAll() {
        // No finer range is reported after a clear, so every visible row is rebound.
        data.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public String getUserId(int position) {
        // The position must be a valid index into the list, or List.get throws.
        return data.get(position).getUserId();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        CallLog item = data.get(position);
        final ItemHolder vh = (ItemHolder) holder;

        String nickname = item.getNickname();
        int count = item.getCount();

        // Repeated calls show a count after the name, so "abc" with a count of 3 becomes "abc
        // (3)". A count of 1 or less leaves the name as it is.
        if (count > 1) {
            nickname = String.format(Locale.getDefault(), "%s (%d)", nickname, item.getCount());
        }

        vh.tv_nickname.setText(nickname);

        long timestamp = item.getTimestamp();
        // Calls from today show only the clock time, and older calls only the month and day.
        String format = "MM/dd";
        if (DateUtils.isToday(timestamp)) {
            format = "HH:mm";
        }
        vh.tv_timestamp.setText(AppInfo.formatDate(timestamp, format));
        // The thumbnail is cropped to a circle, with a placeholder while it loads and the logo if
        // loading fails.
        GlideProvider.with(context)
                .load(item.getThumbnail())
                .error(R.drawable.logo)
                .placeholder(R.drawable.placeholder_avatar)
                .transform(new CircleCrop())
                .into(vh.iv_photo);

        vh.tv_type.setText(item.getLogDescription());
        // The theme attribute is resolved to a resource id on every bind, and that color is then
        // read for the missed-call case below.
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        theme.resolveAttribute(R.attr.colorOnSecondary, typedValue, true);
        int red_color = ContextCompat.getColor(context, typedValue.resourceId);
        // The log type chooses the status icon and the name color. Only a missed call uses the
        // theme color.
        switch (item.getLogType()) {
            case CallLog.CALL_LOG_TYPE_OUTGOING:
                vh.iv_status.setImageResource(R.drawable.ic_dial_out);
                vh.tv_nickname.setTextColor(ContextCompat.getColor(context, R.color.dark_gray));
                break;
            case CallLog.CALL_LOG_TYPE_INCOMING:
                vh.iv_status.setImageResource(R.drawable.ic_dial_in);
                vh.tv_nickname.setTextColor(ContextCompat.getColor(context, R.color.dark_gray));
                break;
            case CallLog.CALL_LOG_TYPE_MISSING:
                vh.iv_status.setImageResource(R.drawable.ic_missed_call);
                vh.tv_nickname.setTextColor(red_color);
                break;
            case CallLog.CALL_LOG_TYPE_PAIR:
                vh.iv_status.setImageResource(R.drawable.ic_vs_phone);
                vh.tv_nickname.setTextColor(ContextCompat.getColor(context, R.color.dark_gray));
                break;
        }

        // This is set on every bind because holders are recycled and may still show a previous
        // row's marker.
        vh.iv_block.setVisibility(item.isBlock() ? View.VISIBLE : View.GONE);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The parent is passed for layout params but the view is not attached, because
        // RecyclerView attaches it itself.
        View view = LayoutInflater.from(context).inflate(R.layout.call_history_item, parent, false);
        return new ItemHolder(view);
    }

    /**
     * ButterKnife fills the annotated fields in the constructor, so they are ready to use as soon
     * as the holder exists.
     */
    public static class ItemHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_nickname)
        public TextView tv_nickname;

        @BindView(R.id.iv_photo)
        public ImageView iv_photo;

        @BindView(R.id.iv_block)
        public ImageView iv_block;

        @BindView(R.id.tv_type)
        public TextView tv_type;

        @BindView(R.id.iv_status)
        public ImageView iv_status;

        @BindView(R.id.tv_timestamp)
        public TextView tv_timestamp;

        public ItemHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
