/*
 * Relays a match call's signalling between the local call code and the partner. connect registers
 * one shared callback on each given topic and subscribes, and every incoming message is dispatched
 * by its type field in handleMessage to the Events listener. A "paired" message is the only step
 * that sets partnerTopic, and publish drops every outgoing offer, answer, candidate or bye until
 * then, so nothing that must arrive can be sent before onPaired. disconnect may publish a bye,
 * then removes the callbacks and unsubscribes from the same list that connect stored.
 */
package app.core.match;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.miralio.project.girlchat.bean.User;
import com.miralio.project.girlchat.pubnub.PubNubManager;
import com.pubnub.api.PubNub;
import com.pubnub.api.models.consumer.pubsub.PNMessageResult;

import app.pubnub.EmptySubscribeCallback;
import app.webrtc.WebRtcUtils;

import java.util.ArrayList;
import java.util.List;

import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

/**
 * Match signalling over PubNub topics, through the app's PubNubManager (whose uuid is the
 * user id).
 * <ul>
 * <li>Waiting: the client subscribes to its own topic girlchat_call_&lt;userId&gt; and to
 * girlchat_pair_&lt;gender&gt;; the pairing server sees the waiting users by presence on the pair
 * topic.</li>
 * <li>Paired: the server publishes to each user's own topic
 * {"type":"paired","call_id","initiator":bool,"ice_servers":[{url,username,credential}],
 * "user_info":{partner}}.</li>
 * <li>Call: the partners publish to each other's topic {"type":"offer"|"answer","sdp"},
 * {"type":"candidate","label","id","candidate"}, {"type":"remove-candidates","candidates":[...]}
 * and at the end {"type":"bye","points_insufficient":bool}.</li>
 * </ul>
 */
public class TopicSignalingClient implements SignalingClient {

    public final Events events;
    public final PubNubManager pubNubManager = PubNubManager.getInstance();
    /**
     * Holds the topics from the last connect so that disconnect leaves exactly those; until
     * connect runs the list is empty, so disconnect has no callbacks to remove.
     */
    public List<String> topics = new ArrayList<>();
    /** The partner's own topic, known once paired. */
    @Nullable
    public String partnerTopic;

    /**
     * One callback instance serves every topic, so each message, whatever its topic, reaches
     * handleMessage; each payload is read as a JSON object.
     */
    public final EmptySubscribeCallback callback = new EmptySubscribeCallback() {
        @Override
        public void message(@NonNull PubNub pubnub, @NonNull PNMessageResult result) {
            handleMessage(result.getMessage().getAsJsonObject());
        }
    };

    public TopicSignalingClient(Events events) {
        this.events = events;
    }

    @Override
    public void connect(List<String> topics) {
        this.topics = topics;
        for (String topic : topics) {
            pubNubManager.addCallback(topic, callback);
        }
        // Callbacks are registered before the subscribe, so the handler is in place by the time
        // the subscription starts delivering.
        pubNubManager.subscribeChannels(topics);
        MatchLogger.log("Signaling connected: " + topics);
    }

    @Override
    public void sendOffer(SessionDescription sdp) {
        sendDescription(sdp);
    }

    @Override
    public void sendAnswer(SessionDescription sdp) {
        sendDescription(sdp);
    }

    public final void sendDescription(SessionDescription sdp) {
        JsonObject message = new JsonObject();
        // canonicalForm gives the lowercase type name, such as "offer" or "answer", which
        // handleMessage on the other side maps back with fromCanonicalForm, so both directions
        // share one message shape.
        message.addProperty("type", sdp.type.canonicalForm());
        message.addProperty("sdp", sdp.description);
        publish(message);
    }

    @Override
    public void sendCandidate(IceCandidate candidate) {
        publish(WebRtcUtils.toJson(candidate));
    }

    @Override
    public void sendCandidateRemovals(IceCandidate[] candidates) {
        JsonArray array = new JsonArray();
        for (IceCandidate candidate : candidates) {
            array.add(WebRtcUtils.toJson(candidate));
        }
        JsonObject message = new JsonObject();
        message.addProperty("type", "remove-candidates");
        message.add("candidates", array);
        publish(message);
    }

    @Override
    public void disconnect(@Nullable Boolean pointsInsufficient) {
        // A null flag leaves quietly, while TRUE or FALSE sends the bye first, when the callbacks
        // and partnerTopic are still in place.
        if (pointsInsufficient != null) {
            JsonObject message = new JsonObject();
            message.addProperty("type", "bye");
            message.addProperty("points_insufficient", pointsInsufficient);
            publish(message);
        }
        for (String topic : topics) {
            pubNubManager.removeCallback(topic);
        }
        pubNubManager.unsubscribeChannels(topics);
        MatchLogger.log("Signaling disconnected");
    }

    /** Publishes to the partner; nothing is sent before the pairing. */
    public final void publish(JsonObject message) {
        // Sends made before the pairing are dropped without an error or a callback.
        if (partnerTopic == null) {
            return;
        }
        pubNubManager.pubNub.publish()
                .message(message)
                .channel(partnerTopic)
                .async((result, status) -> {
                    // Failures arrive asynchronously; because get returns a JsonElement, the type
                    // keeps its quotes, so a failed offer reports something like publish "offer":
                    // PNTimeoutCategory.
                    if (status.isError()) {
                        events.onChannelError("publish " + message.get("type") + ": " + status.getCategory());
                    }
                });
    }

    public final void handleMessage(JsonObject message) {
        // Every message must carry a string type; an unknown type matches no case and is only
        // logged.
        String type = message.get("type").getAsString();
        MatchLogger.log("Signaling received: " + type);
        switch (type) {
            case "paired":
                PairInfo pair = parsePair(message);
                // The partner's topic is built from the partner's user id in the same form as this
                // client's own topic, and all later publishes go there.
                partnerTopic = "girlchat_call_" + pair.userId;
                events.onPaired(pair);
                break;
            case "offer":
            case "answer":
                events.onRemoteDescription(new SessionDescription(
                        SessionDescription.Type.fromCanonicalForm(type),
                        message.get("sdp").getAsString()));
                break;
            case "candidate":
                events.onRemoteIceCandidate(WebRtcUtils.toIceCandidate(message));
                break;
            case "remove-candidates":
                JsonArray array = message.getAsJsonArray("candidates");
                // The candidates keep the order of the received array.
                IceCandidate[] candidates = new IceCandidate[array.size()];
                for (int i = 0; i < candidates.length; i++) {
                    candidates[i] = WebRtcUtils.toIceCandidate(array.get(i).getAsJsonObject());
                }
                events.onRemoteIceCandidatesRemoved(candidates);
                break;
            case "bye":
                JsonElement flag = message.get("points_insufficient");
                // A bye without points_insufficient counts as false.
                events.onCallEnded(flag != null && flag.getAsBoolean());
                break;
        }
    }

    public final PairInfo parsePair(JsonObject message) {
        PairInfo pair = new PairInfo();
        // call_id, initiator, ice_servers and user_info are read without checks. The whole partner
        // object is deserialised with Gson, and its id, nickname and photo are copied out of it.
        pair.callId = message.get("call_id").getAsString();
        pair.initiator = message.get("initiator").getAsBoolean();
        pair.iceServers = WebRtcUtils.parseIceServers(message.getAsJsonArray("ice_servers"));
        pair.user = new Gson().fromJson(message.get("user_info"), User.class);
        pair.userId = pair.user.getId();
        pair.nickname = pair.user.getNickname();
        pair.photoUrl = pair.user.getProfile_picture();
        return pair;
    }
}
