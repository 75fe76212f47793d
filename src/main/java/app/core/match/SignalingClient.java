package app.core.match;

import androidx.annotation.Nullable;

import com.miralio.project.girlchat.bean.User;

import java.util.List;

import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;

/**
 * Signalling of a match call: waits to be paired, then exchanges SDP and ICE candidates with the
 * partner.
 */
public interface SignalingClient {

    void connect(List<String> topics);

    void sendOffer(SessionDescription sdp);

    void sendAnswer(SessionDescription sdp);

    void sendCandidate(IceCandidate candidate);

    void sendCandidateRemovals(IceCandidate[] candidates);

    /**
     * Leaves the topics. A non-null flag first tells the partner that the call ended, and whether
     * it ended because the points ran out.
     */
    void disconnect(@Nullable Boolean pointsInsufficient);

    interface Events {
        void onPaired(PairInfo pairInfo);

        void onRemoteDescription(SessionDescription sdp);

        void onRemoteIceCandidate(IceCandidate candidate);

        void onRemoteIceCandidatesRemoved(IceCandidate[] candidates);

        void onChannelError(String error);

        /** The partner ended the call; true when its points ran out. */
        void onCallEnded(boolean pointsInsufficient);
    }

    /**
     * The pairing: the call id, whether this side makes the offer, the ICE servers and the
     * partner.
     */
    class PairInfo {
        public String callId;
        public boolean initiator;
        public List<PeerConnection.IceServer> iceServers;
        public User user;
        public String userId;
        public String nickname;
        public String photoUrl;
    }
}
