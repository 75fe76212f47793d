package com.miralio.project.girlchat.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lovesun.whistalk.R;
import com.miralio.project.girlchat.ApiCalls;
import com.miralio.project.girlchat.Screens;
import com.miralio.project.girlchat.bean.Gift;
import com.miralio.project.girlchat.fcm.MyFirebaseMessagingService;
import com.miralio.project.girlchat.gift.GiftBottomSheetDialogFragment;
import com.miralio.project.girlchat.gift.GiftFragment;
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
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

/** 1:1 calls between the app and another user's phone, signalled through the backend and FCM pushes. */
@RunWith(RobolectricTestRunner.class)
public class CallTest {
    /**
     * Application the app runs in; used to grant permissions, read started services, bind the
     * service and look up strings.
     */
    static final Application app = RuntimeEnvironment.getApplication();
    static final Gson gson = new Gson();
    /** FCM pushes already delivered, per user. */
    final Map<String, Integer> delivered = new HashMap<>();
    /**
     * Default handler captured before the test so endProcess can restore it after CallService has
     * replaced it.
     */
    Thread.UncaughtExceptionHandler jvmHandler;
    /**
     * Static because the static callScreen sets it; endProcess destroys it so no call service
     * carries over into the next test.
     */
    static ServiceController<CallService> service;

