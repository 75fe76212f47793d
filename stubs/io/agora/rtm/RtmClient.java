/* Stand-in for Agora RTM 1.x (io.agora.rtm; not served here): only the members this app calls. Messaging works
 * inside this process: clients that log in are reachable by user id for peer messages, channel members see each
 * other's channel messages, joins, leaves and member counts, and channel attributes are kept per channel name
 * (until its last member leaves) and announced to the members when the options ask for it. Logging in with a user
 * id that is already logged in elsewhere aborts the older session, as the service does. Callbacks run on one SDK
 * callback thread, not the main thread. */
package io.agora.rtm;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RtmClient {

    static final Object lock = new Object();
    private static final ExecutorService callbackThread = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "agora-rtm-callback");
        t.setDaemon(true);
        return t;
    });
    /** Logged-in clients by user id. */
    private static final Map<String, RtmClient> online = new HashMap<>();
    /** Channel name -> its members and attributes. */
    private static final Map<String, ChannelState> channelStates = new HashMap<>();

    static final class ChannelState {
        final Map<String, RtmChannel> members = new LinkedHashMap<>();
        final Map<String, RtmChannelAttribute> attributes = new LinkedHashMap<>();
    }

    private final RtmClientListener listener;
    private final Map<String, RtmChannel> channels = new HashMap<>();
    private String userId;

    private RtmClient(RtmClientListener listener) {
        this.listener = listener;
    }

    public static RtmClient createInstance(Context context, String appId, RtmClientListener listener) throws Exception {
        if (context == null || appId == null || appId.isEmpty()) {
            throw new IllegalArgumentException("context and appId must be given");
        }
        return new RtmClient(listener);
    }

    /**
     * The token is ignored; the service checks it when the project has tokens enabled.
     */
    public void login(String token, String userId, ResultCallback<Void> callback) {
        synchronized (lock) {
            if (!validId(userId)) {
                fail(callback, RtmStatusCode.LoginError.LOGIN_ERR_INVALID_ARGUMENT, "invalid user id");
                return;
            }
            if (this.userId != null) {
                fail(callback, RtmStatusCode.LoginError.LOGIN_ERR_ALREADY_LOGIN, "already logged in");
                return;
            }
            RtmClient previous = online.get(userId);
            if (previous != null) {
                previous.dropSession();
                final RtmClientListener l = previous.listener;
                post(() -> l.onConnectionStateChanged(RtmStatusCode.ConnectionState.CONNECTION_STATE_ABORTED,
                        RtmStatusCode.ConnectionChangeReason.CONNECTION_CHANGE_REASON_REMOTE_LOGIN));
            }
            this.userId = userId;
            online.put(userId, this);
            post(() -> {
                listener.onConnectionStateChanged(RtmStatusCode.ConnectionState.CONNECTION_STATE_CONNECTING,
                        RtmStatusCode.ConnectionChangeReason.CONNECTION_CHANGE_REASON_LOGIN);
                listener.onConnectionStateChanged(RtmStatusCode.ConnectionState.CONNECTION_STATE_CONNECTED,
                        RtmStatusCode.ConnectionChangeReason.CONNECTION_CHANGE_REASON_LOGIN_SUCCESS);
            });
            succeed(callback, null);
        }
    }

    public void logout(ResultCallback<Void> callback) {
        synchronized (lock) {
            if (userId == null) {
                fail(callback, RtmStatusCode.LogoutError.LOGOUT_ERR_USER_NOT_LOGGED_IN, "not logged in");
                return;
            }
            dropSession();
            post(() -> listener.onConnectionStateChanged(RtmStatusCode.ConnectionState.CONNECTION_STATE_DISCONNECTED,
                    RtmStatusCode.ConnectionChangeReason.CONNECTION_CHANGE_REASON_LOGOUT));
            succeed(callback, null);
        }
    }

    /** Ends the client: a session still open is dropped. */
    public void release() {
        synchronized (lock) {
            if (userId != null) {
                dropSession();
            }
        }
    }

    public RtmChannel createChannel(String channelId, RtmChannelListener channelListener) {
        synchronized (lock) {
            if (!validId(channelId) || channels.containsKey(channelId)) {
                return null;
            }
            RtmChannel channel = new RtmChannel(this, channelId, channelListener);
            channels.put(channelId, channel);
            return channel;
        }
    }

    public RtmMessage createMessage(String text) {
        return new RtmMessage(text);
    }

    public void sendMessageToPeer(String peerId, RtmMessage message, SendMessageOptions options,
                                  ResultCallback<Void> callback) {
        synchronized (lock) {
            if (userId == null) {
                fail(callback, RtmStatusCode.PeerMessageError.PEER_MESSAGE_ERR_USER_NOT_LOGGED_IN, "not logged in");
                return;
            }
            if (!validId(peerId)) {
                fail(callback, RtmStatusCode.PeerMessageError.PEER_MESSAGE_ERR_INVALID_USERID, "invalid peer id");
                return;
            }
            if (message == null || message.getText() == null) {
                fail(callback, RtmStatusCode.PeerMessageError.PEER_MESSAGE_ERR_INVALID_MESSAGE, "invalid message");
                return;
            }
            RtmClient peer = online.get(peerId);
            if (peer == null) {
                fail(callback, RtmStatusCode.PeerMessageError.PEER_MESSAGE_ERR_PEER_UNREACHABLE, "peer is offline");
                return;
            }
            final String from = userId;
            final RtmMessage copy = new RtmMessage(message.getText());
            post(() -> peer.listener.onMessageReceived(copy, from));
            succeed(callback, null);
        }
    }

    public void getChannelAttributes(String channelId, ResultCallback<List<RtmChannelAttribute>> callback) {
        synchronized (lock) {
            if (userId == null) {
                fail(callback, RtmStatusCode.AttributeOperationError.ATTRIBUTE_OPERATION_ERR_USER_NOT_LOGGED_IN,
                        "not logged in");
                return;
            }
            ChannelState state = channelStates.get(channelId);
            succeed(callback, state == null ? new ArrayList<>() : attributeList(state));
        }
    }

    /**
     * Attributes are stored without the count and size limits the service applies, so an update it
     * would refuse succeeds here.
     */
    public void addOrUpdateChannelAttributes(String channelId, List<RtmChannelAttribute> attributes,
                                             ChannelAttributeOptions options, ResultCallback<Void> callback) {
        synchronized (lock) {
            if (userId == null) {
                fail(callback, RtmStatusCode.AttributeOperationError.ATTRIBUTE_OPERATION_ERR_USER_NOT_LOGGED_IN,
                        "not logged in");
                return;
            }
            if (!validId(channelId) || attributes == null) {
                fail(callback, RtmStatusCode.AttributeOperationError.ATTRIBUTE_OPERATION_ERR_INVALID_ARGUMENT,
                        "invalid argument");
                return;
            }
            ChannelState state = stateOf(channelId);
            // Timestamps come from this device's clock, where the service stamps attribute updates
            // with its own time.
            long now = System.currentTimeMillis();
            for (RtmChannelAttribute attribute : attributes) {
                state.attributes.put(attribute.getKey(), attribute.stamped(userId, now));
            }
            attributesChanged(state, options);
            succeed(callback, null);
        }
    }

    public void deleteChannelAttributesByKeys(String channelId, List<String> keys, ChannelAttributeOptions options,
                                              ResultCallback<Void> callback) {
        synchronized (lock) {
            if (userId == null) {
                fail(callback, RtmStatusCode.AttributeOperationError.ATTRIBUTE_OPERATION_ERR_USER_NOT_LOGGED_IN,
                        "not logged in");
                return;
            }
            if (!validId(channelId) || keys == null) {
                fail(callback, RtmStatusCode.AttributeOperationError.ATTRIBUTE_OPERATION_ERR_INVALID_ARGUMENT,
                        "invalid argument");
                return;
            }
            ChannelState state = stateOf(channelId);
            for (String key : keys) {
                state.attributes.remove(key);
            }
            attributesChanged(state, options);
            succeed(callback, null);
        }
    }

    // --- under lock; used by RtmChannel too ---

    String userId() {
        return userId;
    }

    static ChannelState stateOf(String channelId) {
        ChannelState state = channelStates.get(channelId);
        if (state == null) {
            state = new ChannelState();
            channelStates.put(channelId, state);
        }
        return state;
    }

    static void dropIfEmpty(String channelId) {
        ChannelState state = channelStates.get(channelId);
        if (state != null && state.members.isEmpty()) {
            channelStates.remove(channelId);
        }
    }

    void forget(RtmChannel channel) {
        channels.remove(channel.getId());
    }

    private void dropSession() {
        for (RtmChannel channel : new ArrayList<>(channels.values())) {
            channel.leaveQuietly();
        }
        online.remove(userId);
        userId = null;
    }

    private static List<RtmChannelAttribute> attributeList(ChannelState state) {
        List<RtmChannelAttribute> list = new ArrayList<>();
        for (RtmChannelAttribute attribute : state.attributes.values()) {
            list.add(attribute.copy());
        }
        return list;
    }

    private static void attributesChanged(ChannelState state, ChannelAttributeOptions options) {
        if (options == null || !options.getEnableNotificationToChannelMembers()) {
            return;
        }
        for (RtmChannel member : state.members.values()) {
            final List<RtmChannelAttribute> list = attributeList(state);
            final RtmChannelListener l = member.listener;
            post(() -> l.onAttributesUpdated(list));
        }
    }

    /**
     * Only null, empty, blank and over-64-character ids are refused here; the service also limits
     * which characters an id may contain and refuses the string "null".
     */
    static boolean validId(String id) {
        return id != null && !id.isEmpty() && id.length() <= 64 && !id.trim().isEmpty();
    }

    static void post(Runnable task) {
        callbackThread.execute(task);
    }

    static <T> void succeed(ResultCallback<T> callback, T result) {
        if (callback != null) {
            post(() -> callback.onSuccess(result));
        }
    }

    static void fail(ResultCallback<?> callback, int code, String description) {
        if (callback != null) {
            final ErrorInfo info = new ErrorInfo(code, description);
            post(() -> callback.onFailure(info));
        }
    }
}
