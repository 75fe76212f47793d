package com.miralio.project.girlchat.pubnub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.miralio.project.girlchat.Screens;
import com.miralio.project.girlchat.bean.ChatRoom;
import com.miralio.project.girlchat.bean.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.util.PrefsUtil;
import app.util.UserSession;
import backend.BackendServer;
import pubnub.PubNubServer;

/** Job 47 (PubNub sync) and the chat push of job 9, through the served PubNub SDK against its stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PubNubSyncTest {

    private static String signedIn(String phone) {
        BackendServer.Login login = Screens.boot().createUser(phone, "1", "小明");
        PrefsUtil.put(RuntimeEnvironment.getApplication(), "user_id", login.userId);
        return login.userId;
    }

    @Test
    public void aMessageOnTheUsersChannelIsBroadcastAsAChatRoomSync() {
        Context app = RuntimeEnvironment.getApplication();
        String userId = signedIn("886944444445");
        List<Intent> synced = new CopyOnWriteArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                synced.add(intent);
            }
        }, new IntentFilter("com.miralio.project.girlchat.syncMessage"));

        UserSession.subscribePubNub(app);
        String channel = "girlchat_" + userId;
        PubNubServer pubnub = Screens.pubnub;
        Screens.waitFor(() -> pubnub.subscribers(channel).contains(userId), 5000);
        String subscribeKey = PubNubManager.getInstance().pubNub.getConfiguration().getSubscribeKey();
        pubnub.publish(subscribeKey, channel, "other", JsonParser.parseString(
                "{\"data\":{\"room_id\":\"r1\",\"room_name\":\"小美\",\"message_info\":{\"message_body\":\"嗨\"}}}"));

        Screens.waitFor(() -> !synced.isEmpty(), 5000);
        ChatRoom room = Parcels.unwrap(synced.get(0).getParcelableExtra("chat_room"));
        assertEquals("r1", room.getId());
        assertEquals("嗨", room.getMessage().getMessageBody());
        // the device's FCM token gets PubNub pushes for the same channel
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        Screens.waitFor(() -> pubnub.pushChannels(token).contains(channel), 5000);
    }

    @Test
    public void aSentChatMessageIsPushedOnTheReceiversChannelUnlessBlocked() {
        signedIn("886955555555");
        String toId = Screens.backend.createUser("886966666666", "0", "小美").userId;
        String channel = "girlchat_" + toId;
        Message blocked = new Message("m1");
        blocked.toId = toId;
        blocked.is_blocked = 1;
        PubNubManager.getInstance().sendPushNotification(new ChatRoom("r7", "阿明", blocked, null));
        Message message = new Message("m2");
        message.toId = toId;
        message.messageBody = "你好";
        PubNubManager.getInstance().sendPushNotification(new ChatRoom("r7", "阿明", message, null));

        Screens.waitFor(() -> !Screens.pubnub.messages(channel).isEmpty(), 5000);
        List<PubNubServer.Message> sent = Screens.pubnub.messages(channel);
        assertEquals(1, sent.size());
        JsonObject data = sent.get(0).payload.getAsJsonObject().getAsJsonObject("data");
        assertEquals("new_message", data.get("push_key").getAsString());
        assertEquals("你好", data.getAsJsonObject("message_info").get("message_body").getAsString());
        assertTrue(sent.get(0).payload.getAsJsonObject().has("pn_gcm"));
    }
}
