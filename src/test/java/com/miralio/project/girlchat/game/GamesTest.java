/*
 * Covers the three game entries on the home board: the daily diamond draw, the points-based guess
 * game and a lottery promotion. openBoard starts from SplashActivity and returns the board tab.
 * tapTo waits for an entry to be visible, taps it, checks which activity it started and opens it.
 * dialogMessage reads the text of the newest visible dialog. Point changes are checked against the
 * backend user object around each draw. The lottery promotion is put on the shared backend and
 * removed after every test.
 */
package com.miralio.project.girlchat.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lovesun.whistalk.R;
import com.miralio.project.girlchat.Screens;
import com.miralio.project.girlchat.SplashActivity;
import com.miralio.project.girlchat.dailygame.DailyGameActivity;
import com.miralio.project.girlchat.home.board.BoardFragment;
import com.miralio.project.girlchat.main.MainTest;
import com.miralio.project.girlchat.pickgame.PickGameActivity;
import com.miralio.project.girlchat.quickbilling.QuickBillingFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** The board's game entries (daily diamond draw, guess game, lottery promotion). */
@RunWith(RobolectricTestRunner.class)
public class GamesTest {

    static BoardFragment openBoard() {
        // setup runs SplashActivity through its lifecycle; the activity it starts next is opened
        // and its home tab is cast to the board.
        Robolectric.buildActivity(SplashActivity.class).setup();
        return (BoardFragment) MainTest.tab(MainTest.home(Screens.open(Screens.nextStarted())));
    }

    /** Taps the entry and opens the activity it starts. */
    static Activity tapTo(View entry, Class<?> screen) {
        // Entries can stay hidden until the board has loaded its data, so this waits up to 10
        // seconds before tapping.
        Screens.waitFor(() -> entry.getVisibility() == View.VISIBLE, 10000);
        entry.performClick();
        Intent next = Screens.nextStarted();
        // Fails if the tap started a different screen than expected.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Screens.open(next);
    }

