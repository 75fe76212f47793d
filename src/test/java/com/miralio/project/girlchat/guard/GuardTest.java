/*
 * Tests a man bidding to guard a girl from her profile. openGuard reaches the guard dialog and
 * waits for it to load her current guard and minimum bid. bid presses the bid button and confirms
 * the dialog that follows. currentGuard asks the backend API who holds the place. One test has a
 * rival outbid him mid-way and then checks his higher second bid and the pushes both sides get.
 * The other runs with no points and expects quick billing instead of a guard.
 */
package com.miralio.project.girlchat.guard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import com.google.gson.JsonObject;
import com.lovesun.whistalk.R;
import com.miralio.project.girlchat.ApiCalls;
import com.miralio.project.girlchat.Screens;
import com.miralio.project.girlchat.main.MainTest;
import com.miralio.project.girlchat.profile.ProfileFragment;
import com.miralio.project.girlchat.profile.UserProfileTest;
import com.miralio.project.girlchat.quickbilling.QuickBillingFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** From a girl's profile, a man bids to become her guard (守護). */
@RunWith(RobolectricTestRunner.class)
public class GuardTest {

    /** Opens her profile from the board and taps the guard avatar; returns the guard dialog once it shows her current guard. */
    static GuardFragment openGuard(String nickname) {
        ProfileFragment profile = UserProfileTest.openProfile(nickname);
        profile.iv_guard_avatar.performClick();
        // The guard dialog is added to the profile's child fragment manager under the tag
        // "ProfileFragment", so that tag is used to find it.
        Screens.waitFor(() -> profile.getChildFragmentManager().findFragmentByTag("ProfileFragment") instanceof GuardFragment, 5000);
        GuardFragment guard = (GuardFragment) profile.getChildFragmentManager().findFragmentByTag("ProfileFragment");
        // A non-empty bid field means the dialog has loaded; it then holds the minimum bid, "1000"
        // for a girl with no guard.
        Screens.waitFor(() -> guard.edit_bid != null && guard.edit_bid.length() > 0, 5000);
        return guard;
    }

    static void bid(GuardFragment guard) {
        guard.requireView().findViewById(R.id.btn_bid).performClick();
        UserProfileTest.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    static JsonObject currentGuard(BackendServer.Login asker, String angelId) {
        return ApiCalls.post(asker.token, "relation/guardians", "user_id", angelId, "guardian_type", "new").getAsJsonObject("data").getAsJsonObject("guardian_info");
    }

    @Test
    public void outbidManRaisesHisBidAndBecomesHerGuard() {
        BackendServer.Login me = MainTest.signedIn("886928000021", "male", "守護阿豪");
        Screens.backend.grantPoints(me.userId, 5000, null);
        BackendServer.Login girl = Screens.backend.createUser("886928000022", "female", "被守護小晴");
        BackendServer.Login rival = Screens.backend.createUser("886928000023", "male", "對手阿德");
        Screens.backend.grantPoints(rival.userId, 5000, null);

        GuardFragment guard = openGuard("被守護小晴");
        assertEquals("1000", guard.edit_bid.getText().toString());
        // while he looks, another man bids more: his 1000 is refused (1013) and the dialog shows the new guard and minimum
        ApiCalls.post(rival.token, "point_transaction/biddingAngel", "angel_user_id", girl.userId, "bidding_amount", "1500");
        bid(guard);
        // After the refusal the dialog shows the rival as guard and 1600, which is 100 above the
        // rival's 1500.
        Screens.waitFor(() -> "對手阿德".equals(guard.tv_nickname.getText().toString()) && "1600".equals(guard.edit_bid.getText().toString()), 5000);

        // Confirming again bids the 1600 now in the field, which must win.
        UserProfileTest.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.waitFor(() -> "守護阿豪".equals(guard.tv_nickname.getText().toString()), 5000);
        assertEquals(me.userId, currentGuard(me, girl.userId).get("guardian_user_id").getAsString());
        // Both the holder and the stored bid are read from the API, not the dialog, so the UI
        // cannot pass this on its own.
        assertEquals(1600, currentGuard(me, girl.userId).get("bid_points").getAsInt());
        // the guard pushes carry the notification's title: hers of her new guard, the rival's of his lost place
        assertTrue(Screens.backend.pushesFor(girl.userId).stream().anyMatch(p -> "new_guardian".equals(p.get("push_key").getAsString()) && p.has("message_title")));
        assertTrue(Screens.backend.pushesFor(rival.userId).stream().anyMatch(p -> "expires_guardian".equals(p.get("push_key").getAsString()) && p.has("message_title")));
    }

    @Test
    public void bidWithoutPointsOffersATopUp() {
        BackendServer.Login me = MainTest.signedIn("886928000024", "male", "沒點阿宏");
        BackendServer.Login girl = Screens.backend.createUser("886928000025", "female", "守護小青");

        GuardFragment guard = openGuard("守護小青");
        // He has no points, so the bid must open quick billing instead of making him guard.
        bid(guard);
        Screens.waitFor(() -> guard.getChildFragmentManager().findFragmentByTag("QuickBillingFragment") instanceof QuickBillingFragment, 5000);
        assertNull(currentGuard(me, girl.userId));
    }
}
