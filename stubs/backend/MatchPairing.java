/*
 * Stand-in for the random match pairing server that app.core.match.TopicSignalingClient describes: it sees the
 * users waiting by their presence on girlchat_pair_male and girlchat_pair_female in the PubNub stand-in, pairs a man
 * and a woman first come first paired, stores their call in the backend stand-in (settled later by its call_id, as a
 * 1:1 call is) and publishes to each one's own girlchat_call_<id>
 * {"type":"paired","call_id","initiator","ice_servers","user_info"}; the man is the initiator. A paired user waits
 * again only after leaving the pair topic. Runs beside the two stand-ins: MatchPairing.start(backend, pubnub).
 */
package backend;

import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import pubnub.PubNubServer;

public final class MatchPairing {

    private final BackendServer backend;
    private final PubNubServer pubnub;
    /** Users paired and still on a pair topic. */
    private final Set<String> paired = new HashSet<String>();

    private MatchPairing(BackendServer backend, PubNubServer pubnub) {
        this.backend = backend;
        this.pubnub = pubnub;
    }

    public static MatchPairing start(BackendServer backend, PubNubServer pubnub) {
        MatchPairing pairing = new MatchPairing(backend, pubnub);
        pubnub.onPresenceChange(pairing::pair);
        return pairing;
    }

    /** Pairs the men and women waiting under this subscribe key, in the order they came. */
    private synchronized void pair(String subscribeKey) {
        Set<String> men = pubnub.subscribers(subscribeKey, "girlchat_pair_male");
        Set<String> women = pubnub.subscribers(subscribeKey, "girlchat_pair_female");
        Set<String> present = new HashSet<String>(men);
        present.addAll(women);
        paired.retainAll(present);
        Iterator<String> m = waiting(men);
        Iterator<String> w = waiting(women);
        while (m.hasNext() && w.hasNext()) {
            String man = m.next();
            String woman = w.next();
            JsonObject call = backend.startPairCall(man, woman);
            paired.add(man);
            paired.add(woman);
            publish(subscribeKey, man, woman, call, true);
            publish(subscribeKey, woman, man, call, false);
        }
    }

    private Iterator<String> waiting(Set<String> users) {
        users.removeAll(paired);
        users.removeIf(id -> backend.user(id) == null);
        return users.iterator();
    }

    private void publish(String subscribeKey, String to, String partner, JsonObject call, boolean initiator) {
        JsonObject message = new JsonObject();
        message.addProperty("type", "paired");
        message.add("call_id", call.get("call_id"));
        message.addProperty("initiator", initiator);
        message.add("ice_servers", backend.config().get("ice_servers").deepCopy());
        message.add("user_info", backend.partnerInfo(partner, to));
        pubnub.publish(subscribeKey, "girlchat_call_" + to, "match_pairing", message);
    }
}
