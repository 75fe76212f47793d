/*
 * Checks the app's PubNub use against the PubNub server in Screens.pubnub. The first test signs a
 * new user up through StartActivity and expects a subscription to his girlchat_ channel, with the
 * FCM token registered for that channel's pushes, before the main screen opens. Then two other
 * users message him through the backend API, and a further message published on his channel moves
 * the second room to the top of the messages tab with the new text. The second test calls
 * sendPushNotification with a blocked and an unblocked message and expects only the unblocked one,
 * in push format, on the receiver's channel.
 */
package com.miralio.project.girlchat.pubnub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lovesun.whistalk.R;
import com.miralio.project.girlchat.ApiCalls;
import com.miralio.project.girlchat.Screens;
import com.miralio.project.girlchat.bean.ChatRoom;
import com.miralio.project.girlchat.bean.Message;
import com.miralio.project.girlchat.home.HomeFragment;
import com.miralio.project.girlchat.home.messages.MessageAdapter;
import com.miralio.project.girlchat.home.messages.MessageFragment;
import com.miralio.project.girlchat.main.MainActivity;
import com.miralio.project.girlchat.main.MainTest;
import com.miralio.project.girlchat.start.SignUpSteps;
import com.miralio.project.girlchat.start.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.util.PrefsUtil;
import backend.BackendServer;
import pubnub.PubNubServer;

/** PubNub sync from a new user's sign-up, and the chat room's push, through the served PubNub SDK against its stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PubNubSyncTest {

    /**
     * Unlike MainTest.signedIn, stores only the user id, which is all the push test needs from
     * prefs.
     */
    private static String signedIn(String phone) {
        BackendServer.Login login = Screens.boot().createUser(phone, "1", "小明");
        PrefsUtil.put(RuntimeEnvironment.getApplication(), "user_id", login.userId);
        return login.userId;
    }

    @Test
    public void aNewUserIsSubscribedAtSignUpAndAMessageMovesItsRoomToTheTopOfTheMessagesTab() throws Exception {
        BackendServer backend = Screens.boot();
        backend.config().addProperty("phone_auth_way", "custom");
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Signs up with country code 886, a male choice, a nickname and age 25; the step callback
        // does nothing.
        SignUpSteps.signUp(start, backend, "886", "940000001", R.id.radio_male, "小明", 25, (step, window) -> { });
        // The stored phone is the country code followed by the number entered at sign-up.
        String userId = backend.userIdByPhone("886940000001");
        String channel = "girlchat_" + userId;
        PubNubServer pubnub = Screens.pubnub;
        // subscribed, with the device's FCM token on the channel's pushes, before MainActivity opens
        Screens.waitFor(() -> pubnub.subscribers(channel).contains(userId), 5000);
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        // pushChannels(token) lists the channels on which pushes go to this FCM token.
        Screens.waitFor(() -> pubnub.pushChannels(token).contains(channel), 5000);

        List<String> girls = new ArrayList<>();
        for (String phone : new String[]{"886940000011", "886940000012"}) {
            // charAt(11) is the last digit of the 12-character phone, giving each girl a distinct
            // nickname.
            BackendServer.Login girl = backend.createUser(phone, "0", "小美" + phone.charAt(11));
            // The room id is the sender id, an underscore, then the receiver id.
            ApiCalls.post(girl.token, "chat/addMessage", "room_id", girl.userId + "_" + userId,
                    "receiver_user_id", userId, "message_model", "text", "message_body", "嗨");
            girls.add(girl.userId);
        }
        // The activity sign-up started at its end.
        Intent main = Screens.nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        HomeFragment home = MainTest.home(Screens.open(main));
        home.bottomNav.findViewById(R.id.message_fragment).performClick();
        Screens.waitFor(() -> MainTest.tab(home) instanceof MessageFragment && MainTest.tab(home).getView() != null, 5000);
        RecyclerView list = MainTest.tab(home).requireView().findViewById(R.id.rv_messages);
        MessageAdapter adapter = (MessageAdapter) list.getAdapter();
        // Both rooms must load before their order can be tested.
        Screens.waitFor(() -> adapter.getData().size() == 2, 5000);

        // the girl whose room is second writes again: her app publishes on his channel
        ChatRoom second = adapter.getData().get(1);
        // The room's first member is the girl who wrote to him.
        String from = second.getMembers().get(0).getUserId();
        assertTrue(girls.contains(from));
        // Publishes on his channel as her, with the app's subscribe key and a payload carrying
        // room_id, room_name, member_infos and message_info.
        pubnub.publish(PubNubManager.getInstance().pubNub.getConfiguration().getSubscribeKey(), channel, from, JsonParser.parseString(
                "{\"data\":{\"room_id\":\"" + second.getId() + "\",\"room_name\":\"" + second.getName() + "\",\"member_infos\":[{\"user_id\":\"" + from
                        + "\"}],\"message_info\":{\"sender_user_id\":\"" + from + "\",\"receiver_user_id\":\"" + userId
                        + "\",\"message_model\":\"text\",\"message_body\":\"還在嗎\"}}}"));

        // Waits for both the reorder and a laid-out row at position 0, since findViewByPosition
        // returns null before layout.
        Screens.waitFor(() -> second.getId().equals(adapter.getData().get(0).getId())
                && list.getLayoutManager().findViewByPosition(0) != null, 5000);
        View top = list.getLayoutManager().findViewByPosition(0);
        assertEquals(second.getName(), ((TextView) top.findViewById(R.id.tv_nickname)).getText().toString());
        assertEquals("還在嗎", ((TextView) top.findViewById(R.id.tv_message_body)).getText().toString());
    }

    @Test
    public void aSentChatMessageIsPushedOnTheReceiversChannelUnlessBlocked() {
        signedIn("886940000002");
        String toId = Screens.backend.createUser("886940000003", "0", "小美").userId;
        String channel = "girlchat_" + toId;
        Message blocked = new Message("m1");
        blocked.toId = toId;
        // is_blocked = 1 marks this first message as blocked, so it must never reach the channel.
        blocked.is_blocked = 1;
        PubNubManager.getInstance().sendPushNotification(new ChatRoom("r7", "阿明", blocked, null));
        Message message = new Message("m2");
        message.toId = toId;
        message.messageBody = "你好";
        PubNubManager.getInstance().sendPushNotification(new ChatRoom("r7", "阿明", message, null));

        Screens.waitFor(() -> !Screens.pubnub.messages(channel).isEmpty(), 5000);
        List<PubNubServer.Message> sent = Screens.pubnub.messages(channel);
        // Exactly one message: the blocked one was not published.
        assertEquals(1, sent.size());
        JsonObject data = sent.get(0).payload.getAsJsonObject().getAsJsonObject("data");
        assertEquals("new_message", data.get("push_key").getAsString());
        assertEquals("你好", data.getAsJsonObject("message_info").get("message_body").getAsString());
        // pn_gcm is the payload key PubNub uses to forward a message as an FCM push.
        assertTrue(sent.get(0).payload.getAsJsonObject().has("pn_gcm"));
    }
}
