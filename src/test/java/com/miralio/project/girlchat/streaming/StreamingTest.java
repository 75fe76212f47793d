/*
 * Runs the app's live-show screens under Robolectric against the backend behind Screens.backend
 * and ApiCalls, with a second RTM client that plays the other end of the show. The host test signs
 * in, starts a show from the board, mutes and then kicks a viewer through the user card, and
 * checks the end summary. The viewer tests join a show the backend already runs, then chat, send
 * gifts, leave, and react to mute and kick messages. The helpers wait for fragments, chat rows and
 * dialogs before touching them. The peer's received texts are how the tests see what the app sent
 * over RTM.
 */
package com.miralio.project.girlchat.streaming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lovesun.whistalk.R;
import com.miralio.project.girlchat.ApiCalls;
import com.miralio.project.girlchat.Screens;
import com.miralio.project.girlchat.SplashActivity;
import com.miralio.project.girlchat.bean.StreamingMessage;
import com.miralio.project.girlchat.bean.StreamingOperatorMessage;
import com.miralio.project.girlchat.bean.StreamingOperatorType;
import com.miralio.project.girlchat.gift.GiftFragment;
import com.miralio.project.girlchat.home.board.BoardFragment;
import com.miralio.project.girlchat.home.board.BoardPageFragment;
import com.miralio.project.girlchat.profile.ProfileActivity;
import com.miralio.project.girlchat.profile.ProfileFragment;
import com.miralio.project.girlchat.profile.ProfileInfoFragment;
import com.miralio.project.girlchat.main.MainTest;
import com.miralio.project.girlchat.streaming.toolmenu.StreamingUserCardFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import app.chat.rtm.ChannelListener;
import app.chat.rtm.ClientListener;
import backend.BackendServer;
import io.agora.rtc.RtcEngine;
import io.agora.rtm.RtmChannel;
import io.agora.rtm.RtmChannelMember;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmMessage;
import io.agora.rtm.SendMessageOptions;

/** Live shows: the host's side and the viewer's side, each against the other side on another device. */
@RunWith(RobolectricTestRunner.class)
public class StreamingTest {

    /** The other side of the show on another device: an RTM client of the Agora stand-in in the show's channel. */
    static final class Peer {
        /**
         * Both are CopyOnWriteArrayList, so the test thread can poll them with streams while
         * listener callbacks append. channelTexts holds channel broadcasts and peerTexts holds
         * point-to-point messages sent to this user.
         */
        final List<String> channelTexts = new CopyOnWriteArrayList<>();
        final List<String> peerTexts = new CopyOnWriteArrayList<>();
        final RtmClient client;
        final RtmChannel channel;

        /**
         * The channel is named after hostId, so the peer joins the same show channel as the app.
         * Peer(viewer, host) plays a viewer. Peer(host, host) plays the host's own device.
         */
        Peer(String userId, String hostId) throws Exception {
            client = RtmClient.createInstance(RuntimeEnvironment.getApplication(), "agora-app", new ClientListener() {
                @Override
                public void onMessageReceived(RtmMessage message, String from) {
                    peerTexts.add(message.getText());
                }
            });
            client.login("rtm", userId, null);
            channel = client.createChannel(hostId, new ChannelListener() {
                @Override
                public void onMessageReceived(RtmMessage message, RtmChannelMember from) {
                    channelTexts.add(message.getText());
                }
            });
            channel.join(null);
        }

        /**
         * Channel messages go out as Gson JSON of a StreamingMessage, the same form the app parses
         * from the channel.
         */
        void say(StreamingMessage message) {
            channel.sendMessage(client.createMessage(new Gson().toJson(message)), new SendMessageOptions(), null);
        }

        /**
         * Sends the text unchanged to one user, not the channel. The tests use this to deliver
         * MUTE and BAN operator messages the way the host's app would.
         */
        void peer(String to, String text) {
            client.sendMessageToPeer(to, client.createMessage(text), new SendMessageOptions(), null);
        }
    }

    /**
     * Set by each test that needs the other side. It stays null when a test fails before creating
     * it, which is why endSessions checks it.
     */
    private Peer peer;

