package com.miralio.project.girlchat.chatroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.lovesun.whistalk.R;
import com.miralio.project.girlchat.ApiCalls;
import com.miralio.project.girlchat.bean.ChatRoom;
import com.miralio.project.girlchat.Screens;
import com.miralio.project.girlchat.gift.GiftFragment;
import com.miralio.project.girlchat.home.messages.MessageAdapter;
import com.miralio.project.girlchat.home.messages.MessageFragment;
import com.miralio.project.girlchat.main.MainTest;
import com.miralio.project.girlchat.profile.ProfileActivity;
import com.miralio.project.girlchat.profile.ProfileFragment;
import com.miralio.project.girlchat.shortvideo.ShortVideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;

/** A chat room opened from the 訊息 tab or a profile: history, read marks, paid text, gifts, media. */
@RunWith(RobolectricTestRunner.class)
public class ChatRoomTest {

    /** Opens the room a message from friend created, from the 訊息 tab, and waits for its history. */
    public static FragmentActivity openRoomFromList(int historySize) {
        // Row 0 is the newest room, since the tab lists rooms newest first.
        return openRoomFromList(0, historySize);
    }

    static FragmentActivity openRoomFromList(int row, int historySize) {
        MessageFragment messages = (MessageFragment) MainTest.openTab(R.id.message_fragment);
        RecyclerView list = messages.requireView().findViewById(R.id.rv_messages);
        // Waits both for the adapter's data to reach the row and for the layout manager to have
        // laid that row out, since findViewByPosition gives null for rows with no view.
        Screens.waitFor(() -> ((MessageAdapter) list.getAdapter()).getData().size() > row
                && list.getLayoutManager().findViewByPosition(row) != null, 5000);
        list.getLayoutManager().findViewByPosition(row).performClick();
        // Clicking the row starts the chat activity; this opens that intent as Android would.
        FragmentActivity chat = (FragmentActivity) Screens.open(Screens.nextStarted());
        RecyclerView rv = chat.findViewById(R.id.rv_chat);
        // The room counts as open only when the adapter holds exactly historySize messages.
        Screens.waitFor(() -> ((ChatRoomAdapter) rv.getAdapter()).getData().size() == historySize, 5000);
        return chat;
    }

    static Fragment picker(FragmentActivity chat) {
        // The picker (gift list, voice recorder) sits in the content fragment's child manager, in
        // bottom_picker_container.
        return chat.getSupportFragmentManager().findFragmentById(R.id.contentFrame)
                .getChildFragmentManager().findFragmentById(R.id.bottom_picker_container);
    }

