/* Stand-in for Agora RTM 1.x (io.agora.rtm; not served here): only the members this app calls. See RtmClient for how
 * channels behave in this process. */
package io.agora.rtm;

import java.util.ArrayList;
import java.util.List;

public class RtmChannel {

    private final RtmClient client;
    private final String channelId;
    final RtmChannelListener listener;
    private String joinedAs;
    private boolean released;

    RtmChannel(RtmClient client, String channelId, RtmChannelListener listener) {
        this.client = client;
        this.channelId = channelId;
        this.listener = listener;
    }

    public String getId() {
        return channelId;
    }

    public void join(ResultCallback<Void> callback) {
        synchronized (RtmClient.lock) {
            String userId = client.userId();
            if (released) {
                RtmClient.fail(callback, RtmStatusCode.JoinChannelError.JOIN_CHANNEL_ERR_NOT_INITIALIZED,
                        "channel released");
                return;
            }
            if (userId == null) {
                RtmClient.fail(callback, RtmStatusCode.JoinChannelError.JOIN_CHANNEL_ERR_USER_NOT_LOGGED_IN,
                        "not logged in");
                return;
            }
            if (joinedAs != null) {
                RtmClient.fail(callback, RtmStatusCode.JoinChannelError.JOIN_CHANNEL_ERR_ALREADY_JOINED,
                        "already joined");
                return;
            }
            RtmClient.ChannelState state = RtmClient.stateOf(channelId);
            List<RtmChannel> others = new ArrayList<>(state.members.values());
            state.members.put(userId, this);
            joinedAs = userId;
            RtmClient.succeed(callback, null);
            final RtmChannelMember me = new RtmChannelMember(userId, channelId);
            final int count = state.members.size();
            for (RtmChannel other : others) {
                final RtmChannelListener l = other.listener;
                RtmClient.post(() -> {
                    l.onMemberJoined(me);
                    l.onMemberCountUpdated(count);
                });
            }
            RtmClient.post(() -> listener.onMemberCountUpdated(count));
        }
    }

    public void leave(ResultCallback<Void> callback) {
        synchronized (RtmClient.lock) {
            if (client.userId() == null) {
                RtmClient.fail(callback, RtmStatusCode.LeaveChannelError.LEAVE_CHANNEL_ERR_USER_NOT_LOGGED_IN,
                        "not logged in");
                return;
            }
            if (joinedAs == null) {
                RtmClient.fail(callback, RtmStatusCode.LeaveChannelError.LEAVE_CHANNEL_ERR_NOT_IN_CHANNEL,
                        "not in channel");
                return;
            }
            leaveQuietly();
            RtmClient.succeed(callback, null);
        }
    }

    public void release() {
        synchronized (RtmClient.lock) {
            leaveQuietly();
            released = true;
            client.forget(this);
        }
    }

    /**
     * No size or rate limit is checked here, whereas the service rejects channel messages larger
     * than 32 KB.
     */
    public void sendMessage(RtmMessage message, SendMessageOptions options, ResultCallback<Void> callback) {
        synchronized (RtmClient.lock) {
            if (client.userId() == null) {
                RtmClient.fail(callback, RtmStatusCode.ChannelMessageError.CHANNEL_MESSAGE_ERR_USER_NOT_LOGGED_IN,
                        "not logged in");
                return;
            }
            if (joinedAs == null) {
                RtmClient.fail(callback, RtmStatusCode.ChannelMessageError.CHANNEL_MESSAGE_ERR_FAILURE,
                        "not in channel");
                return;
            }
            if (message == null || message.getText() == null) {
                RtmClient.fail(callback, RtmStatusCode.ChannelMessageError.CHANNEL_MESSAGE_ERR_INVALID_MESSAGE,
                        "invalid message");
                return;
            }
            final RtmChannelMember from = new RtmChannelMember(joinedAs, channelId);
            for (RtmChannel other : RtmClient.stateOf(channelId).members.values()) {
                if (other == this) {
                    continue;
                }
                final RtmChannelListener l = other.listener;
                final RtmMessage copy = new RtmMessage(message.getText());
                RtmClient.post(() -> l.onMessageReceived(copy, from));
            }
            RtmClient.succeed(callback, null);
        }
    }

    /** Leaves without a callback; the other members are told. Under RtmClient.lock. */
    void leaveQuietly() {
        if (joinedAs == null) {
            return;
        }
        RtmClient.ChannelState state = RtmClient.stateOf(channelId);
        state.members.remove(joinedAs);
        final RtmChannelMember me = new RtmChannelMember(joinedAs, channelId);
        final int count = state.members.size();
        for (RtmChannel other : state.members.values()) {
            final RtmChannelListener l = other.listener;
            RtmClient.post(() -> {
                l.onMemberLeft(me);
                l.onMemberCountUpdated(count);
            });
        }
        joinedAs = null;
        RtmClient.dropIfEmpty(channelId);
    }
}
