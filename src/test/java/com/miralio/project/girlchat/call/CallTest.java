package com.miralio.project.girlchat.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lovesun.whistalk.R;
import com.miralio.project.girlchat.ApiCalls;
import com.miralio.project.girlchat.Screens;
import com.miralio.project.girlchat.fcm.MyFirebaseMessagingService;
import com.miralio.project.girlchat.home.board.BoardTest;
import com.miralio.project.girlchat.main.MainTest;
import com.miralio.project.girlchat.profile.ProfileActivity;
import com.miralio.project.girlchat.profile.ProfileFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SessionDescription;

import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import app.egl.EglFactory;
import app.webrtc.PeerEventListener;
import app.webrtc.RtcClient;
import app.webrtc.RtcConfig;
import backend.BackendServer;

/** Job 12: 1:1 calls between the app and another user's phone, signalled through the backend and FCM pushes. */
@RunWith(RobolectricTestRunner.class)
public class CallTest {
    static final Application app = RuntimeEnvironment.getApplication();
    static final Gson gson = new Gson();
    /** FCM pushes already delivered, per user. */
    final Map<String, Integer> delivered = new HashMap<>();
    Thread.UncaughtExceptionHandler jvmHandler;

    @Before
    public void keepHandler() {
        // CallService makes any uncaught exception end the process, as it should on a phone; not the test JVM
        jvmHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @After
    public void restoreHandler() {
        Thread.setDefaultUncaughtExceptionHandler(jvmHandler);
    }

    /** The other party's phone: the app's own WebRTC client, signalling through the backend as that user. */
    static final class Peer implements PeerEventListener {
        final RtcClient rtc = new RtcClient(app, EglFactory.create(), new RtcConfig.Builder().build(), this);
        final List<IceCandidate> candidates = new CopyOnWriteArrayList<>();
        final List<String> received = new CopyOnWriteArrayList<>();
        volatile SessionDescription local;
        volatile boolean connected;

        Peer() {
            rtc.createFactory(new PeerConnectionFactory.Options());
            rtc.init(null, null, null, Collections.emptyList());
        }

        @Override public void onLocalDescription(SessionDescription sdp) { local = sdp; }
        @Override public void onIceCandidate(IceCandidate candidate) { candidates.add(candidate); }
        @Override public void onIceCandidatesRemoved(IceCandidate[] candidates) { }
        @Override public void onCallReady() { connected = true; }
        @Override public void onRemoteError(String data) { received.add(data); }

        /** Applies what the app uploaded for its role. */
        void apply(String token, String callId, String appRole, SessionDescription.Type type) {
            JsonObject s = ApiCalls.post(token, "call/getSdpAndIceCandidates", "call_id", callId, "call_role", appRole);
            for (JsonElement c : JsonParser.parseString(s.get("ice_candidates").getAsString()).getAsJsonArray()) {
                rtc.addIceCandidate(gson.fromJson(c, IceCandidate.class));
            }
            rtc.setRemoteDescription(new SessionDescription(type, s.get("sdp").getAsString()));
        }

        /** Uploads this side's description and candidates once made. */
        void upload(String token, String callId) {
            Screens.waitFor(() -> local != null && !candidates.isEmpty(), 5000);
            ApiCalls.post(token, "call/updateSdpAndIceCandidates", "call_id", callId, "sdp", local.description,
                    "ice_candidates", gson.toJson(candidates));
        }
    }

    /** Delivers the FCM data messages the backend sent this user since the last delivery, as Android would. */
    void deliverPushes(String userId) {
        List<JsonObject> pushes = Screens.backend.pushesFor(userId);
        MyFirebaseMessagingService fcm = Robolectric.setupService(MyFirebaseMessagingService.class);
        for (int i = delivered.getOrDefault(userId, 0); i < pushes.size(); i++) {
            Bundle data = new Bundle();
            for (Map.Entry<String, JsonElement> e : pushes.get(i).entrySet()) data.putString(e.getKey(), e.getValue().getAsString());
            fcm.onMessageReceived(new RemoteMessage(data));
        }
        delivered.put(userId, pushes.size());
        Screens.waitFor(() -> true, 0);
    }

    /** Android starts the CallService the app asked for and hands its binder to the call screen, which opens next. */
    static WebRtcCallActivity callScreen() {
        Intent[] started = new Intent[1];
        Screens.waitFor(() -> (started[0] = shadowOf(app).getNextStartedService()) != null
                && started[0].getComponent() != null && CallService.class.getName().equals(started[0].getComponent().getClassName()), 5000);
        CallService service = Robolectric.buildService(CallService.class, started[0]).create().startCommand(0, 1).get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CallService.class), service.onBind(started[0]));
        WebRtcCallActivity screen = (WebRtcCallActivity) Screens.open(Screens.nextStarted());
        Screens.waitFor(() -> screen.callService != null, 5000);
        return screen;
    }

    /** From the app's start: the board, her profile, the voice call button. */
    static WebRtcCallActivity callFromProfile(String nickname) {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        BoardTest.row(BoardTest.page(BoardTest.openBoard(), 1), nickname).performClick();
        ProfileActivity profile = (ProfileActivity) Screens.open(Screens.nextStarted());
        ProfileFragment fragment = (ProfileFragment) profile.contentFragment;
        Screens.waitFor(() -> fragment.user != null, 5000);
        fragment.profile_call_nav.findViewById(R.id.navigation_voice).performClick();
        return callScreen();
    }

    /** The app (caller) and her phone exchange SDP and candidates through the backend until both are connected. */
    Peer connectOutgoing(WebRtcCallActivity screen, BackendServer.Login me, BackendServer.Login her) {
        Call call = screen.callService.getCall();
        Screens.waitFor(() -> call.getCallId() != null, 5000);
        ApiCalls.post(her.token, "call/answerCall", "call_id", call.getCallId());
        deliverPushes(me.userId);
        Screens.waitFor(() -> call.getSdp() != null && !call.getIceCandidates().isEmpty(), 5000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Screens.waitFor(() -> !"".equals(ApiCalls.post(her.token, "call/getSdpAndIceCandidates", "call_id", call.getCallId(),
                "call_role", "caller").get("sdp").getAsString()), 5000);
        Peer peer = new Peer();
        peer.apply(her.token, call.getCallId(), "caller", SessionDescription.Type.OFFER);
        peer.rtc.createAnswer();
        peer.upload(her.token, call.getCallId());
        deliverPushes(me.userId);
        Screens.waitFor(() -> peer.connected && "connected".equals(Screens.backend.call(call.getCallId()).get("call_status").getAsString()), 5000);
        return peer;
    }

    @Test
    public void maleCallsHerFromHerProfileTalksAndHangsUpAndThePointsAreSettled() throws Exception {
        BackendServer.Login me = MainTest.signedIn("886933360001", "1", "阿明");
        BackendServer.Login her = Screens.backend.createUser("886933360002", "0", "通話小美");
        Screens.backend.grantPoints(me.userId, 1000, null);
        int before = Screens.backend.user(me.userId).get("points").getAsInt();

        WebRtcCallActivity screen = callFromProfile("通話小美");
        assertEquals(app.getString(R.string.waiting_call), screen.tv_call_status_label.getText().toString());
        Call call = screen.callService.getCall();
        connectOutgoing(screen, me, her);
        Screens.waitFor(() -> screen.tv_call_status_label.getText().toString().equals(app.getString(R.string.match_calling_timer, 0L, 1L)), 5000);

        screen.ib_hang_up.performClick();
        Screens.waitFor(() -> Screens.backend.call(call.getCallId()).has("settled"), 5000);
        assertTrue(screen.isFinishing());
        assertEquals("ended", Screens.backend.call(call.getCallId()).get("call_status").getAsString());
        // one started minute at her rate of 30
        assertEquals(before - 30, Screens.backend.user(me.userId).get("points").getAsInt());
    }
}
