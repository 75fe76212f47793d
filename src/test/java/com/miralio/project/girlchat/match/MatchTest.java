/*
 * Runs a random match end to end: the signed-in male user starts matching from the board while a
 * second user, simulated by HerPhone, waits on her own PubNub topics. HerPhone is a separate
 * PubNub client with its own RtcClient; it records each message, sets up WebRTC on "paired",
 * answers the app's offer and relays ICE candidates back on the partner's topic. The test enables
 * matching in the backend config, binds a manually created MatchService to the call screen,
 * confirms the start dialog, waits for the call to connect and its timer to run, then hangs up and
 * destroys the service. The backend must then record 30 points settled on the call_id and take
 * them from his balance.
 */
package com.miralio.project.girlchat.match;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.lovesun.whistalk.R;
import com.miralio.project.girlchat.Screens;
import com.miralio.project.girlchat.home.board.BoardFragment;
import com.miralio.project.girlchat.home.board.BoardTest;
import com.miralio.project.girlchat.main.MainTest;
import com.miralio.project.girlchat.pubnub.PubNubManager;
import com.pubnub.api.PNConfiguration;
import com.pubnub.api.PubNub;
import com.pubnub.api.models.consumer.pubsub.PNMessageResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SessionDescription;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.pubnub.EmptySubscribeCallback;
import app.webrtc.PeerEventListener;
import app.webrtc.RtcClient;
import app.webrtc.RtcConfig;
import app.webrtc.WebRtcUtils;

import backend.BackendServer;

/**
 * Random match from the board. He waits on his PubNub topics; a woman waiting on hers (her own phone) is paired
 * with him by the pairing stand-in; they connect over WebRTC, and his hang-up settles the call's points by its call_id.
 */
@RunWith(RobolectricTestRunner.class)
public class MatchTest {