    static String dialogMessage() {
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @After
    public void endPromotion() {
        // Removing "lot1" after each test keeps the promotion from the lottery test off
        // Screens.backend for later tests.
        Screens.backend.removePromotion("lot1");
    }

    @Test
    public void manDrawsTodaysDiamondsOnceAndTheEntryThenHides() {
        BackendServer.Login me = MainTest.signedIn("886960000021", "male", "阿傑");
        JsonObject user = Screens.backend.user(me.userId);
        FragmentActivity daily = (FragmentActivity) tapTo(openBoard().iv_daily_game, DailyGameActivity.class);
        // Read after the daily screen opens and before the pick, so it is the balance the draw
        // adds to.
        int before = user.get("points").getAsInt();
        daily.findViewById(R.id.btnPick).performClick();
        Screens.waitFor(() -> !daily.getSupportFragmentManager().getFragments().isEmpty(), 5000);
        DialogFragment points = (DialogFragment) daily.getSupportFragmentManager().getFragments().get(0);
        Screens.waitFor(() -> points.getView() != null, 5000);
        // The won amount is the number shown in the points dialog; text that is not an integer
        // makes parseInt throw.
        int won = Integer.parseInt(((TextView) points.requireView().findViewById(R.id.points_text)).getText().toString());
        // The balance must grow by exactly the amount shown, e.g. 120 before and 30 shown gives
        // 150.
        assertEquals(before + won, user.get("points").getAsInt());
        points.requireView().findViewById(R.id.confirm_button).performClick();
        // Confirming the won-points dialog finishes the daily screen.
        assertTrue(daily.isFinishing());

        // a second draw the same day is refused, and the board no longer offers it
        Activity again = Screens.open(new Intent(daily, DailyGameActivity.class));
        again.findViewById(R.id.btnPick).performClick();
        Screens.waitFor(() -> "今天已經抽過了".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertTrue(again.findViewById(R.id.btnPick).isEnabled());
        BoardFragment board = openBoard();
        // The guess-game entry becoming visible shows the board has loaded, so the daily entry
        // being gone is its loaded state, not a loading state.
        Screens.waitFor(() -> board.iv_game.getVisibility() == View.VISIBLE, 10000);
        assertEquals(View.GONE, board.iv_daily_game.getVisibility());
    }

    @Test
    public void turningTheScreenWhileTheWonDiamondsShowKeepsTheDrawScreen() {
        MainTest.signedIn("886960000023", "male", "阿宏");
        // setup moves the activity through create, start and resume so the pick button can be
        // used.
        ActivityController<DailyGameActivity> daily = Robolectric.buildActivity(DailyGameActivity.class).setup();
        daily.get().findViewById(R.id.btnPick).performClick();
        Screens.waitFor(() -> !daily.get().getSupportFragmentManager().getFragments().isEmpty(), 5000);
        // recreate destroys and rebuilds the activity as a configuration change does; the same
        // controller keeps returning the current instance.
        daily.recreate();
        // The rebuilt activity must end up with no fragments, so the won-points dialog does not
        // come back after the turn.
        Screens.waitFor(() -> daily.get().getSupportFragmentManager().getFragments().isEmpty(), 5000);
    }

    @Test
    public void manPlaysTheGuessGameAndTheLottery() {
        BackendServer.Login me = MainTest.signedIn("886960000022", "male", "阿誠");
        JsonObject promo = new JsonObject();
        // A lottery promotion allowing one draw (lottery_times 1) with one prize worth 50 points.
        promo.addProperty("id", "lot1");
        promo.addProperty("name", "週末抽獎");
        promo.addProperty("type", "lottery");
        promo.addProperty("url", "");
        promo.addProperty("image_url", "https://www.company.example/lot.png");
        promo.add("parameters", new JsonArray());
        promo.addProperty("lottery_times", 1);
        JsonObject prize = new JsonObject();
        prize.addProperty("prize_name", "50 鑽石");
        JsonObject pts = new JsonObject();
        pts.addProperty("points", 50);
        prize.add("points_metadata", pts);
        JsonArray prizes = new JsonArray();
        prizes.add(prize);
        promo.add("prizes", prizes);
        Screens.backend.addPromotion(promo);
        JsonObject user = Screens.backend.user(me.userId);

        BoardFragment board = openBoard();
        GameActivity game = (GameActivity) tapTo(board.iv_game, GameActivity.class);
        Screens.waitFor(() -> game.pb_loading.getVisibility() == View.GONE, 5000);
        // too few points: the draw is refused and quick billing is offered; after a top-up he draws again
        user.addProperty("points", 5);
        game.btn_draw.performClick();
        Screens.waitFor(() -> game.getSupportFragmentManager().findFragmentByTag("QuickBillingFragment") instanceof QuickBillingFragment, 5000);
        assertEquals(View.GONE, game.pb_loading.getVisibility());
        assertTrue(game.btn_draw.isEnabled());
        // The refused draw must leave the 5 points untouched.
        assertEquals(5, user.get("points").getAsInt());
        ((DialogFragment) game.getSupportFragmentManager().findFragmentByTag("QuickBillingFragment")).dismiss();
        // The grant brings him back up to enough for a draw.
        Screens.backend.grantPoints(me.userId, 100, null);
        int before = user.get("points").getAsInt();
        game.btn_draw.performClick();
        String result = dialogMessage();
        // Either result is valid; only a miss has a known cost, 10 points, so the balance is
        // checked only in that case.
        assertTrue(result, result.equals("沒有中獎，再試一次！") || result.startsWith("恭喜獲得 "));
        if (result.startsWith("沒有")) assertEquals(before - 10, user.get("points").getAsInt());
        assertTrue(game.btn_draw.isEnabled());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The float button leads to PickGameActivity, which is titled with the promotion's name.
        PickGameActivity pick = (PickGameActivity) tapTo(board.iv_float_button, PickGameActivity.class);
        assertEquals("週末抽獎", pick.toolbar_title.getText().toString());
        // The remaining draw count "1" comes from lottery_times.
        Screens.waitFor(() -> "1".equals(pick.tv_lottery_times.getText().toString()), 5000);
        int beforeLottery = user.get("points").getAsInt();
        pick.btn_pick.performClick();
        assertEquals("50 鑽石", dialogMessage());
        assertEquals("0", pick.tv_lottery_times.getText().toString());
        assertEquals(false, pick.btn_pick.isEnabled());
        // The single prize adds its 50 points, the count drops to 0 and the pick button is
        // disabled.
        assertEquals(beforeLottery + 50, user.get("points").getAsInt());
    }
}
