/*
 * Covers paying to unlock a priced photo sent in chat. The sender uploads a content message priced
 * at 50 points, and the buyer opens it from the chat list into the gallery screen and confirms the
 * unlock twice. The first try, with too few points, must bring up the quick-billing sheet and
 * leave the balance alone. After points are granted, the second try must drop the lock, move the
 * price between the two users and return the item's position as the screen's result.
 */
package com.miralio.project.girlchat.chatroom.messagegallery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.lovesun.whistalk.R;
import com.miralio.project.girlchat.ApiCalls;
import com.miralio.project.girlchat.Screens;
import com.miralio.project.girlchat.chatroom.ChatRoomTest;
import com.miralio.project.girlchat.main.MainTest;
import com.miralio.project.girlchat.quickbilling.QuickBillingFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

/** A paid photo in a chat room opens locked; unlocking pays its price, or offers quick billing when short. */
@RunWith(RobolectricTestRunner.class)
public class MessageGalleryTest {

    /**
     * Relies on the unlock click having just shown an AlertDialog, since it confirms whichever
     * dialog is the latest.
     */
    private static void confirmUnlock(MessageGalleryFragment gallery) {
        gallery.btn_unlock.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void lockedPhotoUnlocksForItsPriceAfterATopUp() {
        BackendServer.Login me = MainTest.signedIn("886933900031", "male", "阿明");
        BackendServer.Login friend = Screens.backend.createUser("886933900032", "female", "小美");
        ApiCalls.upload(friend.token, "chat/addMessage", "beach.jpg", "image/jpeg", new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF},
                "room_id", friend.userId + "_" + me.userId, "receiver_user_id", me.userId, "message_model", "content",
                "message_body", "已傳送照片", "message_points_per_time", "50");

        FragmentActivity chat = ChatRoomTest.openRoomFromList(1);
        RecyclerView rv = chat.findViewById(R.id.rv_chat);
        // Position 0 is the only message in the room, the priced photo.
        rv.getLayoutManager().findViewByPosition(0).findViewById(R.id.iv_image).performClick();
        Intent open = shadowOf(chat).getNextStartedActivityForResult().intent;
        FragmentActivity galleryActivity = (FragmentActivity) Screens.open(open);
        // The gallery fragment sits in contentFrame; the lock and the price of 50 are checked
        // before any click.
        MessageGalleryFragment gallery = (MessageGalleryFragment) galleryActivity.getSupportFragmentManager().findFragmentById(R.id.contentFrame);
        assertEquals(View.VISIBLE, gallery.gp_lock.getVisibility());
        assertEquals("50", gallery.tv_points.getText().toString());
        Screens.waitFor(() -> "小美".contentEquals(gallery.tv_nickname.getText()), 5000);

        // 30 free points are not enough: the quick-billing sheet opens and nothing is paid
        confirmUnlock(gallery);
        Screens.waitFor(() -> gallery.getChildFragmentManager().findFragmentByTag(QuickBillingFragment.class.getSimpleName()) != null, 5000);
        // 30 is below the price of 50, so the balance stays at 30.
        assertEquals(30, Screens.backend.user(me.userId).get("points").getAsInt());

        Screens.backend.grantPoints(me.userId, 30, null);
        confirmUnlock(gallery);
        Screens.waitFor(() -> gallery.gp_lock.getVisibility() == View.GONE, 5000);
        // 30 held plus 30 granted is 60, and paying 50 leaves 10; the sender ends at 80.
        assertEquals(10, Screens.backend.user(me.userId).get("points").getAsInt());
        assertEquals(80, Screens.backend.user(friend.userId).get("points").getAsInt());
        // The result carries position 0, the same position that was tapped in the chat list.
        assertEquals(0, shadowOf(galleryActivity).getResultIntent().getIntExtra("position", -1));
    }
}
