/*
 * Feeds a RecyclerView with live-stream chat rows held in an in-memory list capped at 200 entries.
 * addMessage appends a message and trims the oldest. getItemViewType maps each message's uiType to
 * a layout resource id, onCreateViewHolder inflates that layout into the matching holder, and
 * onBindViewHolder dispatches by holder class to that holder's bind. The holders are non-static
 * inner classes, so at bind time they all read the adapter's shared context, textSize and
 * listener. A call to setTextSize rebinds every row with the new size.
 */
package com.miralio.project.girlchat.streaming;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.miralio.project.girlchat.bean.StreamingMessage;
import com.lovesun.whistalk.R;

import java.util.ArrayList;
import java.util.List;

public class StreamingMessageAdapter extends RecyclerView.Adapter {
    public Context context;
    /**
     * Holds the rows in display order, oldest at index 0. Every position the RecyclerView passes
     * in indexes straight into this list.
     */
    public List<StreamingMessage> messages;
    /**
     * Passed to TextView.setTextSize(float), which reads it in scaled pixels. It defaults to 14
     * until setTextSize changes it.
     */
    public int textSize = 14;
    /**
     * Called from the audience and streamer rows when their text is tapped. setListener must have
     * supplied it before such a tap.
     */
    public MessageClickListener listener;

    public StreamingMessageAdapter(Context context) {
        this.context = context;
        this.messages = new ArrayList<>();
    }

    /**
     * Keeps at most 200 rows on screen. With 200 rows present, the row at index 0 is removed and
     * the new message lands at index 199, so the count stays 200.
     */
    public void addMessage(StreamingMessage message) {
        if(getItemCount() >= 200) {
            messages.remove(0);
            notifyItemRemoved(0);
            // After the removal notice, this also tells the RecyclerView to redraw every row,
            // since each remaining row's position has shifted down by one.
            notifyDataSetChanged();
        }
        // The insert position is read before add, so it equals the new message's index. For
        // example, 5 existing rows give position 5.
        int positionStart = messages.size();
        messages.add(message);
        notifyItemInserted(positionStart);
    }

    /**
     * Rebinding all rows is required because each holder applies textSize only inside bind, so
     * existing views keep their old size until rebound.
     */
    public void setTextSize(int size) {
        this.textSize = size;
        notifyDataSetChanged();
    }

