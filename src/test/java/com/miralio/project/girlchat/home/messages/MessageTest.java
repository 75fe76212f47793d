/*
 * Seeds two text messages from another user into one room through the chat API, opens the messages
 * tab and checks the room's row, then deletes the room with a long press and a confirmed dialog.
 * Waits poll the adapter's data and the layout manager because the room list loads asynchronously.
 */
package com.miralio.project.girlchat.home.messages;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lovesun.whistalk.R;
import com.miralio.project.girlchat.ApiCalls;
import com.miralio.project.girlchat.Screens;
import com.miralio.project.girlchat.main.MainTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.BackendServer;

/** The 訊息 tab lists chat rooms from the backend; a long press deletes one there. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void roomShowsLastMessageAndUnreadCountAndLongPressDeletesIt() {
        BackendServer.Login me = MainTest.signedIn("886933340001", "1", "阿明");
        BackendServer.Login friend = Screens.backend.createUser("886933340002", "0", "小美");
        for (String body : new String[]{"嗨", "晚安"}) {
            // The room id joins the sender and receiver ids with an underscore; both messages use
            // the same id, so they land in one room.
            ApiCalls.post(friend.token, "chat/addMessage", "room_id", friend.userId + "_" + me.userId,
                    "receiver_user_id", me.userId, "message_model", "text", "message_body", body);
        }

        MessageFragment messages = (MessageFragment) MainTest.openTab(R.id.message_fragment);
        RecyclerView list = messages.requireView().findViewById(R.id.rv_messages);
        MessageAdapter adapter = (MessageAdapter) list.getAdapter();
        // Both messages collapse into one room, so the data size must be exactly one and row 0
        // must be laid out before it is read.
        Screens.waitFor(() -> adapter.getData().size() == 1 && list.getLayoutManager().findViewByPosition(0) != null, 5000);
        View row = list.getLayoutManager().findViewByPosition(0);
        assertEquals("小美", text(row, R.id.tv_nickname));
        assertEquals("晚安", text(row, R.id.tv_message_body));
        // The badge counts both unread messages, and the body shows the later one.
        assertEquals("2", text(row, R.id.tv_badge));
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_badge).getVisibility());

        row.performLongClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.waitFor(() -> adapter.getData().isEmpty(), 5000);
        // The deletion is checked on the backend too, not just in the adapter.
        assertEquals(0, ApiCalls.post(me.token, "chat/getChatRooms").getAsJsonArray("chat_room_infos").size());
    }
}