    @Before
    public void keepHandler() {
        // CallService makes any uncaught exception end the process, as it should on a phone; not the test JVM
        jvmHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @After
    public void endProcess() {
        // the call service ends with the test's process, as it would with the phone's
        if (service != null) service.destroy();
        // Cleared so a later endProcess, for a test that never opens a call screen, does not
        // destroy the same controller twice.
        service = null;
        // Restored last, after the service is destroyed, so nothing the service does while
        // stopping goes through the handler it installed.
        Thread.setDefaultUncaughtExceptionHandler(jvmHandler);
    }

    /** The other party's phone: the app's own WebRTC client, signalling through the backend as that user. */
    static final class Peer implements PeerEventListener {
        /**
         * WebRTC client built with a default RtcConfig and this Peer as listener; its callbacks
         * fill the fields below, possibly off the test thread, hence the copy-on-write lists and
         * volatile fields that waitFor polls.
         */
        final RtcClient rtc = new RtcClient(app, EglFactory.create(), new RtcConfig.Builder().build(), this);
        /**
         * Local candidates as gathered; upload sends them all as one Gson-serialised JSON array.
         */
        final List<IceCandidate> candidates = new CopyOnWriteArrayList<>();
        /**
         * Strings passed to onRemoteError; the gift test reads the gift JSON that reaches this
         * side from it.
         */
        final List<String> received = new CopyOnWriteArrayList<>();
        /**
         * Set once this side has created its offer or answer; upload waits for it.
         */
        volatile SessionDescription local;
        /**
         * Becomes true on onCallReady; connectOutgoing and the incoming-call test wait on it.
         */
        volatile boolean connected;

        Peer() {
            // The factory is created before init, the order these RtcClient calls take here; init
            // gets null arguments and an empty list.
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
            // Reads what the app uploaded under appRole; ice_candidates arrives as a JSON string
            // holding an array, so it is parsed once more before each element is decoded into an
            // IceCandidate.
            JsonObject s = ApiCalls.post(token, "call/getSdpAndIceCandidates", "call_id", callId, "call_role", appRole);
            for (JsonElement c : JsonParser.parseString(s.get("ice_candidates").getAsString()).getAsJsonArray()) {
                rtc.addIceCandidate(gson.fromJson(c, IceCandidate.class));
            }
            // type is OFFER when the app called (this side then answers) and ANSWER when the app
            // was called and answered this side's offer.
            rtc.setRemoteDescription(new SessionDescription(type, s.get("sdp").getAsString()));
        }

        /** Uploads this side's description and candidates once made. */
        void upload(String token, String callId) {
            // Waits up to 5 s for a local description and at least one candidate. Whatever
            // candidates exist at that moment are posted, serialised with Gson in the form apply
            // decodes.
            Screens.waitFor(() -> local != null && !candidates.isEmpty(), 5000);
            ApiCalls.post(token, "call/updateSdpAndIceCandidates", "call_id", callId, "sdp", local.description,
                    "ice_candidates", gson.toJson(candidates));
        }
    }

    /** Delivers the FCM data messages the backend sent this user since the last delivery, as Android would. */
    void deliverPushes(String userId) {
        // pushesFor returns every push the backend has queued for the user; the loop below starts
        // at the count already delivered. With 3 queued and 1 delivered, indexes 1 and 2 go out
        // and 3 is stored.
        List<JsonObject> pushes = Screens.backend.pushesFor(userId);
        // A new messaging service is set up on every call, as Android may do for each message.
        MyFirebaseMessagingService fcm = Robolectric.setupService(MyFirebaseMessagingService.class);
        for (int i = delivered.getOrDefault(userId, 0); i < pushes.size(); i++) {
            Bundle data = new Bundle();
            // Each top-level JSON field becomes a string extra of the RemoteMessage data;
            // getAsString requires the values to be primitives.
            for (Map.Entry<String, JsonElement> e : pushes.get(i).entrySet()) data.putString(e.getKey(), e.getValue().getAsString());
            fcm.onMessageReceived(new RemoteMessage(data));
        }
        delivered.put(userId, pushes.size());
        // A condition that holds at once with timeout 0 idles the main looper exactly once,
        // running what the pushes posted, and cannot throw.
        Screens.waitFor(() -> true, 0);
    }

    /** Android starts the CallService the app asked for and hands its binder to the call screen, which opens next. */
    static WebRtcCallActivity callScreen() {
        // One-element array so the lambda below can hand the matched intent out.
        Intent[] started = new Intent[1];
        // Each poll takes the next started service off Robolectric's queue, so intents with no
        // component or for other services are consumed and skipped until CallService's appears,
        // within 5 s.
        Screens.waitFor(() -> (started[0] = shadowOf(app).getNextStartedService()) != null
                && started[0].getComponent() != null && CallService.class.getName().equals(started[0].getComponent().getClassName()), 5000);
        // Creates the service and delivers the start intent with flags 0 and start id 1.
        service = Robolectric.buildService(CallService.class, started[0]).create().startCommand(0, 1);
        // Registers the service's binder so the call screen's bindService to CallService receives
        // it.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CallService.class), service.get().onBind(started[0]));
        WebRtcCallActivity screen = (WebRtcCallActivity) Screens.open(Screens.nextStarted());
        // The screen is returned only once its binding has delivered callService, which the tests
        // dereference right away.
        Screens.waitFor(() -> screen.callService != null, 5000);
        return screen;
    }

    /**
     * Depth-first search for a TextView whose text equals the given string exactly, compared as a
     * String.
     */
    static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    /** From the app's start: the board, her profile, the voice call button. */
    static WebRtcCallActivity callFromProfile(String nickname) {
        // A call from the profile defaults to the voice button; the video test passes
        // navigation_video.
        return callFromProfile(nickname, R.id.navigation_voice);
    }

    static WebRtcCallActivity callFromProfile(String nickname, int button) {
        // Granted before the tap so the call starts without a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        // Opens the board, takes page 1 and clicks the row carrying the nickname, which starts
        // ProfileActivity.
        BoardTest.row(BoardTest.page(BoardTest.openBoard(), 1), nickname).performClick();
        ProfileActivity profile = (ProfileActivity) Screens.open(Screens.nextStarted());
        ProfileFragment fragment = (ProfileFragment) profile.contentFragment;
        // The call button is clicked only after the profile fragment holds the loaded user.
        Screens.waitFor(() -> fragment.user != null, 5000);
        fragment.profile_call_nav.findViewById(button).performClick();
        return callScreen();
    }

    /** The app (caller) and her phone exchange SDP and candidates through the backend until both are connected. */
    Peer connectOutgoing(WebRtcCallActivity screen, BackendServer.Login me, BackendServer.Login her) {
        // The steps run in order: her answer, a push to the app, the app's offer, her answer SDP,
        // a second push, then both sides connected.
        Call call = screen.callService.getCall();
        Screens.waitFor(() -> call.getCallId() != null, 5000);
        // She answers through the API as the callee's phone would; the backend then queues a push
        // for the caller.
        ApiCalls.post(her.token, "call/answerCall", "call_id", call.getCallId());
        deliverPushes(me.userId);
        // After that push the app builds its offer; this waits until the Call holds an SDP and at
        // least one candidate.
        Screens.waitFor(() -> call.getSdp() != null && !call.getIceCandidates().isEmpty(), 5000);
        // Moves the main looper clock 3 s ahead so work the app delays within that window, such as
        // its upload, runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Polls her view of the backend until the caller's SDP is non-empty, meaning the app's
        // upload landed.
        Screens.waitFor(() -> !"".equals(ApiCalls.post(her.token, "call/getSdpAndIceCandidates", "call_id", call.getCallId(),
                "call_role", "caller").get("sdp").getAsString()), 5000);
        Peer peer = new Peer();
        // She applies the app's offer and candidates, creates her answer and uploads it as the
        // callee.
        peer.apply(her.token, call.getCallId(), "caller", SessionDescription.Type.OFFER);
        peer.rtc.createAnswer();
        peer.upload(her.token, call.getCallId());
        // This push tells the app her answer is on the backend, so it can apply it.
        deliverPushes(me.userId);
        // Done only when her client reports ready and the backend has the call's status as
        // connected.
        Screens.waitFor(() -> peer.connected && "connected".equals(Screens.backend.call(call.getCallId()).get("call_status").getAsString()), 5000);
        return peer;
    }

    @Test
    public void maleCallsHerFromHerProfileTalksAndHangsUpAndThePointsAreSettled() throws Exception {
        BackendServer.Login me = MainTest.signedIn("886933360001", "male", "阿明");
        BackendServer.Login her = Screens.backend.createUser("886933360002", "female", "通話小美");
        Screens.backend.grantPoints(me.userId, 1000, null);
        // Balance read after the 1000-point grant, so the final assertion counts only what the
        // call cost.
        int before = Screens.backend.user(me.userId).get("points").getAsInt();

        WebRtcCallActivity screen = callFromProfile("通話小美");
        // Before she answers, the label shows the waiting text.
        assertEquals(app.getString(R.string.waiting_call), screen.tv_call_status_label.getText().toString());
        Call call = screen.callService.getCall();
        connectOutgoing(screen, me, her);
        // Waits for the timer label formatted with 0 and 2, so the connected call has run before
        // hang-up.
        Screens.waitFor(() -> screen.tv_call_status_label.getText().toString().equals(app.getString(R.string.match_calling_timer, 0L, 2L)), 5000);

        screen.ib_hang_up.performClick();
        // Waits for both the settled marker and the ended status, so the points check below sees
        // the charge.
        Screens.waitFor(() -> Screens.backend.call(call.getCallId()).has("settled")
                && "ended".equals(Screens.backend.call(call.getCallId()).get("call_status").getAsString()), 5000);
        assertTrue(screen.isFinishing());
        // one started minute at her rate of 30
        assertEquals(before - 30, Screens.backend.user(me.userId).get("points").getAsInt());
    }

    @Test
    public void sheAnswersAnIncomingCallPushedByFcm() {
        // Here the app's user is the callee; the caller exists only on the backend and in Peer.
        BackendServer.Login me = MainTest.signedIn("886933360003", "female", "小芸");
        BackendServer.Login him = Screens.backend.createUser("886933360004", "male", "來電阿哲");
        Screens.backend.grantPoints(him.userId, 1000, null);
        // He starts the call through the API; the call id comes from the response's call_info
        // object.
        String callId = ApiCalls.post(him.token, "call/startCall", "callee_user_id", me.userId, "call_type", "call")
                .getAsJsonObject("call_info").get("call_id").getAsString();

        // The push this queues is what makes the app ask for CallService, which callScreen then
        // starts.
        deliverPushes(me.userId);
        WebRtcCallActivity screen = callScreen();
        // An incoming voice call shows the incoming label before the caller's details load.
        assertEquals(app.getString(R.string.incoming_call, "語音"), screen.tv_call_status_label.getText().toString());
        // The caller's nickname loads asynchronously, so this allows up to 15 s.
        Screens.waitFor(() -> "來電阿哲".equals(screen.tv_nickname.getText().toString()), 15000);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        screen.ib_accept.performClick();
        // Accept counts only when the backend has the call answered and the service's call state
        // is an ActiveState.
        Screens.waitFor(() -> "answered".equals(Screens.backend.call(callId).get("call_status").getAsString())
                && screen.callService.getCallStateLiveData().getValue() instanceof app.call.state.ActiveState, 15000);

        // his phone offers once she has answered (her app has taken the reply); hers answers through the backend
        Peer peer = new Peer();
        // He offers from his side; upload waits for his description and candidates before posting
        // them as him.
        peer.rtc.createOffer();
        peer.upload(him.token, callId);
        // This push tells her app his offer is on the backend, so it builds its answer.
        deliverPushes(me.userId);
        Call call = screen.callService.getCall();
        Screens.waitFor(() -> call.getSdp() != null && !call.getIceCandidates().isEmpty(), 15000);
        // Advances the main looper 3 s so the app's delayed upload of its answer runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Polls until the backend holds a non-empty callee SDP, her answer.
        Screens.waitFor(() -> !"".equals(ApiCalls.post(him.token, "call/getSdpAndIceCandidates", "call_id", callId,
                "call_role", "callee").get("sdp").getAsString()), 15000);
        peer.apply(him.token, callId, "callee", SessionDescription.Type.ANSWER);
        Screens.waitFor(() -> peer.connected && "connected".equals(Screens.backend.call(callId).get("call_status").getAsString()), 15000);
        // Waits for the timer formatted with 0 and 1 before hanging up.
        Screens.waitFor(() -> screen.tv_call_status_label.getText().toString().equals(app.getString(R.string.match_calling_timer, 0L, 1L)), 15000);
        screen.ib_hang_up.performClick();
        // Hanging up as callee must still lead to a settled call.
        Screens.waitFor(() -> Screens.backend.call(callId).has("settled"), 15000);
    }

    @Test
    public void aRejectedCallShowsTheRejectedDialog() {
        // Only the caller's phone number is kept; his user id is looked up by that number where
        // needed.
        MainTest.signedIn("886933360005", "male", "阿明");
        BackendServer.Login her = Screens.backend.createUser("886933360006", "female", "拒接小美");
        Screens.backend.grantPoints(Screens.backend.userIdByPhone("886933360005"), 1000, null);

        WebRtcCallActivity screen = callFromProfile("拒接小美");
        Call call = screen.callService.getCall();
        Screens.waitFor(() -> call.getCallId() != null, 5000);
        // She rejects through the API, which queues a push for the caller.
        ApiCalls.post(her.token, "call/rejectCall", "call_id", call.getCallId());
        deliverPushes(Screens.backend.userIdByPhone("886933360005"));
        // The reject push must bring up a MaterialDialog on screen within 5 s.
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing(), 5000);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The dialog's view tree must hold the reject text verbatim.
        assertTrue(shows(dialog.getWindow().getDecorView(), app.getString(R.string.reject_call)));
        assertEquals("rejected", Screens.backend.call(call.getCallId()).get("call_status").getAsString());
        // The positive button closes the dialog and must finish the call screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aCallEndsWhenHisPointsRunOutAfterOfferingATopUpAMinuteBefore() {
        BackendServer.Login me = MainTest.signedIn("886933360007", "male", "阿明");
        BackendServer.Login her = Screens.backend.createUser("886933360008", "female", "計時小美");
        // points for exactly one minute at her rate of 30
        Screens.backend.grantPoints(me.userId, 30 - Screens.backend.user(me.userId).get("points").getAsInt(), null);

        // The balance was set to 30 by granting 30 minus the current points; a user starting at 10
        // is granted 20, leaving one minute at her rate.
        WebRtcCallActivity screen = callFromProfile("計時小美");
        Call call = screen.callService.getCall();
        connectOutgoing(screen, me, her);
        // With one minute left, the screen shows the fragment tagged
        // OneMinuteBillingDialogFragment, which offers a top-up.
        Screens.waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag("OneMinuteBillingDialogFragment") != null, 5000);

