/*
 * Drives MyFirebaseMessagingService the way Google Play services would, by handing it intents,
 * then checks what each push leaves behind. deliver turns key/value pairs into a RECEIVE intent
 * and starts the service with it. posted then finds the resulting notification in the shadow
 * NotificationManager by tag and id. The tests also read shared preferences, local badge
 * broadcasts and the next started activity. Users come from the shared backend through
 * MainTest.signedIn and Screens.backend. The token test checks that a NEW_TOKEN intent is stored
 * and leads to the user's push channel being registered for this device.
 */
package com.miralio.project.girlchat.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessaging;
import com.miralio.project.girlchat.Screens;
import com.miralio.project.girlchat.chatroom.ChatRoomActivity;
import com.miralio.project.girlchat.main.MainActivity;
import com.miralio.project.girlchat.main.MainTest;
import com.miralio.project.girlchat.profile.ProfileActivity;
import com.miralio.project.girlchat.start.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.util.PrefsUtil;
import backend.BackendServer;

/** FCM data messages reaching MyFirebaseMessagingService, and a new registration token. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * The Robolectric application; it supplies the notification service, the preferences read by
     * PrefsUtil and the LocalBroadcastManager instance.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Delivers a data message (key, value, ...) to the service as Google Play services does. */
    private static void deliver(String... data) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        // Arguments are read in pairs, so callers must pass an even count; an odd count makes
        // data[i + 1] run past the end. For example, deliver("push_key", "update_wall_badge") puts
        // a single extra.
        for (int i = 0; i < data.length; i += 2) intent.putExtra(data[i], data[i + 1]);
        // The intent passed to buildService is what startCommand hands to the service; 0 is the
        // flags and 1 the start id.
        Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1);
        Screens.waitFor(() -> true, 0);
    }

    /**
     * Acts as an assertion: it returns the first active notification with this id and tag, and
     * fails the test if there is none.
     */
    private Notification posted(String tag, int id) {
        for (android.service.notification.StatusBarNotification n : shadowOf(app.getSystemService(NotificationManager.class)).getActiveNotifications()) {
            // A null tag matches only untagged notifications; checking for null first avoids
            // calling equals on null.
            if (n.getId() == id && (tag == null ? n.getTag() == null : tag.equals(n.getTag()))) return n.getNotification();
        }
        throw new AssertionError("no notification " + tag + "/" + id);
    }

    @Test
    public void messagesPostNotificationsThatOpenTheirScreensAndBadges() {
        BackendServer.Login me = MainTest.signedIn("886960000031", "male", "阿宏");
        BackendServer.Login her = Screens.backend.createUser("886960000032", "female", "小語");
        List<String> broadcasts = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        };
        IntentFilter filter = new IntentFilter("update_wall_badge");
        filter.addAction("update_message_badge");
        // Registered before the first delivery so that no badge broadcast from the pushes below
        // can be missed.
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, filter);

        // A home-page update from her should post id 300, tagged with her user id, that opens her
        // profile.
        deliver("push_key", "update_home_page_content", "sender_user_id", her.userId,
                "message_title", "小語 更新了動態", "message_body", "快來看看");
        Notification profile = posted(her.userId, 300);
        assertEquals("小語 更新了動態", profile.extras.getString(Notification.EXTRA_TITLE));
        // getSavedIntent reads the intent wrapped inside the notification's PendingIntent without
        // sending it.
        Intent opens = shadowOf(profile.contentIntent).getSavedIntent();
        assertEquals(ProfileActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals(her.userId, opens.getStringExtra("user_id"));

        // message_info and member_infos travel as JSON text inside string extras, as data messages
        // carry only strings.
        deliver("push_key", "new_message", "room_id", "room9", "room_name", "小語",
                "message_info", "{\"message_id\":\"m1\",\"room_id\":\"room9\",\"sender_user_id\":\"" + her.userId
                        + "\",\"receiver_user_id\":\"" + me.userId + "\",\"message_body\":\"嗨\",\"message_model\":\"text\"}",
                "member_infos", "[{\"user_id\":\"" + her.userId + "\",\"profile_picture_thumbnail\":\"\"}]");
        // The chat PendingIntent holds a back stack: MainActivity at index 0 under
        // ChatRoomActivity at index 1.
        Intent[] chat = shadowOf(posted("room9", 200).contentIntent).getSavedIntents();
        assertEquals(MainActivity.class.getName(), chat[0].getComponent().getClassName());
        assertEquals(ChatRoomActivity.class.getName(), chat[1].getComponent().getClassName());
        assertEquals("room9", chat[1].getStringExtra("room_id"));
        assertEquals(true, PrefsUtil.get(app, "unread_message", false));

        deliver("push_key", "update_wall_badge");
        assertEquals(true, PrefsUtil.get(app, "unread_news_feed", false));
        // Exactly two broadcasts are expected: the message badge from the new_message push and
        // then the wall badge; the profile-update push sent none.
        assertEquals(Arrays.asList("update_message_badge", "update_wall_badge"), broadcasts);

        // Logout should post an untagged notification with id 900, clear the stored user id and
        // start StartActivity.
        deliver("push_key", "system_logout", "message_title", "帳號已登出", "message_body", "已在其他裝置登入");
        assertNotNull(posted(null, 900));
        assertEquals("", PrefsUtil.get(app, "user_id", ""));
        assertEquals(StartActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
    }

    @Test
    public void eachRoomsNotificationOpensItsOwnRoom() {
        BackendServer.Login me = MainTest.signedIn("886960000034", "male", "阿傑");
        // Both rooms share notification id 200 but have different tags, so the second notification
        // sits beside the first instead of replacing it.
        for (String room : new String[]{"roomA", "roomB"}) {
            deliver("push_key", "new_message", "room_id", room, "room_name", room,
                    "message_info", "{\"message_id\":\"m" + room + "\",\"room_id\":\"" + room + "\",\"sender_user_id\":\"u" + room
                            + "\",\"receiver_user_id\":\"" + me.userId + "\",\"message_body\":\"嗨\",\"message_model\":\"text\"}",
                    "member_infos", "[{\"user_id\":\"u" + room + "\",\"profile_picture_thumbnail\":\"\"}]");
        }
        // Index 1 is the ChatRoomActivity intent of each stack; each room must keep its own
        // room_id rather than the last one delivered.
        assertEquals("roomA", shadowOf(posted("roomA", 200).contentIntent).getSavedIntents()[1].getStringExtra("room_id"));
        assertEquals("roomB", shadowOf(posted("roomB", 200).contentIntent).getSavedIntents()[1].getStringExtra("room_id"));
    }

    @Test
    public void aNewTokenIsKeptAndRegisteredForTheUsersPushChannel() {
        BackendServer.Login me = MainTest.signedIn("886960000033", "female", "小音");
        // The token arrives as the "token" extra of a NEW_TOKEN intent, which the service handles
        // like a refreshed registration.
        Intent newToken = new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "tok-886960000033");
        Robolectric.buildService(MyFirebaseMessagingService.class, newToken).create().startCommand(0, 1);
        assertEquals("tok-886960000033", PrefsUtil.get(app, "fcm_token", ""));
        // PubNub pushes on the user's channel go to this device's FCM registration
        String device = FirebaseMessaging.getInstance().getToken().getResult();
        // Polls for up to 5000 ms, since registering the channel girlchat_<userId> for the device
        // token finishes after the service call returns.
        Screens.waitFor(() -> Screens.pubnub.pushChannels(device).contains("girlchat_" + me.userId), 5000);
    }
}
