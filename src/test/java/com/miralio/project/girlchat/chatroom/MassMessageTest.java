/*
 * Drives the mass-text path end to end against the BackendServer behind Screens.backend. Two men
 * each send the signed-in woman one text in their own room. She then taps the mass-message control
 * on the messages tab and sends one text from the screen it opens. The test checks that screen,
 * each partner room's stored messages, and the user-info flag the send leaves behind.
 */
package com.miralio.project.girlchat.chatroom;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.lovesun.whistalk.R;
import com.miralio.project.girlchat.ApiCalls;
import com.miralio.project.girlchat.Screens;
import com.miralio.project.girlchat.home.messages.MessageFragment;
import com.miralio.project.girlchat.main.MainTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** From the 訊息 tab a woman sends one text to every chat partner, once a day. */
@RunWith(RobolectricTestRunner.class)
public class MassMessageTest {

    @Test
    public void massTextReachesEveryPartner() {
        BackendServer.Login me = MainTest.signedIn("886933900011", "female", "小美");
        String[] partners = new String[2];
        for (int i = 0; i < 2; i++) {
            BackendServer.Login guy = Screens.backend.createUser("88693390002" + i, "male", "阿" + i);
            ApiCalls.post(guy.token, "chat/addMessage", "room_id", guy.userId + "_" + me.userId,
                    "receiver_user_id", me.userId, "message_model", "text", "message_body", "嗨");
            // The room id is sender id, underscore, receiver id, the same string the message was
            // posted with, so the later backend lookups hit these rooms.
            partners[i] = guy.userId + "_" + me.userId;
        }

        MessageFragment messages = (MessageFragment) MainTest.openTab(R.id.message_fragment);
        View mass = messages.requireView().findViewById(R.id.tv_mass_message);
        // The control is clicked only after it is both visible and enabled.
        Screens.waitFor(() -> mass.getVisibility() == View.VISIBLE && mass.isEnabled(), 5000);
        mass.performClick();
        FragmentActivity chat = (FragmentActivity) Screens.open(Screens.nextStarted());
        EditText input = chat.findViewById(R.id.edit_input_text);
        input.setText("今晚有空嗎");
        chat.findViewById(R.id.iv_send_btn).performClick();

        RecyclerView rv = chat.findViewById(R.id.rv_chat);
        // The new screen's list holds just the one text sent from it, not the partners' earlier
        // messages.
        Screens.waitFor(() -> ((ChatRoomAdapter) rv.getAdapter()).getData().size() == 1, 5000);
        assertEquals(View.GONE, input.getVisibility());
        for (String room : partners) {
            // Two per room: the man's opening text at index 0, the mass text at index 1.
            assertEquals(2, Screens.backend.messages(room).size());
            assertEquals("今晚有空嗎", Screens.backend.messages(room).get(1).get("message_body").getAsString());
        }
        assertEquals("visible", ApiCalls.post(me.token, "user/getUserInfo", "user_id", me.userId)
                .getAsJsonObject("user_info").get("mass_message_visibility").getAsString());
    }
}
