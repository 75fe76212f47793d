package com.miralio.project.girlchat.home.messages;

import android.widget.ImageView;

import com.miralio.project.girlchat.bean.ChatRoom;
import com.miralio.project.girlchat.bean.Message;
import com.miralio.project.girlchat.pubnub.PubNubManager;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lovesun.whistalk.R;

import app.core.GlideProvider;
import app.util.AppInfo;

import java.util.List;

/**
 * Chat room rows, newest first. Each row shows the first member's name, avatar and on-air state,
 * so every room needs at least one member.
 */
public class MessageAdapter extends BaseQuickAdapter<ChatRoom, BaseViewHolder> {

    public MessageAdapter() {
        super(R.layout.messages_list_item, null);
    }


    /**
     * Resets the badge on every entry with this id, not just the first. The id must not be null.
     */
    public void clearUnreadById(String id) {
        List<ChatRoom> data = getData();
        for (int i = 0; i < data.size(); i++) {
            if (id.equals(data.get(i).getId())) {
                data.get(i).resetUnreadCount();
                notifyItemChanged(i);
            }
        }
    }

    /**
     * Finds the room through ChatRoom.equals.
     */
    public void remove(ChatRoom chatRoom) {
        remove(getData().indexOf(chatRoom));
    }


    /**
     * Moves the room for an incoming message to the top of the list. An unknown room is inserted
     * with a badge of 1.
     */
    public void syncChatRoom(ChatRoom chatRoom) {
        List<ChatRoom> data = getData();
        int index = data.indexOf(chatRoom);
        String myUserId = chatRoom.getMessage().getFromId();
        String chatRoomMemberUserId;
        if (index != -1) {
            ChatRoom old = data.get(index);
            chatRoomMemberUserId = old.getMembers().get(0).getUserId();
            // Keeps the existing entry and only swaps in the new message when that channel is open
            // or the sender is not the first member. Otherwise the incoming object replaces it
            // with the badge raised by one, e.g. 3 becomes 4.
            if (PubNubManager.isCurrentChannel(myUserId) || !chatRoomMemberUserId.equals(myUserId)) {
                old.setMessage(chatRoom.getMessage());
                chatRoom = old;
            } else {
                //set unread count
                chatRoom.setBadge(old.getBadge() + 1);
            }

            // A room already on top is refreshed in place. Any other room is removed and re-added
            // at 0 so it moves up.
            if (index == 0) {
                setData(0, chatRoom);
                notifyItemChanged(0);
            } else {
                remove(index);
                addData(0, chatRoom);
            }
        } else {
            chatRoom.setBadge(1);
            addData(0, chatRoom);
            // Marks load-more as finished after the insert.
            loadMoreEnd();
        }
    }

    @Override
    public void convert(BaseViewHolder helper, ChatRoom chatRoom) {
        int unreadCount = chatRoom.getUnreadCount();
        Message message = chatRoom.getMessage();
        boolean onAir = chatRoom.getMembers().get(0).isOnAir();

        helper.setText(R.id.tv_nickname, chatRoom.getName())
                .setBackgroundRes(R.id.iv_photo, onAir ? R.drawable.shape_ring_2dp : 0)
                .setText(R.id.tv_message_body, chatRoom.getChatRoomBody())
                .setText(R.id.tv_badge, unreadCount > 99 ? "99+" : String.valueOf(unreadCount))
                .setVisible(R.id.tv_badge, unreadCount > 0)
                .setVisible(R.id.tv_live_tag, onAir);

        String timestamp;
        String messageDate = AppInfo.formatDate(message.getTimestamp(), "MM/dd");
        String today = AppInfo.formatDate(System.currentTimeMillis(), "MM/dd");

        // Messages from today show HH:mm; older ones show MM/dd.
        if (today.equals(messageDate)) {
            timestamp = AppInfo.formatDate(message.getTimestamp(), "HH:mm");
            helper.setText(R.id.tv_timestamp, timestamp);
        } else {
            helper.setText(R.id.tv_timestamp, messageDate);
        }

        GlideProvider.with(mContext)
                .load(chatRoom.getMembers().get(0).getThumbnail())
                .placeholder(R.drawable.placeholder_avatar)
                .circleCrop()
                .into((ImageView) helper.getView(R.id.iv_photo));

    }
}