    /**
     * The fragment currently shown by the match screen's nav host, either the home or the call
     * screen.
     */
    private static Fragment shown(MatchActivity match) {
        NavHostFragment host = (NavHostFragment) match.getSupportFragmentManager().findFragmentById(R.id.nav_match_host_fragment);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** Her phone: her own PubNub client on her match topics, answering the app's offer through the WebRTC stand-in. */
    static final class HerPhone extends EmptySubscribeCallback implements PeerEventListener {
        /**
         * Field initialisers run before the constructor body, so rtc exists when the constructor
         * calls createFactory.
         */
        final RtcClient rtc = new RtcClient(RuntimeEnvironment.getApplication(), EglBase.create(), new RtcConfig.Builder().build(), this);
        /**
         * PubNub callbacks append from the SDK's threads while the test thread reads, so a
         * copy-on-write list is used.
         */
        final List<JsonObject> received = new CopyOnWriteArrayList<>();
        final PubNub pubnub;
        /**
         * Written on callback threads and read by the test's waits, so both flags are volatile.
         */
        volatile String partnerTopic;
        volatile boolean connected;

        HerPhone(String userId) {
            // Reuses the app's publish and subscribe keys so both clients share one keyspace, with
            // the origin taken from Screens.pubnub over plain HTTP.
            PNConfiguration app = PubNubManager.getInstance().pubNub.getConfiguration();
            pubnub = new PubNub(new PNConfiguration().setPublishKey(app.getPublishKey()).setSubscribeKey(app.getSubscribeKey())
                    .setUuid(userId).setOrigin(Screens.pubnub.origin()).setSecure(false));
            // The listener is added before subscribing so no message on her topics is missed.
            pubnub.addListener(this);
            rtc.createFactory(new PeerConnectionFactory.Options());
            // Her own call topic receives the app's offer, candidates and bye;
            // girlchat_pair_female is the topic pairing looks for her on.
            pubnub.subscribe().channels(Arrays.asList("girlchat_call_" + userId, "girlchat_pair_female")).execute();
        }

        /**
         * Returns the first recorded message of this type, or null if none has arrived.
         */
        JsonObject received(String type) {
            return received.stream().filter(m -> type.equals(m.get("type").getAsString())).findFirst().orElse(null);
        }

        @Override
        public void message(@NonNull PubNub p, @NonNull PNMessageResult result) {
            JsonObject m = result.getMessage().getAsJsonObject();
            received.add(m);
            String type = m.get("type").getAsString();
            if ("paired".equals(type)) {
                // The partner topic is built from the sender's user_id in user_info; send needs
                // it, so nothing can be sent before "paired".
                partnerTopic = "girlchat_call_" + m.getAsJsonObject("user_info").get("user_id").getAsString();
                // ICE servers come from the paired message; init must precede the offer that
                // follows.
                rtc.init(null, null, null, WebRtcUtils.parseIceServers(m.getAsJsonArray("ice_servers")));
            } else if ("offer".equals(type)) {
                rtc.setRemoteDescription(new SessionDescription(SessionDescription.Type.OFFER, m.get("sdp").getAsString()));
                // The answer is produced asynchronously and reaches onLocalDescription, which
                // publishes it.
                rtc.createAnswer();
            } else if ("candidate".equals(type)) {
                rtc.addIceCandidate(WebRtcUtils.toIceCandidate(m));
            }
        }

        void send(JsonObject m) {
            // The publish result is ignored; failures show up only as the test's waits timing out.
            pubnub.publish().channel(partnerTopic).message(m).async((r, status) -> { });
        }

        @Override
        public void onLocalDescription(SessionDescription sdp) {
            JsonObject answer = new JsonObject();
            answer.addProperty("type", "answer");
            answer.addProperty("sdp", sdp.description);
            send(answer);
        }

        @Override public void onIceCandidate(IceCandidate candidate) { send(WebRtcUtils.toJson(candidate)); }
        @Override public void onIceCandidatesRemoved(IceCandidate[] candidates) { }
        /**
         * The test's wait reads this flag to know the call is up.
         */
        @Override public void onCallReady() { connected = true; }
    }

    @Test
    public void heIsPairedWithAWaitingWomanTalksAndHangsUpAndThePointsAreSettled() {
        Application app = RuntimeEnvironment.getApplication();
        BackendServer.Login me = MainTest.signedIn("886933380001", "male", "阿明");
        BackendServer.Login her = Screens.backend.createUser("886933380002", "female", "配對小美");
        // Points granted before the balance is read, so before includes them; the final check
        // expects before minus 30.
        Screens.backend.grantPoints(me.userId, 1000, null);
        int before = Screens.backend.user(me.userId).get("points").getAsInt();
        // With this value the board's match entrance becomes visible, which the wait below depends
        // on.
        Screens.backend.config().addProperty("fast_pair_status", 2);
        // Created here so its binder can be handed to bindService below.
        ServiceController<MatchService> service = Robolectric.buildService(MatchService.class).create();
        BoardFragment board = BoardTest.openBoard();
        Screens.waitFor(() -> board.iv_match_entrance.getVisibility() == View.VISIBLE, 5000);
        board.iv_match_entrance.performClick();
        MatchActivity match = (MatchActivity) Screens.open(Screens.nextStarted());
        MatchHomeFragment home = (MatchHomeFragment) shown(match);
        // The start text becomes clickable once the match home screen is ready.
        Screens.waitFor(() -> home.tv_main_text.isClickable(), 5000);

        // she waits on her phone
        HerPhone phone = new HerPhone(her.userId);
        // Waits until she is subscribed on the female pairing topic, so pairing can find her.
        Screens.waitFor(() -> Screens.pubnub.subscribers("girlchat_pair_female").contains(her.userId), 5000);

        // Android creates the service the call screen binds to
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MatchService.class),
                service.get().onBind(new Intent(app, MatchService.class)));
        // RECORD_AUDIO is granted before the tap so no permission request interrupts the flow.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        home.tv_main_text.performClick();
        // The dialog shown after the tap is confirmed with its positive button to start matching.
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing(), 5000);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.waitFor(() -> shown(match) instanceof MatchCallFragment, 5000);
        MatchCallFragment call = (MatchCallFragment) shown(match);

        // paired (after the service's 5 s delay), connected, and the timer running: 1 to 60 s into the call
        Screens.waitFor(() -> phone.connected && call.tv_description.getText().toString().startsWith("4:"), 30000);
        assertEquals("配對小美", call.tv_title.getText().toString());
        JsonObject paired = phone.received("paired");
        // She is not the initiator, so the app's side sends the offer.
        assertFalse(paired.get("initiator").getAsBoolean());
        // The paired message to her carries his profile, so his nickname is checked there.
        assertEquals("阿明", paired.getAsJsonObject("user_info").get("nickname").getAsString());

        call.iv_hang_up.performClick();
        Screens.waitFor(() -> shown(match) instanceof MatchHomeFragment, 5000);
        // Android ends the service once its screen unbinds
        service.destroy();
        // The call_id from the paired message links her side to the backend's call record.
        String callId = paired.get("call_id").getAsString();
        // Waits for both the backend settlement and her phone receiving "bye".
        Screens.waitFor(() -> Screens.backend.call(callId).has("settled") && phone.received("bye") != null, 5000);
        // 30 points settled and the same 30 taken off, e.g. a balance of 1000 becomes 970.
        assertEquals(30, Screens.backend.call(callId).get("settled").getAsInt());
        assertEquals(before - 30, Screens.backend.user(me.userId).get("points").getAsInt());
        // Shuts down her separate PubNub client.
        phone.pubnub.destroy();
        Screens.backend.config().addProperty("fast_pair_status", 0);
    }
}
