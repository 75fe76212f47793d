package app.call.state;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.miralio.project.girlchat.call.CallService;

import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;

import org.webrtc.IceCandidate;

/**
 * Both sides agreed and exchange SDP and ICE candidates through the server. The connection must
 * come up within 15 seconds.
 */
public class ActiveState extends CallState {

    public ActiveState(CallService callService) {
        super(callService);
        disposables.add(Observable.timer(15, TimeUnit.SECONDS, schedulers.mainThread())
                .subscribe(tick -> callService.onConnectTimeout()));
    }

    /** Uploads this side's SDP (offer or answer) with its gathered candidates. */
    @Override
    public void sendOffer(String callId, String sdp, List<IceCandidate> iceCandidates) {
        disposables.add(callApi.sendIceCandidates(callId, sdp, iceCandidates)
                .subscribeOn(schedulers.io())
                .observeOn(schedulers.mainThread())
                .subscribe(json -> { }, this::onError));
    }

    /**
     * The other side's SDP is ready: fetches it by the other side's role and applies it.
     */
    @Override
    public void sendSdp(String callId, boolean isInitiator) {
        disposables.add(callApi.getSdpAndIceCandidates(callId, isInitiator ? "callee" : "caller")
                .subscribeOn(schedulers.io())
                .observeOn(schedulers.mainThread())
                .subscribe(this::applySdp, this::onError));
    }

    /**
     * ice_candidates was uploaded as a JSON string, so it may come back as a string or as an
     * array.
     */
    public final void applySdp(JsonObject json) {
        JsonElement ice = json.get("ice_candidates");
        if (ice.isJsonPrimitive()) {
            ice = JsonParser.parseString(ice.getAsString());
        }
        callService.applyRemoteSdp(json.get("sdp").getAsString(), ice.getAsJsonArray());
    }
}