    public void setListener(MessageClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return this.messages.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Uses the layout resource id as the view type. That lets onCreateViewHolder switch on the
        // same ids and inflate exactly that layout.
        switch (messages.get(position).uiType) {
            case TITLE:
                return R.layout.streaming_message_title_item;
            case AUDIENCE_CHAT:
                return R.layout.streaming_message_audience_item;
            case GIFT:
                return R.layout.streaming_message_gift_item;
            case SYSTEM:
                return R.layout.streaming_message_system_item;
            case HINT:
                return R.layout.streaming_message_prompt_item;
            case RULE:
                return R.layout.streaming_message_policy_item;
            case STREAMER_CHAT:
                return R.layout.streaming_message_streamer_item;
            // A uiType not listed here falls back to the base adapter's type, which is 0.
            // onCreateViewHolder has no case for 0 and throws on it.
            default:
                return super.getItemViewType(position);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        StreamingMessage message = messages.get(position);
        // Dispatch goes by holder class, not by view type, because each holder was created to
        // match its layout. A holder of any other class is left unbound.
        if (holder instanceof StreamingMessagePolicyViewHolder) {
            ((StreamingMessagePolicyViewHolder) holder).bind(message);
        } else if (holder instanceof StreamingMessagePromptViewHolder) {
            ((StreamingMessagePromptViewHolder) holder).bind(message);
        } else if (holder instanceof StreamingMessageStreamerViewHolder) {
            ((StreamingMessageStreamerViewHolder) holder).bind(message);
        } else if (holder instanceof StreamingMessageTitleViewHolder) {
            ((StreamingMessageTitleViewHolder) holder).bind(message);
        } else if (holder instanceof StreamingMessageAudienceViewHolder) {
            ((StreamingMessageAudienceViewHolder) holder).bind(message);
        } else if (holder instanceof StreamingMessageSystemViewHolder) {
            ((StreamingMessageSystemViewHolder) holder).bind(message);
        } else if (holder instanceof StreamingMessageGiftViewHolder) {
            ((StreamingMessageGiftViewHolder) holder).bind(message);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the adapter's own context rather than the parent's. Passing false for
        // attachToRoot lets the RecyclerView attach the view itself.
        LayoutInflater inflater = LayoutInflater.from(context);
        switch (viewType) {
            case R.layout.streaming_message_title_item:
                return new StreamingMessageTitleViewHolder(inflater.inflate(R.layout.streaming_message_title_item, parent, false));
            case R.layout.streaming_message_system_item:
                return new StreamingMessageSystemViewHolder(inflater.inflate(R.layout.streaming_message_system_item, parent, false));
            case R.layout.streaming_message_audience_item:
                return new StreamingMessageAudienceViewHolder(inflater.inflate(R.layout.streaming_message_audience_item, parent, false));
            case R.layout.streaming_message_prompt_item:
                return new StreamingMessagePromptViewHolder(inflater.inflate(R.layout.streaming_message_prompt_item, parent, false));
            case R.layout.streaming_message_gift_item:
                return new StreamingMessageGiftViewHolder(inflater.inflate(R.layout.streaming_message_gift_item, parent, false));
            case R.layout.streaming_message_policy_item:
                return new StreamingMessagePolicyViewHolder(inflater.inflate(R.layout.streaming_message_policy_item, parent, false));
            case R.layout.streaming_message_streamer_item:
                return new StreamingMessageStreamerViewHolder(inflater.inflate(R.layout.streaming_message_streamer_item, parent, false));
            default:
                throw new IllegalArgumentException("Unknown viewType: " + viewType);
        }
    }

    /**
     * Receives the StreamingMessage behind a tapped audience or streamer chat row.
     */
    public interface MessageClickListener {
        void onMessageClick(StreamingMessage message);
    }

    /**
     * Shows a viewer's chat line as the nickname, a space, then the text, with the nickname
     * tinted.
     */
    public class StreamingMessageAudienceViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_message)
        public TextView tv_message;

        public StreamingMessageAudienceViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        private void handleClick(StreamingMessage message, View view) {
            listener.onMessageClick(message);
        }

        /**
         * The click listener is set again on each bind, so a recycled view always reports the
         * message it currently shows.
         */
        public void bind(StreamingMessage message) {
            String chatText = message.nickname + " " + message.text;
            Spannable spanText = new SpannableString(chatText);
            // The span covers characters 0 up to nickname.length(), which is exactly the nickname
            // prefix because chatText starts with it. For example, nickname "Ann" and text "hi"
            // give "Ann hi", and characters 0 to 3 are tinted yellow.
            spanText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.bright_yellow)), 0, message.nickname.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv_message.setTextSize(textSize);
            tv_message.setText(spanText);
            tv_message.setOnClickListener(view -> handleClick(message, view));
        }
    }

    public class StreamingMessageGiftViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_message)
        public TextView tv_message;

        public StreamingMessageGiftViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bind(StreamingMessage message) {
            tv_message.setTextSize(textSize);
            // Fills a string resource with the sender's nickname and the gift's name. The text has
            // no span and the row has no click handling.
            tv_message.setText(context.getString(R.string.streaming_sent_gift_message, message.nickname, message.gift.getGiftName()));
        }
    }

    public class StreamingMessagePolicyViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_message)
        public TextView tv_message;

        public StreamingMessagePolicyViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bind(StreamingMessage message) {
            tv_message.setTextSize(textSize);
            tv_message.setText(message.text);
        }
    }

    public class StreamingMessagePromptViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_message)
        public TextView tv_message;

        public StreamingMessagePromptViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bind(StreamingMessage message) {
            tv_message.setTextSize(textSize);
            tv_message.setText(message.text);
        }
    }

    /**
     * Same layout of nickname plus text as the audience row, tinted pink instead of yellow, and
     * tappable through the shared listener.
     */
    public class StreamingMessageStreamerViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_message)
        public TextView tv_message;

        public StreamingMessageStreamerViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        private void handleClick(StreamingMessage message, View view) {
            listener.onMessageClick(message);
        }

        public void bind(StreamingMessage message) {
            String chatText = message.nickname + " " + message.text;
            Spannable spanText = new SpannableString(chatText);
            spanText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.barbie_pink)), 0, message.nickname.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv_message.setTextSize(textSize);
            tv_message.setText(spanText);
            tv_message.setOnClickListener(view -> handleClick(message, view));
        }
    }

    public class StreamingMessageTitleViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_message)
        public TextView tv_message;

        public StreamingMessageTitleViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bind(StreamingMessage message) {
            // Builds the line from a string resource formatted with the nickname and the message
            // text.
            String chatText = context.getString(R.string.streaming_title, message.nickname, message.text);
            Spannable spanText = new SpannableString(chatText);
            // Tints the first nickname.length() characters of the formatted string. This marks the
            // nickname only when the resource's format places it first.
            spanText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.barbie_pink)), 0, message.nickname.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv_message.setTextSize(textSize);
            tv_message.setText(spanText);
        }
    }

    /**
     * Shows the raw message text at the shared size, with no styling or click handling, like the
     * policy and prompt rows.
     */
    public class StreamingMessageSystemViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_message)
        public TextView tv_message;

        public StreamingMessageSystemViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bind(StreamingMessage message) {
            tv_message.setTextSize(textSize);
            tv_message.setText(message.text);
        }
    }
}
