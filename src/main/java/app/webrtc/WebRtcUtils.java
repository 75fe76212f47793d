/*
 * Static helpers for calls. They turn a cost and a rate into whole seconds, read the on-call flag
 * from preferences, and build PeerConnection ICE servers from JSON. They also convert ICE
 * candidates to and from JSON. toJson and toIceCandidate share the keys "id", "label" and
 * "candidate", so a candidate written by one is read back by the other.
 */
package app.webrtc;

import android.content.Context;

import app.util.PrefsUtil;

import com.miralio.project.girlchat.bean.IceServer;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedList;
import java.util.List;

import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;

public class WebRtcUtils {
    /**
     * 透過請求與接受花費的額度與時設，計算可使用的時間
     */
    public static long calculateMinutes(double cost, double minute) {
        // Example: cost 10 and minute 4 give 2.5, times 60 is 150.0, returned as 150; fractions
        // are floored. A minute of 0 yields infinity or NaN before the long cast.
        double min = cost / minute;
        double sec = min * 60;
        return (long) Math.floor(sec);
    }

    /**
     * 是否通話中
     */
    public static boolean isOnCall(Context context) {
        // The stored value is cast to Boolean, with false returned when nothing is stored.
        return (Boolean) PrefsUtil.get(context, "is_on_call", Boolean.FALSE);
    }

    /**
     * Create a list of IceServer objects
     */
    @Deprecated
    public static List<PeerConnection.IceServer> parseIceServers(JsonArray json) {
        List<PeerConnection.IceServer> iceServers = new LinkedList<>();

        for (JsonElement jsonElement : json) {
            IceServer iceServer = new Gson().fromJson(jsonElement, IceServer.class);
            // A null username or credential becomes an empty string before it reaches the builder.
            String username = iceServer.getUsername() != null ? iceServer.getUsername() : "";
            String credential = iceServer.getCredential() != null ? iceServer.getCredential() : "";

            PeerConnection.IceServer peerIceServer = PeerConnection.IceServer
                    .builder(iceServer.getUrl())
                    .setUsername(username)
                    .setPassword(credential)
                    .createIceServer();
            iceServers.add(peerIceServer);
        }

        return iceServers;
    }

    /**
     * Throws if any of the three keys is missing, because get returns null there.
     */
    public static IceCandidate toIceCandidate(JsonObject candidate) {
        return new IceCandidate(
                candidate.get("id").getAsString(),
                candidate.get("label").getAsInt(),
                candidate.get("candidate").getAsString());
    }

    public static JsonObject toJson(IceCandidate iceCandidate) {
        JsonObject json = new JsonObject();
        json.addProperty("type", "candidate");
        // "label" carries sdpMLineIndex and "id" carries sdpMid, matching the order IceCandidate's
        // constructor expects in toIceCandidate.
        json.addProperty("label", iceCandidate.sdpMLineIndex);
        json.addProperty("id", iceCandidate.sdpMid);
        json.addProperty("candidate", iceCandidate.sdp);
        return json;
    }
}