        // Moves the main looper clock through the paid minute.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        // The backend marks the call as short of points once the minute is used up.
        Screens.waitFor(() -> Screens.backend.call(call.getCallId()).has("points_insufficient"), 5000);
        // The app must tell the user with a toast and end the call.
        assertEquals("點數不足", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        assertEquals("ended", Screens.backend.call(call.getCallId()).get("call_status").getAsString());
    }

    /** His gift goes through the backend and over the call's data channel to her phone. */
    @Test
    public void heSendsAGiftDuringAVideoCall() {
        // A video call, so the gift button on the call screen is shown once connected.
        BackendServer.Login me = MainTest.signedIn("886933360009", "male", "阿明");
        BackendServer.Login her = Screens.backend.createUser("886933360010", "female", "視訊小美");
        Screens.backend.grantPoints(me.userId, 1000, null);

        // The video button on her profile starts this call.
        WebRtcCallActivity screen = callFromProfile("視訊小美", R.id.navigation_video);
        // The connected Peer is kept because the gift must arrive on her side.
        Peer peer = connectOutgoing(screen, me, her);
        // Balance read after connecting, so only the gift's cost is counted below.
        int before = Screens.backend.user(me.userId).get("points").getAsInt();
        Screens.waitFor(() -> screen.ib_gift.getVisibility() == View.VISIBLE, 5000);
        // Opens the gift sheet, which shows under the tag GiftDialog.
        screen.ib_gift.performClick();
        Screens.waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag("GiftDialog") != null, 5000);
        // The gift list lives in the bottom sheet's child fragment manager, in gift_container.
        GiftFragment gifts = (GiftFragment) ((GiftBottomSheetDialogFragment) screen.getSupportFragmentManager()
                .findFragmentByTag("GiftDialog")).getChildFragmentManager().findFragmentById(R.id.gift_container);
        Screens.waitFor(() -> gifts.rv_gift.getChildCount() > 0, 5000);
        // shownGifts index 0 is taken as the gift behind the list's first child view, which is
        // clicked next.
        Gift gift = gifts.shownGifts.get(0);
        gifts.rv_gift.getChildAt(0).performClick();

        // The gift travels over the call's data channel and shows up in the Peer's received list.
        Screens.waitFor(() -> !peer.received.isEmpty(), 5000);
        // Checks that she received this gift by decoding her copy and comparing gift ids.
        assertEquals(gift.getGiftId(), gson.fromJson(peer.received.get(0), Gift.class).getGiftId());
        // The gift's points are debited from his balance on the backend.
        assertEquals(before - gift.getGiftPoints(), Screens.backend.user(me.userId).get("points").getAsInt());
    }
}