    /** Android creates the bound service on BIND_AUTO_CREATE; Robolectric needs it handed over. */
    static void serviceOnBind() {
        Application app = RuntimeEnvironment.getApplication();
        // The service is built and created first, so its binder exists. Registering that binder
        // for the service's ComponentName makes the activity's bindService receive it. Each test
        // calls this before opening StreamingActivity.
        StreamingService service = Robolectric.buildService(StreamingService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, StreamingService.class), service.onBind(null));
    }

    @After
    public void endSessions() {
        // Logging out and destroying the RtcEngine keep one test's RTM session and engine from
        // leaking into the next.
        if (peer != null) peer.client.logout(null);
        RtcEngine.destroy();
    }

    /**
     * Waits until frame_layout holds a fragment of the given type whose view has been created,
     * then returns it. Without the view check, callers could reach fragment fields before
     * onCreateView has set them.
     */
    static <T extends Fragment> T shown(StreamingActivity activity, Class<T> type) {
        Screens.waitFor(() -> type.isInstance(activity.getSupportFragmentManager().findFragmentById(R.id.frame_layout))
                && activity.getSupportFragmentManager().findFragmentById(R.id.frame_layout).getView() != null, 10000);
        return type.cast(activity.getSupportFragmentManager().findFragmentById(R.id.frame_layout));
    }

    /** The stream page inside the host fragment's pager. */
    static StreamingFragment stream(StreamingActivity activity) {
        StreamingHostFragment host = shown(activity, StreamingHostFragment.class);
        // A one-element array lets the lambda record its result. When several matching pages have
        // views, the last one scanned wins.
        StreamingFragment[] found = new StreamingFragment[1];
        Screens.waitFor(() -> {
            for (Fragment f : host.getChildFragmentManager().getFragments()) {
                if (f instanceof StreamingFragment && f.getView() != null) found[0] = (StreamingFragment) f;
            }
            return found[0] != null;
        }, 10000);
        return found[0];
    }

    /** The chat row whose text contains the words, once the list shows it. */
    static TextView row(RecyclerView list, String words) {
        TextView[] found = new TextView[1];
        Screens.waitFor(() -> {
            // Only the rows the RecyclerView currently has as children are searched. The match is
            // by substring, so a row that shows the sender's nickname before the text still
            // matches.
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView t = list.getChildAt(i).findViewById(R.id.tv_message);
                if (t != null && t.getText().toString().contains(words)) found[0] = t;
            }
            return found[0] != null;
        }, 10000);
        return found[0];
    }

    static MaterialDialog dialog() {
        // Waits for the newest dialog to be a MaterialDialog that is showing, so an older dialog
        // that is closed or of another type is never returned.
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing(), 10000);
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** The first view in a window that matches. */
    static View find(View root, Predicate<View> match) {
        // Depth-first and pre-order: the root itself is tested first, then each child subtree in
        // order. The result is null when nothing matches.
        if (match.test(root)) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), match);
            if (found != null) return found;
        }
        return null;
    }

    /** Whether the latest dialog shows this text. */
    static boolean says(String text) {
        return find(dialog().getWindow().getDecorView(), v -> v instanceof TextView && text.equals(((TextView) v).getText().toString())) != null;
    }

    /** The host picks a line of the management menu on the viewer's card and confirms it. */
    static void manage(StreamingUserCardFragment card, int item) {
        card.requireView().findViewById(R.id.tv_management).performClick();
        ((ListView) find(dialog().getWindow().getDecorView(), v -> v instanceof ListView)).performItemClick(null, item, item);
        // Picking a row opens a confirmation dialog. This waits for the latest dialog to be
        // showing before its positive button is clicked.
        Screens.waitFor(() -> ShadowDialog.getLatestDialog().isShowing(), 5000);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void hostGoesLiveMutesAndKicksAViewerAndEnds() throws Exception {
        BackendServer.Login host = MainTest.signedIn("886950000001", "female", "直播小雨");
        BackendServer.Login viewer = Screens.backend.createUser("886950000002", "male", "看直播阿豪");
        // With 100 granted points, the viewer can later pay the 50-point live gift at id 12.
        Screens.backend.grantPoints(viewer.userId, 100, null);
        // Camera and microphone are granted up front so the host's camera page opens without a
        // permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        serviceOnBind();

        Robolectric.buildActivity(SplashActivity.class).setup();
        BoardFragment board = (BoardFragment) MainTest.tab(MainTest.home(Screens.open(Screens.nextStarted())));
        // The start button is only clicked once its listener is attached. A click before that
        // would do nothing.
        Screens.waitFor(() -> board.iv_start_live.hasOnClickListeners(), 10000);
        board.iv_start_live.performClick();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent next = Screens.nextStarted();
        assertTrue(next.getBooleanExtra("is_streamer", false));
        StreamingActivity activity = (StreamingActivity) Screens.open(next);

        StreamingStreamerFragment before = shown(activity, StreamingStreamerFragment.class);
        before.edit_title_name.setText("晚安直播");
        before.tv_live.performClick();
        StreamingFragment stream = stream(activity);
        // the backend stored the show: a viewer's device gets its title and tokens
        JsonObject watch = ApiCalls.post(viewer.token, "live_stream/watchLiveShow", "anchor_user_id", host.userId);
        assertEquals("晚安直播", watch.get("live_stream_title").getAsString());

        peer = new Peer(viewer.userId, host.userId);
        peer.say(StreamingMessage.createChatMessage(viewer.userId, "看直播阿豪", "哈囉"));
        row(stream.rv_message, "看直播阿豪 哈囉").performClick();
        Screens.waitFor(() -> stream.getChildFragmentManager().findFragmentByTag(StreamingUserCardFragment.class.getName()) != null, 10000);
        StreamingUserCardFragment card = (StreamingUserCardFragment) stream.getChildFragmentManager()
                .findFragmentByTag(StreamingUserCardFragment.class.getName());
        // card.user is filled asynchronously, and the management menu needs it.
        Screens.waitFor(() -> card.getView() != null && card.user != null, 10000);

        manage(card, 0);
        Screens.waitFor(() -> peer.peerTexts.stream().anyMatch(t -> t.contains("MUTE")), 10000);
        // The backend sets a mute to now plus live_mute_minutes (30) × 60000 ms. Checking for more
        // than 29 minutes leaves a minute of slack for the time between the request and the
        // assert.
        long muteUntil = ApiCalls.post(viewer.token, "live_stream/watchLiveShow", "anchor_user_id", host.userId)
                .get("channel_mute_until").getAsLong();
        assertTrue(muteUntil > System.currentTimeMillis() + 29 * 60000L); // 禁言30分鐘

        // gift_amount 50 ÷ the gift's 50 points buys 1 gift, so 50 points move to the host. The
        // gift is sent while the show is live, because sendLiveShowGift is refused with 3002 once
        // the show has ended.
        ApiCalls.post(viewer.token, "point_transaction/sendLiveShowGift", "anchor_user_id", host.userId, "gift_id", "12", "gift_amount", "50");
        manage(card, 1);
        Screens.waitFor(() -> peer.peerTexts.stream().anyMatch(t -> t.contains("BAN")), 10000);
        AssertionError refused = null;
        // ApiCalls.post reports a non-success answer as an AssertionError. For a banned viewer,
        // watchLiveShow answers 1014, so catching it proves the kick was stored.
        try {
            ApiCalls.post(viewer.token, "live_stream/watchLiveShow", "anchor_user_id", host.userId);
        } catch (AssertionError e) {
            refused = e;
        }
        assertTrue(refused != null);

        card.dismiss();
        stream.requireView().findViewById(R.id.iv_close).performClick();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StreamingEndFragment end = shown(activity, StreamingEndFragment.class);
        // Diamonds sum the transactions tagged with this show's channel to the host: the single
        // 50-point gift. Sessions count this host's shows. Viewers count distinct watchers, and
        // the kick removes the viewer only from the audience list, not from viewers.
        assertEquals("獲得鑽石 50", end.tv_diamond.getText().toString());
        assertEquals("直播場次 1", end.tv_session.getText().toString());
        assertEquals("觀看人數 1", end.tv_people.getText().toString()); // one viewer watched
    }

    /** The app's start as the signed-in user: the board, and the profile of the user with this nickname on its "new" page. */
    static ProfileInfoFragment profileFromBoard(String nickname) {
        Robolectric.buildActivity(SplashActivity.class).setup();
        BoardFragment board = (BoardFragment) MainTest.tab(MainTest.home(Screens.open(Screens.nextStarted())));
        // The board's pager must reach page 1, the "new" page, before that page's list is read.
        Screens.waitFor(() -> board.viewPager.getCurrentItem() == 1, 10000);
        RecyclerView rv = ((BoardPageFragment) board.pagerAdapter.getItem(1)).rv_board;
        View[] found = new View[1];
        Screens.waitFor(() -> {
            for (int i = 0; i < rv.getChildCount(); i++) {
                TextView name = rv.getChildAt(i).findViewById(R.id.tv_nickname);
                // The nickname must match exactly, unlike row's substring match, so a similar name
                // cannot be picked.
                if (name != null && nickname.equals(name.getText().toString())) found[0] = rv.getChildAt(i);
            }
            return found[0] != null;
        }, 10000);
        found[0].performClick();
        ProfileActivity profile = (ProfileActivity) Screens.open(Screens.nextStarted());
        ProfileFragment content = (ProfileFragment) profile.contentFragment;
        Screens.waitFor(() -> content.profileInfoFragment != null && content.profileInfoFragment.getView() != null, 10000);
        return (ProfileInfoFragment) content.profileInfoFragment;
    }

    /** A viewer's stream page, opened as the profile's live row opens it. */
    static StreamingFragment watch(Intent intent) {
        // The default is true, so an intent without the extra fails this check instead of passing
        // as a viewer.
        assertFalse(intent.getBooleanExtra("is_streamer", true));
        return stream((StreamingActivity) Screens.open(intent));
    }

    static void chat(StreamingFragment stream, String text) {
        stream.edit_message.setText(text);
        // Fires the send action on the field as the keyboard's send key would, so the fragment's
        // own editor-action handling sends the message.
        stream.edit_message.onEditorAction(EditorInfo.IME_ACTION_SEND);
    }

    @Test
    public void viewerWatchesChatsSendsAGiftAndLeaves() throws Exception {
        BackendServer.Login me = MainTest.signedIn("886950000003", "male", "阿豪");
        BackendServer.Login host = Screens.backend.createUser("886950000004", "female", "開播小雪");
        // grantPoints returns the balance after the grant: the 30 registration points plus 60
        // gives 90. The later checks work from this value.
        int mine = Screens.backend.grantPoints(me.userId, 60, null);
        int hers = Screens.backend.user(host.userId).get("points").getAsInt();
        // The host starts the show through the API only. The peer created next stands in for the
        // host's app in the channel.
        ApiCalls.post(host.token, "live_stream/startLiveShow", "live_stream_title", "一起聊天");
        peer = new Peer(host.userId, host.userId);
        serviceOnBind();

        ProfileInfoFragment info = profileFromBoard("開播小雪");
        // The live row appears only once the profile shows the user as on air, which the backend
        // reports while a show exists for that user.
        Screens.waitFor(() -> info.layout_streaming.getVisibility() == View.VISIBLE, 10000);
        info.layout_streaming.performClick();
        StreamingFragment stream = watch(Screens.nextStarted());
        // The show's title shows up as a chat row, which is the sign that the viewer's page has
        // joined.
        row(stream.rv_message, "一起聊天");
        assertTrue(Screens.backend.liveShow(host.userId).getAsJsonArray("audience").toString().contains(me.userId));

        chat(stream, "妳好漂亮");
        Screens.waitFor(() -> peer.channelTexts.stream().anyMatch(t -> t.contains("妳好漂亮")), 10000);

        // a rose (50) is within the balance: the backend moves them and the host's channel sees the gift
        stream.iv_gift.performClick();
        Screens.waitFor(() -> stream.giftSheet.getChildFragmentManager().findFragmentById(R.id.gift_container) != null, 10000);
        GiftFragment gifts = (GiftFragment) stream.giftSheet.getChildFragmentManager().findFragmentById(R.id.gift_container);
        // The live gift list holds three gifts priced 10, 50 and 500. Index 1 is the 50-point rose
        // and index 2 the 500-point sports car.
        Screens.waitFor(() -> gifts.rv_gift.getChildCount() == 3, 10000);
        gifts.rv_gift.getChildAt(1).performClick();
        Screens.waitFor(() -> peer.channelTexts.stream().anyMatch(t -> t.contains("GIFT") && t.contains("玫瑰")), 10000);
        // 90 − 50 = 40 is left. That is why the 500-point gift that follows cannot be paid.
        assertEquals(mine - 50, Screens.backend.user(me.userId).get("points").getAsInt());
        assertEquals(hers + 50, Screens.backend.user(host.userId).get("points").getAsInt());
        // a sports car (500) is not: the quick purchase opens and nothing is paid
        gifts.rv_gift.getChildAt(2).performClick();
        Screens.waitFor(() -> stream.getChildFragmentManager().findFragmentByTag("QuickBillingFragment") != null, 10000);
        assertEquals(mine - 50, Screens.backend.user(me.userId).get("points").getAsInt());

        // leaving without following: the follow prompt, then exit; the backend takes the viewer out
        stream.giftSheet.dismiss();
        stream.requireView().findViewById(R.id.iv_close).performClick();
        // The negative button on the follow prompt exits without following. Leaving calls
        // leaveLiveShow, which removes the viewer from the audience.
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Screens.waitFor(() -> !Screens.backend.liveShow(host.userId).getAsJsonArray("audience").toString().contains(me.userId), 10000);
        assertTrue(stream.requireActivity().isFinishing());
    }

    @Test
    public void mutedViewerCannotChatAndKickedViewerIsSentOut() throws Exception {
        BackendServer.Login me = MainTest.signedIn("886950000005", "male", "阿凱看直播");
        BackendServer.Login host = Screens.backend.createUser("886950000006", "female", "開播小婷");
        ApiCalls.post(host.token, "live_stream/startLiveShow", "live_stream_title", "規則");
        peer = new Peer(host.userId, host.userId);
        serviceOnBind();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StreamingActivity.class)
                .putExtra("user_id", host.userId).putExtra("nickname", "開播小婷").putExtra("is_streamer", false);
        StreamingFragment stream = watch(intent);
        row(stream.rv_message, "規則");

        // the host mutes: the backend stores it and the host's app tells the viewer's
        long until = ApiCalls.post(host.token, "live_stream/banSendMessage", "audience_user_id", me.userId).get("channel_mute_until").getAsLong();
        peer.peer(me.userId, new Gson().toJson(new StreamingOperatorMessage(StreamingOperatorType.MUTE, until)));
        // The MUTE message raises a dialog on the viewer's side, and it is dismissed before the
        // chat attempt.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        chat(stream, "還能說話嗎");
        // A muted viewer's send shows the mute dialog instead of sending the message.
        assertTrue(says(stream.getString(R.string.streaming_mute_dialog_content)));
        Screens.waitFor(() -> true, 500);
        // This is a negative check. It can only show that the text had not reached the host's
        // channel by this point.
        assertFalse(peer.channelTexts.stream().anyMatch(t -> t.contains("還能說話嗎")));

        // the host kicks: the viewer is told, and out
        ApiCalls.post(host.token, "live_stream/banEnterChannel", "audience_user_id", me.userId);
        // The BAN message carries 0 as its time, because a kick has no end time.
        peer.peer(me.userId, new Gson().toJson(new StreamingOperatorMessage(StreamingOperatorType.BAN, 0L)));
        StreamingActivity activity = (StreamingActivity) stream.requireActivity();
        Screens.waitFor(() -> says(activity.getString(R.string.streaming_banned_audience_content, "開播小婷")), 10000);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(activity.isFinishing());
        // banEnterChannel has already taken the viewer out of the audience, whatever the app does
        // on leaving.
        assertFalse(Screens.backend.liveShow(host.userId).getAsJsonArray("audience").toString().contains(me.userId));
    }
}
