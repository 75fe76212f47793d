/*
 * Shows a list of string labels as RecyclerView rows, using a switch row for three specific labels
 * and a plain button row for every other label. getItemViewType classifies each row by its label,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder dispatches on the holder's
 * class to set the label and, for switch rows, the checked state. setNotification stores three
 * nullable flags that bindSwitchView reads whenever those rows are bound.
 */
package com.miralio.project.girlchat.home.mypage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lovesun.whistalk.R;

import java.util.List;

public class MyPageListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    /**
     * The caller's list is kept by reference, and item count, positions and labels are all read
     * straight from it.
     */
    private List<String> labels;
    /**
     * Null means the state is not yet known. While a flag is null, the matching switch is left as
     * it is when bound.
     */
    private Boolean enablePushNotification = null;
    private Boolean enableCallingNotification = null;
    private Boolean isCallVideo = null;
    public enum ITEM_TYPE {
        ITEM_TYPE_SWITCH, ITEM_TYPE_BUTTON
    }
    public MyPageListAdapter(Context context, List<String> titles) {
        this.context = context;
        this.labels = titles;
    }

    /**
     * Stores the three states and then refreshes only positions 1 and 2 (start 1, count 2). Switch
     * rows at any other position show the new values only when they are next bound.
     */
    public void setNotification(Boolean enablePushNotification, Boolean enableCallingNotification, Boolean isCallVideo) {
        this.enablePushNotification = enablePushNotification;
        this.enableCallingNotification = enableCallingNotification;
        this.isCallVideo = isCallVideo;
        notifyItemRangeChanged(1, 2);
    }

    @Override
    public int getItemCount() {
        return labels.size();
    }
    public String getLabel(int position) {
        return labels.get(position);
    }

    @Override
    public int getItemViewType(int position){
        String label = labels.get(position);
        if("視訊聊天".equals(label) || "來電通知".equals(label) || "推播通知".equals(label)) {
            return ITEM_TYPE.ITEM_TYPE_SWITCH.ordinal();
        }
        return ITEM_TYPE.ITEM_TYPE_BUTTON.ordinal();
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Holders are told apart by class, which matches the layout chosen in onCreateViewHolder.
        // Any other holder type is left unbound.
        if(holder instanceof SwitchHolder) {
            SwitchHolder switchHolder = (SwitchHolder)holder;
            bindSwitchView(position, switchHolder);
        } else if(holder instanceof ButtonHolder) {
            ButtonHolder buttonHolder =(ButtonHolder)holder;
            bindButtonView(position, buttonHolder);
        }
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType == ITEM_TYPE.ITEM_TYPE_SWITCH.ordinal()) {
            View view = setupView(R.layout.mypage_list_switch);
            return new SwitchHolder(view);
        }
        View view = setupView(R.layout.mypage_list_button);
        return new ButtonHolder(view);
    }
    private void bindButtonView(int position, ButtonHolder holder) {
        String label = labels.get(position);
        holder.tv_label.setText(label);
    }
    /**
     * When a flag is null, setChecked is skipped, so a recycled holder keeps the checked state
     * from its previous row.
     */
    private void bindSwitchView(int position, SwitchHolder holder) {
        String label = labels.get(position);
        holder.tv_label.setText(label);
        if("視訊聊天".equals(label)) {
            if(isCallVideo != null) {
                if(isCallVideo)
                    holder.switch_btn.setChecked(true);
                else
                    holder.switch_btn.setChecked(false);
            }
        } else if("來電通知".equals(label)) {
            if(enableCallingNotification != null) {
                if(enableCallingNotification)
                    holder.switch_btn.setChecked(true);
                else
                    holder.switch_btn.setChecked(false);
            }
        } else if("推播通知".equals(label)) {
            if(enablePushNotification != null) {
                if(enablePushNotification)
                    holder.switch_btn.setChecked(true);
                else
                    holder.switch_btn.setChecked(false);
            }
        }
    }
    private View setupView(int layoutResId) {
        // Inflating with a null parent discards the layout params of the XML root, so full-width,
        // wrap-height RecyclerView params are set explicitly.
        View view = LayoutInflater.from(context).inflate(layoutResId, null);
        view.setLayoutParams(
                new RecyclerView.LayoutParams(
                        RecyclerView.LayoutParams.MATCH_PARENT,
                        RecyclerView.LayoutParams.WRAP_CONTENT
                )
        );
        return view;
    }
    public static class SwitchHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_label)
        public TextView tv_label;

        @BindView(R.id.switch_btn)
        public Switch switch_btn;
        public SwitchHolder(View view) {
            super(view);
            // ButterKnife.bind fills the @BindView fields right after super(), so they are already
            // set before any onBindViewHolder call.
            ButterKnife.bind(this, view);
        }
    }
    public static class ButtonHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_label)
        public TextView tv_label;

        @BindView(R.id.layout)
        public View layout_setting;
        public ButtonHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