    /** Whether a view or one inside it shows the text. */
    static boolean shows(View view, String text) {
        // contentEquals compares the CharSequence as shown, spans and all, with no toString.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    /** Camera button, "short video", and the clip the short-video screen hands back (its first frame is what the device decodes). */
    static void sendShortVideo(FragmentActivity chat) throws Exception {
        // The camera button opens an AlertDialog whose list item at position 1 starts the
        // short-video screen for a result.
        chat.findViewById(R.id.iv_camera).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        // Takes the started-for-result intent so the reply below is matched to it.
        Intent recorder = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(ShortVideoActivity.class.getName(), recorder.getComponent().getClassName());
        File clip = new File(chat.getCacheDir(), "clip.mp4");
        // Writes a small file so the clip path exists on disk.
        Files.write(clip.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        // Registers a 64 by 64 frame at time 1 for the clip's Uri with the shadow retriever, so
        // the app can take a frame from it.
        ShadowMediaMetadataRetriever.addFrame(chat, Uri.fromFile(clip), 1, Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888));
        // Replies RESULT_OK with the clip's Uri under EXTRA_URI, as the short-video screen hands
        // it back.
        shadowOf(chat).receiveResult(recorder, Activity.RESULT_OK, new Intent().putExtra("EXTRA_URI", Uri.fromFile(clip)));
    }

    static void tap(View view) {
        // A down and an up at the same time and at 0,0, sent through dispatchTouchEvent so the
        // view's own touch handling runs.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    @Test
    public void paidTextAndGiftAreStoredChargedAndPushed() {
        BackendServer.Login me = MainTest.signedIn("886933900001", "male", "阿明");
        BackendServer.Login friend = Screens.backend.createUser("886933900002", "female", "小美");
        // The friend's per-message rate is 5 points, which the charges below follow.
        ApiCalls.post(friend.token, "user/updateUserInfo", "message_points_per_time", "5");
        // Room ids here are the sender's id, an underscore, then the receiver's.
        String room = friend.userId + "_" + me.userId;
        ApiCalls.post(friend.token, "chat/addMessage", "room_id", room,
                "receiver_user_id", me.userId, "message_model", "text", "message_body", "嗨");

        FragmentActivity chat = openRoomFromList(1);
        // Opening the room must leave it with no unread badge on the backend.
        assertEquals(0, ApiCalls.post(me.token, "chat/getChatRooms").getAsJsonArray("chat_room_infos")
                .get(0).getAsJsonObject().get("room_badge").getAsInt());

        ((EditText) chat.findViewById(R.id.edit_input_text)).setText("你好");
        chat.findViewById(R.id.iv_send_btn).performClick();
        Screens.waitFor(() -> Screens.backend.messages(room).size() == 2, 5000);
        assertEquals("你好", Screens.backend.messages(room).get(1).get("message_body").getAsString());
        // One 5-point text leaves 25.
        assertEquals(25, Screens.backend.user(me.userId).get("points").getAsInt());
        // The pushed notice goes out on the friend's PubNub channel, girlchat_ plus her user id.
        String channel = "girlchat_" + friend.userId;
        Screens.waitFor(() -> !Screens.pubnub.messages(channel).isEmpty(), 5000);

        // The gift button is tapped with raw touch events; the picker must then become a
        // GiftFragment with gifts laid out.
        tap(chat.findViewById(R.id.iv_gift));
        Screens.waitFor(() -> picker(chat) instanceof GiftFragment && ((GiftFragment) picker(chat)).rv_gift.getChildCount() > 0, 5000);
        GiftFragment gifts = (GiftFragment) picker(chat);
        gifts.rv_gift.getChildAt(0).performClick();
        Screens.waitFor(() -> Screens.backend.messages(room).size() == 3, 5000);
        JsonObject gift = Screens.backend.messages(room).get(2);
        assertEquals("gift", gift.get("message_model").getAsString());
        // The first gift cost 10: the balance went from 25 to 15.
        assertEquals(15, Screens.backend.user(me.userId).get("points").getAsInt());
        RecyclerView rv = chat.findViewById(R.id.rv_chat);
        Screens.waitFor(() -> ((ChatRoomAdapter) rv.getAdapter()).getData().size() == 3, 5000);
        // the gift left the room's rate as it was: the next text goes out at 5 points, with no rate-changed dialog
        ((EditText) chat.findViewById(R.id.edit_input_text)).setText("晚安");
        chat.findViewById(R.id.iv_send_btn).performClick();
        // The next text costs 5 again, from 15 to 10.
        Screens.waitFor(() -> Screens.backend.messages(room).size() == 4 && Screens.backend.user(me.userId).get("points").getAsInt() == 10, 5000);

        // the room opened again shows its history oldest at the top, newest at the bottom
        RecyclerView history = openRoomFromList(4).findViewById(R.id.rv_chat);
        // Index 0 holds the first message, the friend's.
        assertEquals("嗨", ((ChatRoomAdapter) history.getAdapter()).getData().get(0).messageBody);
        // Index 3 holds the last text sent.
        assertEquals("晚安", ((ChatRoomAdapter) history.getAdapter()).getData().get(3).messageBody);
    }

    @Test
    public void videoAndVoiceFromTheProfileChatButtonAreUploaded() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        BackendServer.Login me = MainTest.signedIn("886933900003", "male", "阿明");
        BackendServer.Login friend = Screens.backend.createUser("886933900004", "female", "小美");
        // Granted up front so the voice recorder starts without a permission request.
        shadowOf((Application) app).grantPermissions(Manifest.permission.RECORD_AUDIO);

        // the profile as a board row opens it (BoardTest); its chat button opens the pair's room
        ProfileActivity profile = (ProfileActivity) Screens.open(new Intent(app, ProfileActivity.class).putExtra("user_id", friend.userId));
        // The profile's chat button opens the pair's room.
        View chatButton = profile.findViewById(R.id.navigation_chat_room);
        Intent[] started = new Intent[1];
        // The button is clicked on every poll until a start is queued, since a click before the
        // profile is ready starts nothing.
        Screens.waitFor(() -> { chatButton.performClick(); return (started[0] = Screens.nextStarted()) != null; }, 5000);
        // The room id the app must pass is the one buildPairId gives for the two users.
        String room = ProfileFragment.buildPairId(me.userId, friend.userId);
        assertEquals(room, started[0].getStringExtra("room_id"));
        FragmentActivity chat = (FragmentActivity) Screens.open(started[0]);
        // The room is treated as ready once its toolbar menu is inflated.
        Screens.waitFor(() -> ((Toolbar) chat.findViewById(R.id.toolbar)).getMenu().size() > 0, 5000);

        // a 30 s clip from the short-video screen
        sendShortVideo(chat);
        // The clip must be stored on the backend as the room's first message.
        Screens.waitFor(() -> Screens.backend.messages(room).size() == 1, 5000);
        JsonObject video = Screens.backend.messages(room).get(0);
        // The video is sent with content type video/mp4.
        assertEquals("video/mp4", video.getAsJsonObject("content_metadata").get("content_type").getAsString());

        // a voice clip held for 4 s
        chat.findViewById(R.id.iv_audio_btn).performClick();
        // The audio button swaps the picker to an AudioRecordFragment; the test waits until its
        // record button exists.
        Screens.waitFor(() -> picker(chat) instanceof AudioRecordFragment && ((AudioRecordFragment) picker(chat)).ib_recorder != null, 5000);
        AudioRecordFragment voice = (AudioRecordFragment) picker(chat);
        // Press and release are sent 4000 ms apart by event time, and the looper clock is moved on
        // by 4 s between them.
        long t = SystemClock.uptimeMillis();
        voice.ib_recorder.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // Tells the shadow retriever the file being recorded lasts 4000 ms, which the app reads as
        // its length.
        ShadowMediaMetadataRetriever.addMetadata(voice.outputFile.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        // Releasing the button brings up a confirm dialog, whose positive button sends the clip.
        voice.ib_recorder.dispatchTouchEvent(MotionEvent.obtain(t, t + 4000, MotionEvent.ACTION_UP, 0, 0, 0));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.waitFor(() -> Screens.backend.messages(room).size() == 2, 5000);
        JsonObject audio = Screens.backend.messages(room).get(1);
        assertEquals("audio/aac", audio.getAsJsonObject("content_metadata").get("content_type").getAsString());
        // 4000 ms is sent as 4 seconds in the message metadata.
        assertEquals(4, audio.getAsJsonObject("content_metadata").get("seconds").getAsInt());
        RecyclerView rv = chat.findViewById(R.id.rv_chat);
        // Both sent messages must also appear in the room's list.
        Screens.waitFor(() -> ((ChatRoomAdapter) rv.getAdapter()).getData().size() == 2, 5000);
    }

    @Test
    public void leavingTheRoomWhileHoldingTheVoiceButtonDropsTheClip() {
        Context app = RuntimeEnvironment.getApplication();
        BackendServer.Login me = MainTest.signedIn("886933900041", "male", "阿明");
        BackendServer.Login friend = Screens.backend.createUser("886933900042", "female", "小美");
        shadowOf((Application) app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The room is built directly with room_id, room_title and member extras; no messages tab
        // or profile is involved.
        ActivityController<ChatRoomActivity> room = Robolectric.buildActivity(ChatRoomActivity.class, new Intent(app, ChatRoomActivity.class)
                .putExtra("room_id", ProfileFragment.buildPairId(me.userId, friend.userId)).putExtra("room_title", "小美")
                .putExtra("member", new ChatRoom.Member(friend.userId, ""))).setup();
        FragmentActivity chat = room.get();
        chat.findViewById(R.id.iv_audio_btn).performClick();
        Screens.waitFor(() -> picker(chat) instanceof AudioRecordFragment && ((AudioRecordFragment) picker(chat)).ib_recorder != null, 5000);
        AudioRecordFragment voice = (AudioRecordFragment) picker(chat);
        long t = SystemClock.uptimeMillis();
        // The press starts recording and is never released.
        voice.ib_recorder.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // The file is captured while recording, before the room is torn down.
        File clip = voice.outputFile;

        // the finger is still down when the room is closed; the countdown must not outlive it
        room.pause().stop().destroy();
        // 12 s of main looper time pass after the room is destroyed; the held clip must be gone by
        // then.
        ShadowLooper.idleMainLooper(12, TimeUnit.SECONDS);
        assertFalse(clip.exists());
    }

    @Test
    public void aBlockedOrBannedPartnerIsAnnounced() {
        BackendServer.Login me = MainTest.signedIn("886933900007", "male", "阿明");
        BackendServer.Login blocked = Screens.backend.createUser("886933900008", "female", "小美");
        BackendServer.Login banned = Screens.backend.createUser("886933900009", "female", "小玉");
        // Each partner sends one message so both rooms are listed.
        for (BackendServer.Login friend : new BackendServer.Login[]{blocked, banned}) {
            ApiCalls.post(friend.token, "chat/addMessage", "room_id", friend.userId + "_" + me.userId,
                    "receiver_user_id", me.userId, "message_model", "text", "message_body", "嗨");
        }
        // Blocks the first partner from the app user's side.
        ApiCalls.post(me.token, "relation/updateRelation", "friend_user_id", blocked.userId, "block", "1");
        // Suspends the second partner by editing the backend's user record directly.
        Screens.backend.user(banned.userId).addProperty("account_status", "suspended");

        // rooms are listed newest first: 小玉, then 小美
        FragmentActivity chat = openRoomFromList(1, 1);
        // Opening the blocked partner's room brings up a warning dialog.
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000);
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog must carry the block warning text.
        assertTrue(shows(warning.getWindow().getDecorView(), chat.getString(R.string.chat_room_warning_block)));
        // The positive button lifts the block, which the backend then reports as no longer
        // blocked.
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.waitFor(() -> !ApiCalls.post(me.token, "relation/getRelation", "friend_user_id", blocked.userId)
                .get("is_block").getAsBoolean(), 5000);

        // Row 0, the newest room, is the suspended partner's.
        chat = openRoomFromList(0, 1);
        // Waits for a new dialog, not the block warning, to be on screen.
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() != warning && ShadowDialog.getLatestDialog().isShowing(), 5000);
        AlertDialog ban = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shows(ban.getWindow().getDecorView(), chat.getString(R.string.chat_room_warning_ban)));
        ban.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button of the ban warning must finish the room.
        assertTrue(chat.isFinishing());
    }
}
