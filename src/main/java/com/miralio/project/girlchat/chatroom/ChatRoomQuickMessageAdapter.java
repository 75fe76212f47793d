/*
 * Shows a list of quick-message strings in a RecyclerView, one text view per row. Every row uses
 * the same layout and ItemHolder, and onBindViewHolder only sets the row's text from the list.
 */
package com.miralio.project.girlchat.chatroom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lovesun.whistalk.R;

import java.util.List;

public class ChatRoomQuickMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static class ItemHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_quick_message)
        public TextView tv_quick_message;

        public ItemHolder(View itemView) {
            super(itemView);
            // Fills tv_quick_message through its view binding; this must happen before
            // onBindViewHolder uses the field.
            ButterKnife.bind(this, itemView);
        }
    }

    private final Context context;
    private List<String> data;

    public ChatRoomQuickMessageAdapter(Context context, List<String> data) {
        this.context = context;
        // The list is kept as given, so changes the caller makes to it appear once the adapter is
        // notified.
        this.data = data;
    }

    @Override
    public int getItemCount() {
        return this.data.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((ItemHolder) holder).tv_quick_message.setText(this.data.get(position));
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with no parent discards the layout root's own layout params, so wrap-content
        // params are set explicitly on the next line.
        View view = LayoutInflater.from(this.context).inflate(R.layout.chat_quick_message_item, null);
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new ItemHolder(view);
    }
}
